/*
 * Passes the fixed headers, body and content type given at construction to Volley, and turns the
 * raw answer into T. Parse failures and transport errors both end in deliverError, which maps each
 * Volley error to an AsyncThrowable for the caller's ErrorListener.
 */
package com.torderix.newsdk.qrcode.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.torderix.newsdk.qrcode.logging.JsonUtil;
import com.torderix.newsdk.qrcode.storage.ResultCode;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose answer is parsed from JSON into {@code responseClass}, or handed over as
 * text when {@code responseClass} is String. Answers and errors are delivered on the main thread.
 */
public class Request<T> extends com.android.volley.Request<T> {
    private final Class<T> responseClass;
    private final Map<String, String> headers;
    private final byte[] body;
    private final String contentType;
    private final Response.ResponseListener<T> listener;
    private final Response.ErrorListener errorListener;

    public Request(int method, String url, Class<T> responseClass, Map<String, String> headers, byte[] body,
                   String contentType, Response.ResponseListener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, null);
        this.responseClass = responseClass;
        // A null header map becomes an empty one, so getHeaders never returns null.
        this.headers = headers == null ? new HashMap<String, String>() : headers;
        this.body = body;
        this.contentType = contentType;
        this.listener = listener;
        this.errorListener = errorListener;
        // Answers are never cached, so each call reaches the server.
        setShouldCache(false);
        // The SDK retries by itself where it must; a second POST here could repeat a sign-in.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return body;
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
        // The body is read as UTF-8, whatever charset the response headers name.
        String text = new String(response.data, StandardCharsets.UTF_8);
        try {
            // For String the raw text is handed over. Any other class goes through JsonUtil, and a
            // RuntimeException from it becomes a ParseError.
            T result = responseClass == String.class ? (T) text : JsonUtil.fromJson(text, responseClass);
            return com.android.volley.Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return com.android.volley.Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A request without a listener still runs; its answer is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (errorListener == null) {
            return;
        }
        AsyncThrowable failure;
        // NoConnectionError and TimeoutError are checked before the networkResponse test. Any
        // other error that has an HTTP response maps to SERVER_ERROR, and its status code and body
        // are not passed on.
        if (error instanceof NoConnectionError) {
            failure = new NoNetworkError();
        } else if (error instanceof TimeoutError) {
            failure = new AsyncThrowable("timeout", error);
        } else if (error.networkResponse != null) {
            failure = new ServerException(ResultCode.SERVER_ERROR.getCode(), ResultCode.SERVER_ERROR.getMessage());
        } else {
            // Parse errors from parseNetworkResponse carry no response and land here; a null
            // message becomes the text "null".
            failure = new AsyncThrowable(String.valueOf(error.getMessage()), error);
        }
        errorListener.onErrorResponse(failure);
    }
}
