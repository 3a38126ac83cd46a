package com.torderix.newsdk.qrcode.callback;

public interface SignCallback {
    /**
     * @param authStr   the signed text (JSON with user_id, timestamp, nonce, random)
     * @param signature the app's signature over authStr
     * @param signType  the sign type the app used
     */
    void onSign(String authStr, String signature, String signType);
}
