package com.torderix.newsdk.qrcode.net;

/**
 * Failure of an SDK request, handed to {@link Response.ErrorListener}. The cause is the transport error.
 */
public class AsyncThrowable extends Exception {
    public AsyncThrowable(String message) {
        super(message);
    }

    public AsyncThrowable(String message, Throwable cause) {
        super(message, cause);
    }
}
