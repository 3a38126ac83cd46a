/*
 * Exposes native helpers to JavaScript running in a WebView: AES and RSA encryption, MD5, signing
 * and signature checks, values read from StringHolder, raw key-value storage through DataHelper,
 * request headers, and two host flows. Most methods return a value at once. getQrCodeByQrCodeAuth
 * instead replies later, by passing its success or error argument to WebCoreExecutor.callJs.
 * onAppAuth and protogenesisRequest block on a CountDownLatch until the host signer or the network
 * layer answers, then return JSON. Pages push data in through response, which parses it and hands
 * it, on the main thread, to the consumer installed with setResponseConsumer, so that consumer
 * must be set before a page calls response.
 */
package com.torderix.newsdk.qrcode.jsbridge;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.torderix.newsdk.qrcode.CallbackRegistry;
import com.torderix.newsdk.qrcode.SdkEnvironment;
import com.torderix.newsdk.qrcode.auth.BaseQrCode;
import com.torderix.newsdk.qrcode.auth2.QrCodeRule;
import com.torderix.newsdk.qrcode.auth2.VoucherData;
import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.callback.CityResultCallback;
import com.torderix.newsdk.qrcode.callback.SignCallback;
import com.torderix.newsdk.qrcode.storage.DataHelper;
import com.torderix.newsdk.qrcode.storage.StringHolder;
import com.torderix.newsdk.qrcode.function.Callbacks;
import com.torderix.newsdk.qrcode.net.AsyncThrowable;
import com.torderix.newsdk.qrcode.net.Request;
import com.torderix.newsdk.qrcode.logging.AppContext;
import com.torderix.newsdk.qrcode.logging.Base64Util;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.CryptoUtils;
import com.torderix.newsdk.qrcode.logging.FileUtils;
import com.torderix.newsdk.qrcode.logging.JsonUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.SignatureUtils;
import com.torderix.newsdk.qrcode.logging.ThreadUtil;
import com.torderix.newsdk.qrcode.logging.json.type.TypeReference;
import com.torderix.newsdk.qrcode.net.RequestFactory;
import com.torderix.newsdk.qrcode.net.RequestManager;
import com.torderix.newsdk.qrcode.net.BaseRequest;
import com.torderix.newsdk.qrcode.net.ApiParams;
import com.torderix.newsdk.qrcode.net.ApiPaths;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js回调
 */
public class JavascriptBridge {
    /**
     * Receives each object that response parses, including null when the page sent JSON that could
     * not be parsed.
     */
    Callbacks.BooleanCallback<JSONObject> responseConsumer;

    private void dispatchResponse(JSONObject json) {
        responseConsumer.accept(json);
    }

    /**
     * Error listener for protogenesisRequest: writes the throwable's JSON into the shared one-slot
     * array and then releases the waiting thread; because the write comes before countDown, the
     * latch makes it visible once await returns.
     */
    private static void storeResult(String[] result, CountDownLatch latch, AsyncThrowable t) {
        result[0] = JsonUtil.toJson(t);
        latch.countDown();
    }

    /**
     * Success counterpart; protogenesisRequest casts the response to Object so that this overload,
     * not the AsyncThrowable one, is chosen at compile time.
     */
    private static void storeResult(String[] result, CountDownLatch latch, Object data) {
        result[0] = JsonUtil.toJson(data);
        latch.countDown();
    }

    public void setResponseConsumer(Callbacks.BooleanCallback<JSONObject> responseConsumer) {
        this.responseConsumer = responseConsumer;
    }

    /**
     * AES-encrypts content with strKey through CryptoUtils and returns single-line Base64 (NO_WRAP
     * adds no line breaks), so the text can be URL-encoded or put into JSON as it is.
     */
    @JavascriptInterface
    public String base64FromAESEncrypt(String content, String strKey) {
        return Base64Util.encodeToString(CryptoUtils.aesEncrypt(content, strKey), Base64.NO_WRAP);
    }

    /**
     * Reverse of base64FromAESEncrypt: takes Base64 ciphertext and the same key and returns the
     * plain text.
     */
    @JavascriptInterface
    public String decryptFromBase64(String content, String strKey) {
        return CryptoUtils.aesDecryptBase64(content, strKey);
    }

    @JavascriptInterface
    public String genSequence() {
        return ApiPaths.nextSequence();
    }

    /**
     * Mind the argument order: the buffer-six value is the key and endPoint is the content, so the
     * endpoint itself is AES-encrypted, Base64-encoded and then URL-encoded.
     */
    @JavascriptInterface
    public String getApiKey(String endPoint) {
        String key = StringHolder.getBufferSix();
        return toURLEncodedWithBase64FromAESEncrypt(key, endPoint);
    }

    @JavascriptInterface
    public String getAppId() {
        return StringHolder.getBufferThree();
    }

    /**
     * MD5 of buffer four and buffer five joined with nothing between them, e.g. "ab" and "cd" are
     * hashed as "abcd".
     */
    @JavascriptInterface
    public String getHeaderMD5() {
        return FileUtils.md5(StringHolder.getBufferFour() + StringHolder.getBufferFive());
    }

    @JavascriptInterface
    public String getMD5(String content) {
        return FileUtils.md5(content);
    }

    /**
     * The same buffer-two value that rsaEncryptByPublicKey encrypts with.
     */
    @JavascriptInterface
    public String getPlatFormPublicKey() {
        return StringHolder.getBufferTwo();
    }

    /**
     * Checks userId, cardId, lineNo and authInfoMap in that order and stops at the first empty one
     * with error code 9999, sent through the error argument; longitude and latitude are not
     * checked. authInfoMap must then parse as a QrCodeRule. On success the VoucherData is turned
     * into JSON and stored as a string under the result key, so the page gets JSON nested inside
     * JSON.
     */
    @JavascriptInterface
    public void getQrCodeByQrCodeAuth(String userId, String cardId, String lineNo, String longitude, String latitude, String authInfoMap, final String success, final String error) {
        // Starts as "false" so every error reply carries isSuccess; only onSuccess switches it to
        // "true".
        final Map<String, String> responseMap = new HashMap<>();
        responseMap.put(JsResponseKeys.isSuccessKey, Boolean.toString(false));
        if (TextUtils.isEmpty(userId)) {
            responseMap.put(JsResponseKeys.errorCodeKey, "9999");
            responseMap.put(JsResponseKeys.errorMsgKey, "userId为空");
            WebCoreExecutor.getInstance().callJs(error, JsonUtil.toJson(responseMap));
            return;
        }
        if (TextUtils.isEmpty(cardId)) {
            responseMap.put(JsResponseKeys.errorCodeKey, "9999");
            responseMap.put(JsResponseKeys.errorMsgKey, "cardId为空");
            WebCoreExecutor.getInstance().callJs(error, JsonUtil.toJson(responseMap));
            return;
        }
        if (TextUtils.isEmpty(lineNo)) {
            responseMap.put(JsResponseKeys.errorCodeKey, "9999");
            // An empty lineNo is reported under the name serviceScope.
            responseMap.put(JsResponseKeys.errorMsgKey, "serviceScope为空");
            WebCoreExecutor.getInstance().callJs(error, JsonUtil.toJson(responseMap));
            return;
        }
        if (TextUtils.isEmpty(authInfoMap)) {
            responseMap.put(JsResponseKeys.errorCodeKey, "9999");
            responseMap.put(JsResponseKeys.errorMsgKey, "CertInfo为空");
            WebCoreExecutor.getInstance().callJs(error, JsonUtil.toJson(responseMap));
            return;
        }
        QrCodeRule qrCodeRule = JsonUtil.fromJson(authInfoMap, QrCodeRule.class);
        if (CheckUtil.isNull(qrCodeRule)) {
            responseMap.put(JsResponseKeys.errorCodeKey, "9999");
            responseMap.put(JsResponseKeys.errorMsgKey, "CertInfoObj为空");
            WebCoreExecutor.getInstance().callJs(error, JsonUtil.toJson(responseMap));
            return;
        }
        // The random suffix gives each generation request its own tag for offLineGenerate.
        String tag = "DynamicJavascriptInterfaceImpl" + ApiParams.randomNumbers();
        BaseQrCode.getInstance().offLineGenerate(userId, cardId, lineNo, longitude, latitude, qrCodeRule, null, new CityResultCallback() {
            @Override
            public void onSuccess(VoucherData voucherData) {
                responseMap.put(JsResponseKeys.isSuccessKey, Boolean.toString(true));
                responseMap.put(JsResponseKeys.resultKey, JsonUtil.toJson(voucherData));
                WebCoreExecutor.getInstance().callJs(success, JsonUtil.toJson(responseMap));
            }

            @Override
            public void onError(String errorCode, String errorDescription) {
                responseMap.put(JsResponseKeys.errorCodeKey, errorCode);
                responseMap.put(JsResponseKeys.errorMsgKey, errorDescription);
                WebCoreExecutor.getInstance().callJs(error, JsonUtil.toJson(responseMap));
            }
        }, tag);
    }

    @JavascriptInterface
    public String getRandomNumbers() {
        return ApiParams.randomNumbers();
    }

    /**
     * Headers come from BaseRequest.buildHeaders and are returned as a JSON string.
     */
    @JavascriptInterface
    public String getSdkRequestHeaders(String params, String data, String supplier) {
        return JsonUtil.toJson(BaseRequest.buildHeaders(params, data, supplier));
    }

    @JavascriptInterface
    public String getSdkVersion() {
        return "2.0.0";
    }

    /**
     * Reads back what saveSecureH5Data stored under the same key.
     */
    @JavascriptInterface
    public String getSecureH5Data(String key) {
        return DataHelper.getRawValue(key);
    }

    /**
     * Buffer one is also the sign type that signByPrivateKey and verifyCer pass on to SdkUtils.
     */
    @JavascriptInterface
    public String getSignType() {
        return StringHolder.getBufferOne();
    }

    @JavascriptInterface
    public String getTerminalInfo() {
        return JsonUtil.toJson(DataHelper.getTerminalInfo());
    }

    @JavascriptInterface
    public String getTravelUrl() {
        return SdkEnvironment.travelUrl;
    }

    @JavascriptInterface
    @Deprecated
    public String getUserSecret25(String randomKey, String cardNo) {
        return SdkUtils.transformWithKey(randomKey, cardNo);
    }

    @JavascriptInterface
    public String getVersion() {
        return "0200";
    }

    /**
     * Hands signing to the AppAuthCallback registered in CallbackRegistry and blocks this
     * JavaScript call until that callback calls onSign. It then returns authStr, signature and
     * signType as one JSON object. Returns null when no callback is registered; if the wait is
     * interrupted, the map is returned as it stands, possibly empty.
     */
    @JavascriptInterface
    public String onAppAuth(final String userId, final String cardId, final String productId, final String authInfoMap) {

        // A count of one: the first onSign call releases the wait.
        final CountDownLatch latch = new CountDownLatch(1);
        // Entries written by onSign before countDown are visible here after await returns, because
        // the latch orders them.
        final Map<String, String> result = new HashMap<>();
        SignCallback signCallback = new SignCallback() {
            @Override
            public void onSign(String authStr, String signature, String signType) {
                result.put("authStr", authStr);
                result.put("signature", signature);
                result.put("signType", signType);
                latch.countDown();
            }
        };

        AppAuthCallback callback = CallbackRegistry.getInstance().getAuthCallback();
        if (CheckUtil.isNull(callback)) return null;
        callback.sign(userId, cardId, productId, authInfoMap, signCallback);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return JsonUtil.toJson(result);
    }

    /**
     * Sends an HTTP request through RequestManager and returns its outcome synchronously: the
     * response or the AsyncThrowable, whichever arrives, serialised to JSON. An empty header gives
     * an empty header map; otherwise header must be a JSON object with string values.
     */
    @JavascriptInterface
    public String protogenesisRequest(String url, String header, String params) {
        Map<String, String> headerMap = CheckUtil.isEmpty(header) ? new HashMap<String, String>() : (Map<String, String>) JsonUtil.fromJson(header, new TypeReference<Map<String, String>>() {
        }.getType());

        CountDownLatch latch = new CountDownLatch(1);
        // A one-slot array because lambdas can only capture effectively final locals; the
        // listeners write into it and the method reads it once the latch opens.
        String[] result = new String[]{null};
        Request request = RequestFactory.create(url, headerMap, params,
                response -> storeResult(result, latch, (Object) response),
                (AsyncThrowable object) -> storeResult(result, latch, object));

        RequestManager.getInstance().with(AppContext.get().getApplicationContext()).add(request);

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Still null if the wait was interrupted before either listener ran.
        return result[0];
    }

    @JavascriptInterface
    public void response(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Copied into a new local because jsonObject is reassigned above, so the lambda cannot
        // capture it.
        JSONObject parsedObject = jsonObject;
        // Moves the hand-off to the main thread, so the consumer runs there and not on the thread
        // that called the JavaScript interface.
        ThreadUtil.runOnMainThread(() -> {
            dispatchResponse(parsedObject);
        });
    }

    @JavascriptInterface
    public String rsaEncryptByKey(String content, String key) {
        return SignatureUtils.rsaEncrypt(content, key);
    }

    /**
     * Same as rsaEncryptByKey, using the buffer-two value that getPlatFormPublicKey returns.
     */
    @JavascriptInterface
    public String rsaEncryptByPublicKey(String content) {
        return SignatureUtils.rsaEncrypt(content, StringHolder.getBufferTwo());
    }

    @JavascriptInterface
    public void saveSecureH5Data(String key, String data) {
        DataHelper.saveRawValue(key, data);
    }

    /**
     * Signs data with key through SdkUtils, using the buffer-one sign type.
     */
    @JavascriptInterface
    public String signByPrivateKey(String key, String data) {
        return SdkUtils.signData(key, data, StringHolder.getBufferOne());
    }

    /**
     * Takes the key first and the content second, the reverse of base64FromAESEncrypt's order.
     */
    @JavascriptInterface
    public String toURLEncodedWithBase64FromAESEncrypt(String strKey, String content) {
        return ApiParams.urlEncode(base64FromAESEncrypt(content, strKey));
    }

    /**
     * Checks sign over content with key, using the buffer-one sign type, and returns the result
     * from SdkUtils.
     */
    @JavascriptInterface
    public boolean verifyCer(String content, String sign, String key) {
        return SdkUtils.verifySignature(content, sign, key, StringHolder.getBufferOne());
    }
}
