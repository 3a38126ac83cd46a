/*
 * Pairs the inherited status fields with the refresh payload read from the JSON key result.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;

public class RefreshResponse extends BaseResponse {

    @JsonField(value = "result")
    RefreshResult result;

    public void setResult(RefreshResult result) {
        this.result = result;
    }

    public RefreshResult getResult() {
        return result;
    }
}
