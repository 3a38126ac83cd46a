/*
 * Pairs the inherited status fields with the voucher data read from the JSON key result; getResult
 * is null until set.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;

public class VoucherResponse extends BaseResponse {

    @JsonField(value = "result")
    VoucherData result;

    public void setResult(VoucherData result) {
        this.result = result;
    }

    public VoucherData getResult() {
        return result;
    }
}
