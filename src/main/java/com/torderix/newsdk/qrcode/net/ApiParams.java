package com.torderix.newsdk.qrcode.net;

import com.torderix.newsdk.qrcode.storage.StringHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * Request parameters: URL encoding, nonces, request ids and trace ids.
 */
public class ApiParams {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALPHANUM = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static String encode(String value) {
        return urlEncode(value);
    }

    public static String urlEncode(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String random(String chars, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    /** 16 random characters; the session key of one session sign-in. */
    public static String getNonce() {
        return random(ALPHANUM, 16);
    }

    /** 16 random characters; names one code authorisation and keys its answer. */
    public static String getRequestId() {
        return random(ALPHANUM, 16);
    }

    public static String randomNumbers() {
        return random("0123456789", 8);
    }

    /** A short trace id that ties the log lines of one call together. */
    public static String getDefaultScope() {
        return random(ALPHANUM, 6);
    }

    /** The app key the platform issued (the ticket given to init). */
    public static String getAppKey() {
        return StringHolder.getBufferSix();
    }
}
