/*
 * Holds the two callbacks a request reports to: the parsed answer, or a failure.
 */
package com.torderix.newsdk.qrcode.net;

/**
 * Listeners of a request's answer.
 */
public class Response {
    public interface ResponseListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(AsyncThrowable error);
    }
}
