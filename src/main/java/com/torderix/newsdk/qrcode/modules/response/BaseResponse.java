/*
 * Base reply type whose success is decided by its code field.
 */
package com.torderix.newsdk.qrcode.modules.response;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;

public class BaseResponse {
    @JsonField(name = "code")
    private String code;

    /**
     * True only for the exact string 200; a null code gives false.
     */
    public boolean isSuccess() {
        return "200".equals(this.code);
    }
}
