/*
 * Carries the four request parameters user_id, timestamp, nonce and random, either set one by one
 * or parsed from a JSON text by the string constructor.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthParams {
    @JsonField(value = "user_id")
    private String userId;
    @JsonField(value = "timestamp")
    private String timestamp;
    @JsonField(value = "nonce")
    private String nonce;
    @JsonField(value = "random")
    private String random;

    public AuthParams() {
    }

    /**
     * Parses only when CheckUtil.isNotEmpty accepts the text; otherwise every field stays null.
     */
    public AuthParams(String params) {
        if (CheckUtil.isNotEmpty(params)) {
            try {
                JSONObject object = new JSONObject(params);
                // All four keys are read before any setter runs, so a missing key or malformed
                // JSON throws before assignment and leaves every field null rather than half
                // filled.
                String userId = object.getString("user_id");
                String timestamp = object.getString("timestamp");
                String nonce = object.getString("nonce");
                String random = object.getString("random");
                setUserId(userId);
                setTimestamp(timestamp);
                setNonce(nonce);
                setRandom(random);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }
}
