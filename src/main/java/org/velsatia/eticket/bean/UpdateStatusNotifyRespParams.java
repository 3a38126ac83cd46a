/*
 * Holds a reply's error code and message behind getters only, so these values come only from
 * deserialisation.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

/**
 * CCB KTTZ01 reply.
 */
public class UpdateStatusNotifyRespParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ERRORCODE;
	private String ERRORMSG;

	public String getERRORCODE() {
		return ERRORCODE;
	}

	public String getERRORMSG() {
		return ERRORMSG;
	}
}
