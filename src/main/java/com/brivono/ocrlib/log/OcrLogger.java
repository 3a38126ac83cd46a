package com.brivono.ocrlib.log;

import android.util.Log;

/** The OCR library's log: writes only while OcrLogConfig.debug is on. */
public class OcrLogger {

    /** level: an android.util.Log priority (4 = INFO). */
    public static void log(int level, String tag, String msg) {
        if (OcrLogConfig.debug) {
            Log.println(level, tag, msg);
        }
    }
}
