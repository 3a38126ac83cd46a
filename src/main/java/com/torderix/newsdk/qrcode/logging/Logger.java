/*
 * Writes messages to Android's log under one tag. log and debug both use debug level, while info
 * and error use their own levels.
 */
package com.torderix.newsdk.qrcode.logging;

import android.util.Log;

public class Logger {
    private static final String TAG = "RideCodeSdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
