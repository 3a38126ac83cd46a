/*
 * Stand-in for the Alipay Inside SDK (com.alipay.android.phone.inside, a vendor AAR that is not
 * served). Only the members the app calls. No Alipay wallet runs here, so nothing is ever
 * authorised or granted: see InsideOperationService.
 */
package com.alipay.android.phone.inside.service;

import android.content.Context;
import android.os.Looper;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;
import com.alipay.android.phone.inside.api.model.account.AccountLogoutModel;
import com.alipay.android.phone.inside.api.model.buscode.BusAuthModel;
import com.alipay.android.phone.inside.api.model.buscode.BusGenModel;
import com.alipay.android.phone.inside.api.model.buscode.BusReceiveCardModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.account.AccountLogoutCode;
import com.alipay.android.phone.inside.api.result.buscode.BusAuthCode;
import com.alipay.android.phone.inside.api.result.buscode.BusGenCode;
import com.alipay.android.phone.inside.api.result.buscode.BusReceiveCardCode;

/**
 * Runs one Inside operation. Operations block, so they must not run on the main thread. With no
 * wallet behind it, this stand-in authorises nothing: authorisation and card issue fail, a code
 * request answers not-authorised, and a logout (nothing is held) succeeds.
 */
public class InsideOperationService {

    public static class RunInMainThreadException extends Exception {
        public RunInMainThreadException(String message) {
            super(message);
        }
    }

    private static final InsideOperationService INSTANCE = new InsideOperationService();

    public static InsideOperationService getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T extends ResultCode> OperationResult<T> startAction(Context context, BaseOpenAuthModel<T> model)
            throws RunInMainThreadException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RunInMainThreadException("startAction must not run on the main thread");
        }
        ResultCode code;
        if (model instanceof AccountLogoutModel) {
            code = AccountLogoutCode.SUCCESS;
        } else if (model instanceof BusAuthModel) {
            code = BusAuthCode.FAILED;
        } else if (model instanceof BusGenModel) {
            code = BusGenCode.UNAUTH;
        } else if (model instanceof BusReceiveCardModel) {
            code = BusReceiveCardCode.FAILED;
        } else {
            throw new IllegalArgumentException("unsupported operation " + model.getClass().getName());
        }
        return new OperationResult<>((T) code, null);
    }
}
