package com.torderix.newsdk.qrcode.logging.log.convert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Prefixes a log line with its time and thread.
 */
public class LogConverter {
    public String convert(String tag, String msg) {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date())
                + " [" + Thread.currentThread().getName() + "] " + tag + ": " + msg;
    }
}
