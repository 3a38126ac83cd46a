/*
 * Carries the SDK's session settings as an immutable value made through the nested Builder. The
 * fields are final and package-private, so only this package reads them, for example
 * AuthInfoStore.getAppId. A setter left uncalled leaves its field null, or false for debug, and
 * build checks nothing.
 */
package com.torderix.newsdk.qrcode.store;

import android.content.Context;

/**
 * The SDK's identity for the session: app id, versions, sign type, host, debug flag and user.
 */
public class AuthConfig {
    final Context context;
    final String appId;
    final String appVersion;
    final String sdkVersion;
    final String signType;
    final String baseHost;
    final boolean debug;
    final String userId;

    /**
     * Copies each builder field once, so changing the builder afterwards doesn't reach an
     * AuthConfig already built.
     */
    private AuthConfig(Builder b) {
        context = b.context;
        appId = b.appId;
        appVersion = b.appVersion;
        sdkVersion = b.sdkVersion;
        signType = b.signType;
        baseHost = b.baseHost;
        debug = b.debug;
        userId = b.userId;
    }

    public static class Builder {
        private final Context context;
        private String appId;
        private String appVersion;
        private String sdkVersion;
        private String signType;
        private String baseHost;
        private boolean debug;
        private String userId;

        /**
         * The context is the only value fixed at construction. Each setter returns the builder so
         * calls chain, and a repeated call overwrites the earlier value.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setNewSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setSignType(String signType) {
            this.signType = signType;
            return this;
        }

        public Builder setBaseHost(String baseHost) {
            this.baseHost = baseHost;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public AuthConfig build() {
            return new AuthConfig(this);
        }
    }
}
