/*
 * Serializable response holder: response_info plus an error code, error message and trace id, each
 * a string passed unchanged through its getter and setter.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

public class OkHttpRespParams implements Serializable {


    /**
     * Held constant at 1L, so Java serialization does not reject data written before fields were
     * added; fields missing from older data come back null.
     */
    private static final long serialVersionUID = 1L;


    private String response_info;
    private String error_code;
    private String error_message;
    private String ccb_trace_id;
    private String timestamp;
    private String uuid;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getResponse_info() {
        return response_info;
    }

    public void setResponse_info(String response_info) {
        this.response_info = response_info;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public String getCcb_trace_id() {
        return ccb_trace_id;
    }

    public void setCcb_trace_id(String ccb_trace_id) {
        this.ccb_trace_id = ccb_trace_id;
    }

}
