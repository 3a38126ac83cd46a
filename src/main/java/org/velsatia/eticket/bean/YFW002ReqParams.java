/*
 * Collects the SMS-code request fields through setters only. Nothing is filled in by default,
 * including TXCODE and CCBTraceId. Its NSKEY and UrlPattern have same-named setters in
 * YFW003ReqParams, so one value can serve both requests. With field-based JSON, the field names
 * are the keys.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

/**
 * CCB YFW002 request (card opening: SMS code), sent as JSON.
 */
public class YFW002ReqParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ACC_NO;
	private String BRANCHID;
	private String CCBTraceId;
	private String Crdt_No;
	private String Crdt_TpCd;
	private String Cst_AccNo_ShrtNm;
	private String Cst_MblPh_No;
	private String MERCHANTID;
	private String NSKEY;
	private String POSID;
	private String TXCODE;
	private String UrlPattern;

	public void setACC_NO(String ACC_NO) {
		this.ACC_NO = ACC_NO;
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

	public void setCst_AccNo_ShrtNm(String Cst_AccNo_ShrtNm) {
		this.Cst_AccNo_ShrtNm = Cst_AccNo_ShrtNm;
	}

	public void setCst_MblPh_No(String Cst_MblPh_No) {
		this.Cst_MblPh_No = Cst_MblPh_No;
	}

	public void setMERCHANTID(String MERCHANTID) {
		this.MERCHANTID = MERCHANTID;
	}

	public void setNSKEY(String NSKEY) {
		this.NSKEY = NSKEY;
	}

	public void setPOSID(String POSID) {
		this.POSID = POSID;
	}

	public void setTXCODE(String TXCODE) {
		this.TXCODE = TXCODE;
	}

	public void setUrlPattern(String UrlPattern) {
		this.UrlPattern = UrlPattern;
	}
}
