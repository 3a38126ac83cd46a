/*
 * Receives plain success, or an error code and message.
 */
package com.torderix.newsdk.qrcode.callback;

public interface CityDetailCallback {
    void onSuccess();

    void onError(String errorCode, String errorMsg);
}
