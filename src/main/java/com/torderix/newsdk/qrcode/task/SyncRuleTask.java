package com.torderix.newsdk.qrcode.task;

import com.torderix.newsdk.qrcode.auth.QrCodeRule;

/**
 * Brings the rule of the last user, city and scope up to date.
 */
public class SyncRuleTask implements Runnable {
    public static SyncRuleTask create() {
        return new SyncRuleTask();
    }

    @Override
    public void run() {
        QrCodeRule.getInstance().syncQrCodeRule(null, null, null, null);
    }
}
