/*
 * Stand-in for the Alipay Inside SDK (com.alipay.android.phone.inside, a vendor AAR that is not
 * served). Only the members the app calls. No Alipay wallet runs here, so nothing is ever
 * authorised or granted: see InsideOperationService.
 */
package com.alipay.android.phone.inside.api.result.buscode;

import com.alipay.android.phone.inside.api.result.ResultCode;

public enum BusGenCode implements ResultCode {
    SUCCESS("9000", "code generated"),
    FAILED("8000", "generation failed"),
    RETRY_IN_ALIPAY("8002", "retry in Alipay"),
    UNAUTH("UNAUTH", "not authorised"),
    NOCARD("NOCARD", "no bus card"),
    PARAMS_ILLEGAL("PARAMS_ILLEGAL", "illegal parameters"),
    VERIFY_TIMOUT("VERIFY_TIMOUT", "verification timed out"),
    ALIPAY_NOT_INSTALL("ALIPAY_NOT_INSTALL", "Alipay is not installed"),
    ALIPAY_VERSION_UNMATCH("ALIPAY_VERSION_UNMATCH", "Alipay version too old"),
    ALIPAY_SIGN_ERROR("ALIPAY_SIGN_ERROR", "Alipay signature error");

    private final String value;
    private final String memo;

    BusGenCode(String value, String memo) {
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
