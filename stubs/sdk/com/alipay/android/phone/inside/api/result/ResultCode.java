/*
 * Stand-in for the Alipay Inside SDK (com.alipay.android.phone.inside, a vendor AAR that is not
 * served). Only the members the app calls. No Alipay wallet runs here, so nothing is ever
 * authorised or granted: see InsideOperationService.
 */
package com.alipay.android.phone.inside.api.result;

/** A result code of one Inside operation: its code value and a short memo. */
public interface ResultCode {
    String getValue();

    String getMemo();
}
