package com.torderix.newsdk.qrcode.callback;

/**
 * The app signs the SDK's session sign-in through its own backend and answers through {@link SignCallback}.
 */
public interface AppAuthCallback {
    /**
     * @param random   the SDK's nonce sealed with the platform key
     * @param appId    the platform app id
     * @param sequence the sequence of this sign-in
     * @param userId   the user
     */
    void sign(String random, String appId, String sequence, String userId, SignCallback callback);
}
