/*
 * Keeps the session's key pair and access app id in one process-wide instance, next to the
 * AuthConfig handed to init. The three key fields are volatile, so a value set on one thread is
 * seen by readers on others.
 */
package com.torderix.newsdk.qrcode.store;

/**
 * The session's access keys and access app id in memory, with the SDK's {@link AuthConfig}.
 */
public class AuthInfoStore {
    private static final AuthInfoStore INSTANCE = new AuthInfoStore();
    private AuthConfig config;
    private volatile String publicKey;
    private volatile String privateKey;
    private volatile String accessAppId;

    /**
     * Replaces the config on each call and leaves the stored keys as they are.
     */
    public static void init(AuthConfig config) {
        INSTANCE.config = config;
    }

    public static AuthInfoStore getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null until init has been given a config.
     */
    public String getAppId() {
        return config == null ? null : config.appId;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setAccessAppId(String accessAppId) {
        this.accessAppId = accessAppId;
    }

    public String getAccessAppId() {
        return accessAppId;
    }
}
