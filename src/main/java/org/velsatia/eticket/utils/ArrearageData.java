/*
 * Builds the CXQF01 request from the given merchant, branch, terminal, customer and wallet values,
 * serialises it to JSON with Gson, logs the body and posts it through EticketApiClient.sendRequest
 * with the key and secret held in Constants. The client's two outcomes are folded into the single
 * OnStateCallback; nothing is returned and no state is kept between calls.
 */
package org.velsatia.eticket.utils;

import com.google.gson.Gson;

import java.util.UUID;

import org.velsatia.eticket.bean.CXQF01ReqParams;

/**
 * The CCB arrears query (CXQF01) of a wallet: the answer goes to the callback, code -1 with the
 * CXQF01RespParams JSON on success, otherwise code 1 with the error message.
 */
public class ArrearageData {

    public interface OnStateCallback {
        void messageState(int code, String result);
    }

    public static void arrearageState(String walletType, String merchantId, String branchId, String posId,
                                      String userId, String ccbHost, String ccbPort, final OnStateCallback callback) {
        CXQF01ReqParams request = new CXQF01ReqParams();
        request.setTXCODE("CXQF01");
        request.setMERCHANTID(merchantId);
        request.setBRANCHID(branchId);
        request.setPOSID(posId);
        request.setCst_ID(userId);
        request.setWallet_type(walletType);
        String json = new Gson().toJson(request);
        LogUtil.log("TAG", "欠费查询-请求-httpBody:" + json);
        // Each call sends the current time in milliseconds as text and a new random UUID; on error
        // only the message reaches the callback, and the error code is dropped.
        EticketApiClient.sendRequest(Constants.ccbKey, Constants.keySecret, System.currentTimeMillis() + "",
                UUID.randomUUID().toString(), ccbHost, ccbPort, json, new EticketApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(String pRespText) {
                        callback.messageState(-1, pRespText);
                    }

                    @Override
                    public void onError(String code, String message, Throwable throwable) {
                        callback.messageState(1, message);
                    }
                });
    }
}
