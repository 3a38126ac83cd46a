/*
 * Stand-in for the Alipay Inside SDK (com.alipay.android.phone.inside, a vendor AAR that is not
 * served). Only the members the app calls. No Alipay wallet runs here, so nothing is ever
 * authorised or granted: see InsideOperationService.
 */
package com.alipay.android.phone.inside.api.result.buscode;

import com.alipay.android.phone.inside.api.result.ResultCode;

public enum BusReceiveCardCode implements ResultCode {
    SUCCESS("9000", "card received"),
    FAILED("8000", "card not received"),
    TIMEOUT("TIMEOUT", "timed out"),
    ALIPAY_NOT_INSTALL("ALIPAY_NOT_INSTALL", "Alipay is not installed"),
    ALIPAY_SIGN_ERROR("ALIPAY_SIGN_ERROR", "Alipay signature error");

    private final String value;
    private final String memo;

    BusReceiveCardCode(String value, String memo) {
        this.value = value;
        this.memo = memo;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getMemo() {
        return memo;
    }
}
