/*
 * Serializable request holder of five strings, each set and read unchanged through a getter and
 * setter with no validation.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

public class OkHttpReqParams implements Serializable {


    /**
     * Fixed at 1L, so a renamed field is not caught by a UID check and simply comes back null from
     * older serialized data.
     */
    private static final long serialVersionUID = 1L;

    private String app_name;
    private String ccb_param;
    private String mp_code;
    private String sec_version;
    private String sys_code;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getCcb_param() {
        return ccb_param;
    }

    public void setCcb_param(String ccb_param) {
        this.ccb_param = ccb_param;
    }

    public String getMp_code() {
        return mp_code;
    }

    public void setMp_code(String mp_code) {
        this.mp_code = mp_code;
    }

    public String getSec_version() {
        return sec_version;
    }

    public void setSec_version(String sec_version) {
        this.sec_version = sec_version;
    }

    public String getSys_code() {
        return sys_code;
    }

    public void setSys_code(String sys_code) {
        this.sys_code = sys_code;
    }
}
