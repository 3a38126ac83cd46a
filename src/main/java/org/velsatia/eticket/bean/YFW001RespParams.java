/*
 * Reply fields come only from deserialisation, since there are only getters. Any key absent from
 * the reply stays null, so null ERRORCODE and STATUS must be handled.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

/**
 * CCB YFW001 reply.
 */
public class YFW001RespParams implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Cst_Tp;
	private String ERRORCODE;
	private String ERRORMSG;
	private String STATUS;

	public String getCst_Tp() {
		return Cst_Tp;
	}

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
