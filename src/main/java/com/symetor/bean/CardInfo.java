package com.symetor.bean;

/** What the kernel read from one card application. */
public class CardInfo {
	/** Card type from the AID: 0 debit, 1 credit, 2 e-cash, -1 unknown. */
	public Integer cardType = -1;
	/** Primary account number (5A, else from track 2). */
	public String accNo = "";
	public int iCardType;
	/** Expiry date 5F24 (YYMMDD). */
	public String cardvilddate = "";
	/** Cardholder ID 9F61. */
	public String personID = "";
	/** Track 2 equivalent data 57. */
	public String twotrack = "";
	/** ICC data for the host (field 55). */
	public String fivefive = "";
	public String accSeqNo = "";
	/** Currency 5F2A. */
	public String curFlag = "";
	/** Electronic cash balance 9F79. */
	public String ewalletbalance = "";
	/** Electronic cash balance limit 9F77. */
	public String rechargeLimit = "";
	public String cvn2 = "";
	public String branchId = "";
	public String APID = "";
	public String twotwo = "";
	public String DF31 = "";
	/** Carrier of the card, e.g. "kindWristBank" for a bracelet card. */
	public String type = "";
}
