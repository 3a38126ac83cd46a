/*
 * Collects the password-check request fields through setters only. Password is stored exactly as
 * the caller passes it, with no encoding or check here. Sec_version, Sys_code and Mp_code are also
 * taken as given. Unset fields stay null. With field-based JSON, the field names are the keys.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

/**
 * CCB YFW009 request (password check with the secure keyboard cipher), sent as JSON.
 */
public class YFW009ReqParams implements Serializable {
	/**
	 * Constant, so Java serialisation stays compatible when fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String App_name;
	private String BRANCHID;
	private String Crdt_No;
	private String Crdt_TpCd;
	private String Cst_AccNo_ShrtNm;
	private String MERCHANTID;
	private String Mp_code;
	private String POSID;
	private String Password;
	private String Sec_version;
	private String Sys_code;
	private String TXCODE;

	public void setApp_name(String App_name) {
		this.App_name = App_name;
	}

	public void setBRANCHID(String BRANCHID) {
		this.BRANCHID = BRANCHID;
	}

	public void setCrdt_No(String Crdt_No) {
		this.Crdt_No = Crdt_No;
	}

	public void setCrdt_TpCd(String Crdt_TpCd) {
		this.Crdt_TpCd = Crdt_TpCd;
	}

	public void setCst_AccNo_ShrtNm(String Cst_AccNo_ShrtNm) {
		this.Cst_AccNo_ShrtNm = Cst_AccNo_ShrtNm;
	}

	public void setMERCHANTID(String MERCHANTID) {
		this.MERCHANTID = MERCHANTID;
	}

	public void setMp_code(String Mp_code) {
		this.Mp_code = Mp_code;
	}

	public void setPOSID(String POSID) {
		this.POSID = POSID;
	}

	public void setPassword(String Password) {
		this.Password = Password;
	}

	public void setSec_version(String Sec_version) {
		this.Sec_version = Sec_version;
	}

	public void setSys_code(String Sys_code) {
		this.Sys_code = Sys_code;
	}

	public void setTXCODE(String TXCODE) {
		this.TXCODE = TXCODE;
	}
}
