/*
 * Wraps the status fields inherited from BaseResponse with the access-token payload read from the
 * JSON key result.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;

public class AccessTokenResponse extends BaseResponse {

    @JsonField(value = "result")
    AccessTokenResult result;

    public void setResult(AccessTokenResult result) {
        this.result = result;
    }

    public AccessTokenResult getResult() {
        return result;
    }
}
