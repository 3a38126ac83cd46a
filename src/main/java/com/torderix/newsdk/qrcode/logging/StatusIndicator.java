package com.torderix.newsdk.qrcode.logging;

public class StatusIndicator {
    public static boolean isEqual(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    /** The text with all but its first and last four characters masked. */
    public static String toDisplay(String s) {
        if (s == null || s.length() <= 8) return "****";
        return s.substring(0, 4) + "****" + s.substring(s.length() - 4);
    }
}
