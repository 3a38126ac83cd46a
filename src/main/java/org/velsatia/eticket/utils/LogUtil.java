/*
 * Thin wrappers over android.util.Log that pass every message through String.valueOf, so a null
 * message is logged as the text null instead of reaching Log as null.
 */
package org.velsatia.eticket.utils;

import android.util.Log;

/** Logging of the CCB flows, under the caller's tag (logDetail splits long texts into several lines). */
public class LogUtil {
    private static final int MAX_LENGTH = 3000;

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logDetail(String tag, String msg) {
        String text = String.valueOf(msg);
        // Slices of at most MAX_LENGTH characters: a 7000-character text gives three lines of
        // 3000, 3000 and 1000 characters, and an empty text logs nothing.
        for (int i = 0; i < text.length(); i += MAX_LENGTH) {
            Log.i(tag, text.substring(i, Math.min(text.length(), i + MAX_LENGTH)));
        }
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
