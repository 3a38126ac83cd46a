/*
 * Holds the fields of one status-notice request behind setters only, with no getters. A
 * field-based serialiser such as Gson uses each field's exact name, case included, as its JSON
 * key, so renaming a field changes the request. Fields that are never set stay null, and Gson
 * leaves them out by default.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

/**
 * CCB KTTZ01 request (card-opening status notice), sent as JSON.
 */
public class UpdateStatusNotifyReqParams implements Serializable {
	/**
	 * Fixed so that Java serialisation keeps accepting instances written before a compatible
	 * change to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private String BRANCHID;
	private String Crdt_No;
	private String Crdt_TpCd;
	private String Cst_AccNo_ShrtNm;
	private String Cst_ID;
	private String MERCHANTID;
	private String Oper_Type;
	private String POSID;
	private String Pay_Type;
	private String REMARK1;
	private String REMARK2;
	private String Sign_MblPh_No;
	private String TXCODE;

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

	public void setCst_ID(String Cst_ID) {
		this.Cst_ID = Cst_ID;
	}

	public void setMERCHANTID(String MERCHANTID) {
		this.MERCHANTID = MERCHANTID;
	}

	public void setOper_Type(String Oper_Type) {
		this.Oper_Type = Oper_Type;
	}

	public void setPOSID(String POSID) {
		this.POSID = POSID;
	}

	public void setPay_Type(String Pay_Type) {
		this.Pay_Type = Pay_Type;
	}

	public void setREMARK1(String REMARK1) {
		this.REMARK1 = REMARK1;
	}

	public void setREMARK2(String REMARK2) {
		this.REMARK2 = REMARK2;
	}

	public void setSign_MblPh_No(String Sign_MblPh_No) {
		this.Sign_MblPh_No = Sign_MblPh_No;
	}

	public void setTXCODE(String TXCODE) {
		this.TXCODE = TXCODE;
	}
}
