/*
 * Decides whether a cached session result (AccessTokenResult) is usable and, if so, publishes its
 * public secret, private secret and app id through AuthManager.storeAuthInfo. checkSession tests
 * presence, then the three access fields, then the validity window, and returns the first
 * failure's message. On success the returned AuthResult carries the three values in place of a
 * message. applySession with an empty session stores three nulls.
 */
package com.torderix.newsdk.qrcode.auth.helper;

import com.torderix.newsdk.qrcode.auth.AuthManager;
import com.torderix.newsdk.qrcode.auth2.AccessTokenResult;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.JsonUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.tuple.AuthResult;

/**
 * 鉴权业务处理类
 */
public class SessionAuthHelper {
    private AccessTokenResult sessionAuthResult;

    public SessionAuthHelper(AccessTokenResult sessionAuthResult) {
        this.sessionAuthResult = sessionAuthResult;
        logSession("new SessionAuthResult load! " +
                (this.sessionAuthResult == null ? "null" : "fetchTime=" + this.sessionAuthResult.getFetchTime()
                        + ", expiresIn=" + this.sessionAuthResult.getAccessExpiresIn()));
    }

    public static void applySession(AccessTokenResult session) {
        if (CheckUtil.isEmpty(session)) {
            AuthManager.storeAuthInfo(null, null, null);
        } else {
            AuthManager.storeAuthInfo(session.getAccessPublicSecret()
                    , session.getAccessPrivateSecret()
                    , session.getAccessAppId());
        }

    }

    private static void logSession(String msg) {
        SdkUtils.logDebug("SessionAuthHelper: " + msg);
    }

    private boolean isSessionMissing() {
        return sessionAuthResult == null;
    }

    private boolean isWithinValidity() {
        if (!hasSessionFields()) {
            return false;
        }
        int expireIn = sessionAuthResult.getAccessExpiresIn();
        long expireStamp = sessionAuthResult.getFetchTime();
        // Example: expiresIn 7200 allows 7,200,000 ms, so a fetch one hour ago (3,600,000 ms)
        // passes. Because of Math.abs, a fetch time ahead of the clock by the same margin also
        // passes.
        return Math.abs(System.currentTimeMillis() - expireStamp) <= expireIn * 1000;
    }

    private boolean hasSessionFields() {
        return !isSessionMissing()
                && CheckUtil.isAllNotEmpty(new String[]{sessionAuthResult.getAccessPublicSecret(),
                sessionAuthResult.getAccessPrivateSecret(),
                sessionAuthResult.getAccessAppId()});
    }

    public AuthResult<Boolean, String, String, String> checkSession() {
        if (isSessionMissing()) {
            return new AuthResult<>(false, "SessionAuthResult is null!", null, null);
        }
        if (!hasSessionFields()) {
            return new AuthResult<>(false, "SessionAuthResult Access is null!", null, null);
        }
        if (!isWithinValidity()) {
            return new AuthResult<>(false, "SessionAuthResult is not Validity!", null, null);
        }
        // Publishing happens only after every check passes, so a failed check leaves AuthManager's
        // stored values as they were.
        applySession(sessionAuthResult);
        return new AuthResult<>(true, sessionAuthResult.getAccessPublicSecret(),
                sessionAuthResult.getAccessPrivateSecret(),
                sessionAuthResult.getAccessAppId());
    }
}
