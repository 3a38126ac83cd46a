/*
 * Getters only; ERRORCODE, ERRORMSG and STATUS come only from deserialisation and stay null when
 * missing from the reply.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

/**
 * CCB YFW003 reply.
 */
public class YFW003RespParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ERRORCODE;
	private String ERRORMSG;
	private String STATUS;

	public String getERRORCODE() {
		return ERRORCODE;
	}

	public String getERRORMSG() {
		return ERRORMSG;
	}

	public String getSTATUS() {
		return STATUS;
	}
}
