/*
 * Hashes text and file content with MD5 and returns lower-case hex through HexUtil.
 */
package com.torderix.newsdk.qrcode.logging;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Lower-case hex MD5 of the text. */
    public static String md5(String text) {
        // Null is hashed as the empty string, and text is encoded as UTF-8 first, so "é" hashes as
        // two bytes.
        return md5(encode(text == null ? "" : text));
    }

    public static String digest(String text) {
        return md5(text);
    }

    private static String md5(byte[] data) {
        try {
            return HexUtil.toHexString(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // When MD5 is unavailable, the result is null.
            return null;
        }
    }

    /** MD5 of the file's content. */
    public static String getFileToken(File file) {
        byte[] data = com.torderix.newsdk.qrcode.upload.FileUploader.readFileBytes(file);
        // Gives null when the file's bytes cannot be read.
        return data == null ? null : md5(data);
    }
}
