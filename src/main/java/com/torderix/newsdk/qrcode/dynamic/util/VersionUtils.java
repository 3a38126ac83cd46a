package com.torderix.newsdk.qrcode.dynamic.util;

/**
 * Dotted version numbers.
 */
public class VersionUtils {
    /**
     * Negative, zero or positive as a is older, equal or newer than b ("1.10" is newer than "1.9").
     *
     * @throws NumberFormatException when a part is not a number
     */
    public static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    public static boolean isAssetPath(String path) {
        return path != null && path.startsWith("file:///android_asset/");
    }
}
