/*
 * Collects the fields of the request that carries the SMS code (SMS_Vld_CD). Five setters share
 * their names with YFW002RespParams getters: ExternalRefNumber, Hdl_InsID, Rsrv_TpCd, TnAc_BnkCD
 * and Token. NSKEY and UrlPattern match setters on YFW002ReqParams. This lets values from the
 * earlier step be passed through unchanged. Every field starts null, and nothing here checks that
 * the values form a complete request. With field-based JSON, the field names as written are the
 * keys.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

/**
 * CCB YFW003 request (card opening with the SMS code), sent as JSON.
 */
public class YFW003ReqParams implements Serializable {
	/**
	 * Constant, so instances serialised before a compatible field change still deserialise.
	 */
	private static final long serialVersionUID = 1L;
	private String AccNo_Nm;
	private String BRANCHID;
	private String CCBTraceId;
	private String Crdt_No;
	private String Crdt_TpCd;
	private String Cst_AccNo;
	private String Cst_AccNo_ShrtNm;
	private String ExternalRefNumber;
	private String Hdl_InsID;
	private String MERCHANTID;
	private String MblPh_No;
	private String NSKEY;
	private String POSID;
	private String Rsrv_TpCd;
	private String SMS_Vld_CD;
	private String TXCODE;
	private String TnAc_BnkCD;
	private String Token;
	private String UrlPattern;

	public void setAccNo_Nm(String AccNo_Nm) {
		this.AccNo_Nm = AccNo_Nm;
	}

	public void setBRANCHID(String BRANCHID) {
		this.BRANCHID = BRANCHID;
	}

	public void setCCBTraceId(String CCBTraceId) {
		this.CCBTraceId = CCBTraceId;
	}

	public void setCrdt_No(String Crdt_No) {
		this.Crdt_No = Crdt_No;
	}

	public void setCrdt_TpCd(String Crdt_TpCd) {
		this.Crdt_TpCd = Crdt_TpCd;
	}

	public void setCst_AccNo(String Cst_AccNo) {
		this.Cst_AccNo = Cst_AccNo;
	}

	public void setCst_AccNo_ShrtNm(String Cst_AccNo_ShrtNm) {
		this.Cst_AccNo_ShrtNm = Cst_AccNo_ShrtNm;
	}

	public void setExternalRefNumber(String ExternalRefNumber) {
		this.ExternalRefNumber = ExternalRefNumber;
	}

	public void setHdl_InsID(String Hdl_InsID) {
		this.Hdl_InsID = Hdl_InsID;
	}

	public void setMERCHANTID(String MERCHANTID) {
		this.MERCHANTID = MERCHANTID;
	}

	public void setMblPh_No(String MblPh_No) {
		this.MblPh_No = MblPh_No;
	}

	public void setNSKEY(String NSKEY) {
		this.NSKEY = NSKEY;
	}

	public void setPOSID(String POSID) {
		this.POSID = POSID;
	}

	public void setRsrv_TpCd(String Rsrv_TpCd) {
		this.Rsrv_TpCd = Rsrv_TpCd;
	}

	public void setSMS_Vld_CD(String SMS_Vld_CD) {
		this.SMS_Vld_CD = SMS_Vld_CD;
	}

	public void setTXCODE(String TXCODE) {
		this.TXCODE = TXCODE;
	}

	public void setTnAc_BnkCD(String TnAc_BnkCD) {
		this.TnAc_BnkCD = TnAc_BnkCD;
	}

	public void setToken(String Token) {
		this.Token = Token;
	}

	public void setUrlPattern(String UrlPattern) {
		this.UrlPattern = UrlPattern;
	}
}
