package com.torderix.newsdk.qrcode.callback;

/**
 * Result of a rule sync: synced, failed, or done with a session sign-in still due.
 */
public interface SyncCallback {
    void onSuccess();

    void onError(String errorCode, String errorMsg);

    void onFinish();
}
