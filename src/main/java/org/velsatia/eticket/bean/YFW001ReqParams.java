/*
 * Collects the request fields through setters, with no getters and no defaults. Callers must set
 * every field the bank expects, including TXCODE. When the object is serialised by its fields, the
 * field names as written here become the JSON keys.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

/**
 * CCB YFW001 request (payment confirmation), sent as JSON.
 */
public class YFW001ReqParams implements Serializable {
	/**
	 * Kept constant so Java serialisation of this type stays compatible across compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private String BRANCHID;
	private String CCBTraceId;
	private String Crdt_No;
	private String Crdt_TpCd;
	private String Cst_AccNo_ShrtNm;
	private String MERCHANTID;
	private String POSID;
	private String Sign_MblPh_No;
	private String TXCODE;
	private String Txn_Fcn_No;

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

	public void setMERCHANTID(String MERCHANTID) {
		this.MERCHANTID = MERCHANTID;
	}

	public void setPOSID(String POSID) {
		this.POSID = POSID;
	}

	public void setSign_MblPh_No(String Sign_MblPh_No) {
		this.Sign_MblPh_No = Sign_MblPh_No;
	}

	public void setTXCODE(String TXCODE) {
		this.TXCODE = TXCODE;
	}

	public void setTxn_Fcn_No(String Txn_Fcn_No) {
		this.Txn_Fcn_No = Txn_Fcn_No;
	}
}
