/*
 * Receives success, or an error code and message on failure.
 */
package com.torderix.newsdk.qrcode.callback;

public interface SessionCallback {
    void onSuccess();

    void onError(String errorCode, String errorMsg);
}
