package com.torderix.newsdk.qrcode.net;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiPaths {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /** The sequence the app's signer receives with each session sign-in. */
    public static String getApiPath() {
        return nextSequence();
    }

    /** yyyyMMddHHmmss followed by a four-digit running number. */
    public static String nextSequence() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format(Locale.US, "%04d", COUNTER.incrementAndGet() % 10000);
    }

    public static String getUploadPath() {
        return "applog/v1/upload";
    }
}
