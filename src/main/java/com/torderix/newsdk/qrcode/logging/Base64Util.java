/*
 * Null-tolerant wrappers over Android's Base64: null input returns null instead of reaching the
 * platform call, and flags pass straight through.
 */
package com.torderix.newsdk.qrcode.logging;

import android.util.Base64;

public class Base64Util {
    public static byte[] decode(String data, int flags) {
        return data == null ? null : Base64.decode(data, flags);
    }

    public static String encode(byte[] data, int flags) {
        return data == null ? null : Base64.encodeToString(data, flags);
    }

    public static String encodeToString(byte[] data, int flags) {
        return encode(data, flags);
    }
}
