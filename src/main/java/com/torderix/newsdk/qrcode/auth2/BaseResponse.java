/*
 * Holds the status fields shared by the response types in this package: an error code, a success
 * flag and an error message, each mapped from its JSON key.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;

public class BaseResponse {
    @JsonField(value = "errcode")
    private String errcode;
    @JsonField(value = "success")
    boolean success;
    @JsonField(value = "errmsg")
    private String errmsg;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Depends only on errcode: true for exactly "0000", false for any other code or for null,
     * whatever the success flag says.
     */
    public boolean isOk() {
        if ("0000".equals(errcode)) {
            return true;
        } else {
            return false;
        }
    }
}
