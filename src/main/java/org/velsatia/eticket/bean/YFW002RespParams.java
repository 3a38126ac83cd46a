/*
 * Has getters only. Its ExternalRefNumber, Hdl_InsID, Rsrv_TpCd, TnAc_BnkCD and Token match
 * same-named setters on YFW003ReqParams, so they can be copied across unchanged. Keys absent from
 * the reply stay null.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

/**
 * CCB YFW002 reply.
 */
public class YFW002RespParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ERRORCODE;
	private String ERRORMSG;
	private String ExternalRefNumber;
	private String Hdl_InsID;
	private String Rsrv_TpCd;
	private String TnAc_BnkCD;
	private String Token;

	public String getERRORCODE() {
		return ERRORCODE;
	}

	public String getERRORMSG() {
		return ERRORMSG;
	}

	public String getExternalRefNumber() {
		return ExternalRefNumber;
	}

	public String getHdl_InsID() {
		return Hdl_InsID;
	}

	public String getRsrv_TpCd() {
		return Rsrv_TpCd;
	}

	public String getTnAc_BnkCD() {
		return TnAc_BnkCD;
	}

	public String getToken() {
		return Token;
	}
}
