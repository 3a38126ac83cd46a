package com.torderix.newsdk.qrcode.logging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.content.res.Resources;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Device and app facts for the terminal info and log uploads.
 */
public class ContextUtils {

    public static Context getAppContext(Context context) {
        return context.getApplicationContext();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The SIM's number, or "" without the permission. */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The device's non-loopback addresses. */
    public static String[] getIpAddresses() {
        List<String> result = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) result.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            // none
        }
        return result.toArray(new String[0]);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getMobileType(Context context) {
        return Build.MODEL;
    }

    /** Whether the system is a test-keys (rooted or custom) build. */
    public static boolean isDebugMode() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static String getLogDir(Context context) {
        return new File(context.getFilesDir(), "qrsdk_log").getPath();
    }

    /** Device identity sent in place of the IMEI. */
    public static String getUserToken(Context context) {
        return getDeviceId(context);
    }

    /** The subscriber id, or "" without the permission. */
    public static String getUserTokenSecret(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The hardware address of the first interface that has one. */
    public static String getSeed(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            // none
        }
        return "";
    }

    /** The app version (sent as the terminal's timestamp field). */
    public static String getTimestamp(Context context) {
        return getAppVersion(context);
    }

    /** The manufacturer (sent as the terminal's biz_content field). */
    public static String getBizContent() {
        return Build.MANUFACTURER;
    }

    /** The network type (sent as the terminal's card_id field). */
    public static String getCardId(Context context) {
        return isWifi(context) ? "WIFI" : "MOBILE";
    }

    /** The screen resolution (sent as the terminal's service_scope field). */
    public static String getServiceScope() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** The time zone (sent as the terminal's rule_type field). */
    public static String getRuleType() {
        return TimeZone.getDefault().getID();
    }
}
