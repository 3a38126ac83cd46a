/*
 * Serializable request holder for six strings, TXCODE, MERCHANTID, BRANCHID, POSID, Cst_ID and
 * wallet_type, each with a plain getter and setter that do no checking.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

public class CXQF01ReqParams implements Serializable{
	/**
	 * Fixed at 1L, so Java serialization uses this id instead of computing one from the class
	 * shape, and streams written before a compatible edit can still be read.
	 */
	private static final long serialVersionUID = 1L;
	private String TXCODE;
	private String MERCHANTID;
	private String BRANCHID;
	private String POSID;
	private String Cst_ID;
	private String wallet_type;

	public String getBRANCHID() {
		return BRANCHID;
	}

	public String getCst_ID() {
		return Cst_ID;
	}

	public String getMERCHANTID() {
		return MERCHANTID;
	}

	public String getPOSID() {
		return POSID;
	}

	public String getTXCODE() {
		return TXCODE;
	}

	public String getWallet_type() {
		return wallet_type;
	}

	/**
	 * Each setter parameter has the same name as its field, so this. is needed for the assignment
	 * to reach the field.
	 */
	public void setBRANCHID(String BRANCHID) {
		this.BRANCHID = BRANCHID;
	}

	public void setCst_ID(String Cst_ID) {
		this.Cst_ID = Cst_ID;
	}

	public void setMERCHANTID(String MERCHANTID) {
		this.MERCHANTID = MERCHANTID;
	}

	public void setPOSID(String POSID) {
		this.POSID = POSID;
	}

	public void setTXCODE(String TXCODE) {
		this.TXCODE = TXCODE;
	}

	public void setWallet_type(String wallet_type) {
		this.wallet_type = wallet_type;
	}
	
}
