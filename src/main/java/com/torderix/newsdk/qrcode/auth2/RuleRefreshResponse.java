/*
 * Pairs the inherited status fields with the rule-refresh payload read from the JSON key result.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;

public class RuleRefreshResponse extends BaseResponse {

    @JsonField(value = "result")
    RuleRefreshResult result;

    public void setResult(RuleRefreshResult result) {
        this.result = result;
    }

    public RuleRefreshResult getResult() {
        return result;
    }
}
