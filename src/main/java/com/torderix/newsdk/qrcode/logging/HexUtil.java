/*
 * Each byte becomes two lower-case hex digits, so {10, -1} gives "0aff"; null stays null.
 */
package com.torderix.newsdk.qrcode.logging;

public class HexUtil {
    public static String toHexString(byte[] data) {
        if (data == null) return null;
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
