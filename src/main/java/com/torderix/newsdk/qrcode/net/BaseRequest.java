package com.torderix.newsdk.qrcode.net;

import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.FileUtils;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.SignatureUtils;
import com.torderix.newsdk.qrcode.storage.StringHolder;
import com.torderix.newsdk.qrcode.store.AuthInfoStore;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parameter encoding and request signing shared by the SDK's APIs.
 */
public class BaseRequest {

    /** k=v pairs, URL encoded, in key order. */
    public static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(ApiParams.urlEncode(e.getKey())).append('=').append(ApiParams.urlEncode(e.getValue()));
        }
        return sb.toString();
    }

    /**
     * The "sign" header of a signed-in request: the session's access app id, the sign type and the
     * body's signature with the session's access private key.
     */
    public static String sign(String body) {
        AuthInfoStore store = AuthInfoStore.getInstance();
        String signType = StringHolder.getBufferOne();
        String signature = SdkUtils.signData(body, store.getPrivateKey(), signType);
        Map<String, String> header = new HashMap<>();
        header.put("app_id", store.getAccessAppId());
        header.put("sign_type", signType);
        header.put("sign", signature);
        return encodeParams(header);
    }

    /**
     * As {@link #sign(String)}, plus {@code key} sealed with the platform public key, so that the
     * platform can key its answer with it.
     */
    public static String sign(String body, String key) {
        return sign(body) + "&random=" + ApiParams.urlEncode(SignatureUtils.rsaEncrypt(key, StringHolder.getBufferTwo()));
    }

    /** The "sign" header of a session sign-in: the app's signature over authStr and the sequence it signed. */
    public static String buildBody(String authStr, String signature, String sequence) {
        Map<String, String> header = new HashMap<>();
        header.put("auth_str", authStr);
        header.put("sign", signature);
        header.put("sign_type", StringHolder.getBufferOne());
        header.put("sequence", sequence);
        return encodeParams(header);
    }

    /** Upload fields: the app id, path and file token, with md5(appKey + path + token) as their sign. */
    public static Map<String, String> buildParams(String appKey, String path, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", StringHolder.getBufferThree());
        params.put("path", path);
        params.put("token", token);
        params.put("sign", FileUtils.md5(appKey + path + token));
        return params;
    }

    /** Headers for a request the web core sends itself: app identity, signature of params+data, and the supplier. */
    public static Map<String, String> buildHeaders(String params, String data, String supplier) {
        Map<String, String> headers = new HashMap<>();
        headers.put("app", FileUtils.digest(StringHolder.getBufferFour() + StringHolder.getBufferFive()));
        headers.put("sign", sign(CheckUtil.concat(params, data)));
        headers.put("supplier", supplier);
        return headers;
    }
}
