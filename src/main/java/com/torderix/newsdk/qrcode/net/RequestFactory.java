package com.torderix.newsdk.qrcode.net;

import com.android.volley.Request.Method;
import com.torderix.newsdk.qrcode.logging.CheckUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the SDK's requests.
 */
public class RequestFactory {

    /**
     * A form request to the platform. {@code signHeader} goes in the "sign" header, {@code userId} (if any)
     * in "user_id"; with {@code post} false the body is sent as the query string of a GET.
     */
    public static <T> Request<T> newRequest(String url, Class<T> responseClass, String signHeader, String body,
                                            Response.ResponseListener<T> listener, Response.ErrorListener errorListener,
                                            boolean post, String userId) {
        Map<String, String> headers = new HashMap<>();
        if (CheckUtil.isNotEmpty(signHeader)) headers.put("sign", signHeader);
        if (CheckUtil.isNotEmpty(userId)) headers.put("user_id", userId);
        String content = body == null ? "" : body;
        if (!post) {
            return new Request<>(Method.GET, url + (url.contains("?") ? "&" : "?") + content, responseClass, headers, null,
                    "application/x-www-form-urlencoded; charset=UTF-8", listener, errorListener);
        }
        return new Request<>(Method.POST, url, responseClass, headers, content.getBytes(StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded; charset=UTF-8", listener, errorListener);
    }

    /**
     * A request to any URL with the given headers; {@code params}, when present, is POSTed. The answer is
     * delivered as text.
     */
    public static Request<String> create(String url, Map<String, String> headers, String params,
                                         Response.ResponseListener<String> listener, Response.ErrorListener errorListener) {
        if (CheckUtil.isEmpty(params)) {
            return new Request<>(Method.GET, url, String.class, headers, null, null, listener, errorListener);
        }
        return new Request<>(Method.POST, url, String.class, headers, params.getBytes(StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded; charset=UTF-8", listener, errorListener);
    }
}
