/*
 * Receives voucher data on success, or an error code and message.
 */
package com.torderix.newsdk.qrcode.callback;

import com.torderix.newsdk.qrcode.auth2.VoucherData;

public interface CityResultCallback {
    void onSuccess(VoucherData voucherData);

    void onError(String errorCode, String errorMsg);
}
