/*
 * Runs a code-generation script in a throwaway WebView on the main thread and turns its result
 * into a VoucherData. The outcome is reported through either the success callback or the error
 * callback.
 */
package com.torderix.newsdk.qrcode.generator;

import android.webkit.WebView;

import com.torderix.newsdk.qrcode.auth2.QrCodeRule;
import com.torderix.newsdk.qrcode.auth2.VoucherData;
import com.torderix.newsdk.qrcode.function.Callbacks;
import com.torderix.newsdk.qrcode.logging.AppContext;
import com.torderix.newsdk.qrcode.logging.JsonUtil;
import com.torderix.newsdk.qrcode.logging.ThreadUtil;
import com.torderix.newsdk.qrcode.storage.ResultCode;

import org.json.JSONObject;

/**
 * Makes an offline code with a generation script: the script's createCode(userId, cityId, certInfo)
 * runs in a WebView and returns the voucher as an object.
 */
public class QrCodeService {
    private static final QrCodeService INSTANCE = new QrCodeService();

    public static QrCodeService getInstance() {
        return INSTANCE;
    }

    public void requestQrCode(String script, String userId, String cityId, QrCodeRule rule,
                              Callbacks.BooleanCallback<VoucherData> forSuccess, Callbacks.PairCallback<String, String> forError) {
        // userId and cityId are quoted as JavaScript strings and the rule becomes a JSON object
        // literal, so ids holding quotes cannot break the call. JSON.stringify makes the result a
        // string.
        String call = script + "\n;JSON.stringify(createCode(" + JSONObject.quote(userId) + "," + JSONObject.quote(cityId) + ","
                + JsonUtil.toJson(rule) + "));";
        // A WebView has to be created and driven on the main thread, so even the construction
        // happens inside this block.
        ThreadUtil.runOnMainThread(() -> {
            WebView webView = new WebView(AppContext.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            // evaluateJavascript hands back the JSON encoding of the result, so the value is
            // unwrapped once into JSON text and then parsed. A script error or an undefined result
            // arrives as "null", which ends in CREATE_OFFLINECODE_FAIL.
            webView.evaluateJavascript(call, value -> {
                // The WebView is destroyed before either callback runs, and every request builds
                // its own WebView.
                webView.destroy();
                String json = value == null ? null : JsonUtil.fromJson(value, String.class);
                VoucherData voucher = json == null ? null : JsonUtil.fromJson(json, VoucherData.class);
                if (voucher == null) {
                    forError.accept(ResultCode.CREATE_OFFLINECODE_FAIL.getCode(), ResultCode.CREATE_OFFLINECODE_FAIL.getMessage());
                } else {
                    forSuccess.accept(voucher);
                }
            });
        });
    }
}
