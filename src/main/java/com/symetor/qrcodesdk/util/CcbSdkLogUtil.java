/*
 * Logs at info level only while CCbContants.LOG is true; the one-argument form uses the fixed SDK
 * tag.
 */
package com.symetor.qrcodesdk.util;

import android.util.Log;

import com.symetor.qrcodesdk.constant.CCbContants;

/**
 * SDK日志工具类，只在CCbContants.LOG打开时输出
 */
public class CcbSdkLogUtil {
    private static final String TAG = "CCBQRCodeSDK";

    public static void i(String tag, String msg) {
        if (CCbContants.LOG) {
            // A null msg logs as "null".
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }
}
