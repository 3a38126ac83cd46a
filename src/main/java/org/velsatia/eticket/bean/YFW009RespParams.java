/*
 * Getters only; RESULT, ERRORCODE and ERRORMSG come only from deserialisation and stay null when
 * missing.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

/**
 * CCB YFW009 reply.
 */
public class YFW009RespParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ERRORCODE;
	private String ERRORMSG;
	private String RESULT;

	public String getERRORCODE() {
		return ERRORCODE;
	}

	public String getERRORMSG() {
		return ERRORMSG;
	}

	public String getRESULT() {
		return RESULT;
	}
}
