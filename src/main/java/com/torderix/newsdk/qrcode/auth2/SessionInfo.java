/*
 * Holds three strings (access token, refresh token and expiry) with plain getters and setters;
 * expiresAt is kept as text and nothing here parses or compares it.
 */
package com.torderix.newsdk.qrcode.auth2;

public class SessionInfo {
    private String accessToken;

    private String refreshToken;

    private String expiresAt;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }
}
