/*
 * Pairs the inherited status fields with the city list payload read from the JSON key result.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;

public class CityListResponse extends BaseResponse {

    @JsonField(value = "result")
    CityListResult result;

    public void setResult(CityListResult result) {
        this.result = result;
    }

    public CityListResult getResult() {
        return result;
    }
}
