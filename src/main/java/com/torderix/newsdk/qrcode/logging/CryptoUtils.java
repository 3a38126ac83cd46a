package com.torderix.newsdk.qrcode.logging;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the first 16 bytes of SHA-256(key) as the key. Texts travel as Base64.
 */
public class CryptoUtils {

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"));
        return cipher;
    }

    /** The encrypted bytes of the text, or null. */
    public static byte[] encrypt(String data, String key) {
        if (data == null || key == null) return null;
        try {
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] aesEncrypt(String data, String key) {
        return encrypt(data, key);
    }

    /** The text of Base64 data encrypted with key, or null when it does not decrypt. */
    public static String decrypt(String data, String key) {
        if (data == null || key == null) return null;
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String transform(String data, String key) {
        return decrypt(data, key);
    }

    public static String aesDecryptBase64(String data, String key) {
        return decrypt(data, key);
    }
}
