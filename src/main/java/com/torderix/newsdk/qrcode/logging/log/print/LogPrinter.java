package com.torderix.newsdk.qrcode.logging.log.print;

import android.util.Log;

/**
 * Prints log lines to logcat.
 */
public class LogPrinter {
    public void print(String tag, String msg) {
        Log.d(tag, msg);
    }
}
