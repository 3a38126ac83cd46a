package com.torderix.newsdk.qrcode.core;

import com.torderix.newsdk.qrcode.logging.SdkUtils;

/**
 * Told when the web core has answered every pending request.
 */
public class CoreRequestTracker {
    public static void onAllRequestsFinished() {
        SdkUtils.logDebug("CoreRequestTracker: no core request pending");
    }
}
