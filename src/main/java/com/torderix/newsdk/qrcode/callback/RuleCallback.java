package com.torderix.newsdk.qrcode.callback;

/**
 * Result of a code authorisation.
 */
public interface RuleCallback {
    void onSuccess();

    void onResult(boolean needSessionAuth, String errorCode, String errorMsg);
}
