/*
 * Stand-in for the Alipay Inside SDK (com.alipay.android.phone.inside, a vendor AAR that is not
 * served). Only the members the app calls. No Alipay wallet runs here, so nothing is ever
 * authorised or granted: see InsideOperationService.
 */
package com.alipay.android.phone.inside.api.result.account;

import com.alipay.android.phone.inside.api.result.ResultCode;

public enum AccountLogoutCode implements ResultCode {
    SUCCESS("9000", "logged out"),
    FAILED("8000", "logout failed");

    private final String value;
    private final String memo;

    AccountLogoutCode(String value, String memo) {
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
