/*
 * Serializable response holder: seed and keyHex strings alongside an error code, an error message
 * and two trace identifiers, each stored and returned unchanged by its getter and setter.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

public class SMZZ01RespParams implements Serializable {
    /**
     * Kept at 1L, so data serialized before a field was added still reads back, with the new field
     * null.
     */
    private static final long serialVersionUID = 1L;
    private String seed;
    private String keyHex;
    private String ERRORCODE;
    private String ERRORMSG;
    private String TRACEID;
    private String USP_TRACE_NO;

    public String getSeed() {
        return seed;
    }

    public String getKeyHex() {
        return keyHex;
    }

    public String getERRORCODE() {
        return ERRORCODE;
    }

    public String getERRORMSG() {
        return ERRORMSG;
    }

    public String getTRACEID() {
        return TRACEID;
    }

    public String getUSP_TRACE_NO() {
        return USP_TRACE_NO;
    }

    public void setKeyHex(String keyHex) {
        this.keyHex = keyHex;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setERRORCODE(String ERRORCODE) {
        this.ERRORCODE = ERRORCODE;
    }

    public void setERRORMSG(String ERRORMSG) {
        this.ERRORMSG = ERRORMSG;
    }

    public void setTRACEID(String TRACEID) {
        this.TRACEID = TRACEID;
    }

    public void setUSP_TRACE_NO(String USP_TRACE_NO) {
        this.USP_TRACE_NO = USP_TRACE_NO;
    }
}
