/*
 * Persists SDK settings, credentials, auth results, counters and device data as string key-value
 * pairs, with the backing store chosen once at start-up. initStorage tries a write through
 * PrefsStore and sets the mode that commitValue, readValue and clearKey use to pick between
 * PrefsStore and the RideCodeStore file. Every key written through commitValue, except the
 * platform public key and the key list itself, is appended to a comma-separated list under
 * KEY_ALL_KEYS, which clearAll walks to delete them. Terminal, device, location and upload-date
 * data bypass the mode and the list and go to the RideCodeStore file, and H5 values use a second
 * file.
 */
package com.torderix.storage;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.torderix.sdk.core.manager.AppConfig;
import com.torderix.sdk.core.model.DeviceInfo;
import com.torderix.sdk.core.model.QrAuthInfo;
import com.torderix.sdk.core.model.SdkAuthInfo;
import com.torderix.sdk.core.model.TerminalInfo;
import com.torderix.fallback.DeviceUtils;
import com.torderix.fallback.JsonUtils;
import com.torderix.sdk.core.util.json.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 持久化工具类
 */
public class LocalDataHelper {

    // -1: 未初始化；0: 使用 PrefsStore 存储；1: 使用 RideCodeStore 存储
    private static int sStorageMode = -1;

    /**
     * clearAll sets this back to 0; nothing else in this class reads or changes it.
     */
    public static int clearGeneration = 0;

    /**
     * RideCodeStore file used by mode 1 and by the data that is written without going through the
     * storage mode.
     */
    private static final String KEY_RIDE_CODE_FILE_NAME = "YI1.4.1.3bwt_ridecode";

    /**
     * Separate RideCodeStore file for H5 values, so clearH5RideCodes can drop them all without
     * touching other data.
     */
    private static final String KEY_RIDE_CODE_H5_FILE_NAME = "YI1.4.1.3bwt_ridecode_h5";

    /**
     * Holds the comma-separated list of registered keys, with a comma after every entry, for
     * example "K1,K2,".
     */
    private static final String KEY_ALL_KEYS = "YI1.4.1.3ALL_KEYS";
    /**
     * initStorage writes this key under its own name as a test write, and clearAll writes it again
     * and adds it to the keys it removes.
     */
    private static final String KEY_INIT = "YI1.4.1.3INIT";

    private static final String KEY_TERMINAL = "YI1.4.1.3terminal_info";

    private static final String KEY_DEVICE = "YI1.4.1.3device_info";

    /**
     * This and the other per-client keys are prefixes: the client id is appended, so each client
     * gets its own entry.
     */
    private static final String KEY_PUBLIC_SECRET = "YI1.4.1.3ACCESSPUBLIC_SECRET";

    private static final String KEY_PRIVATE_SECRET = "YI1.4.1.3ACCESSPRIVATESECRET";

    private static final String KEY_APP_ID = "YI1.4.1.3ACCESSAPPID";

    private static final String KEY_SDK_AUTH = "YI1.4.1.3SDKAUTH";

    private static final String KEY_AUTH_TIME = "YI1.4.1.3SDKAUTHTIME";

    private static final String KEY_USER_ID = "YI1.4.1.3USERID";

    private static final String KEY_CITY_ID = "YI1.4.1.3CITYID";

    private static final String KEY_QR_CODE_AUTH = "YI1.4.1.3QRCODEAUTH";

    private static final String KEY_CLOCK_TIME = "YI1.4.1.3CLOCKTIME";

    private static final String KEY_PLAT_PUBLIC_KEY = "YI1.4.1.3PLATPUBLICKEY";

    /**
     * Prefix for the per-user, per-city counter; the full key is this constant followed by userId
     * and then cityId.
     */
    private static final String KEY_QRCODE_GEN_COUNT = "YI1.4.1.3QRCODEGENCOUNT";

    private static final String KEY_SERVICE_SCOPE = "YI1.4.1.3SERVICESCOPE";

    private static final String KEY_QRCODE_FORCE_REFRESH_TIME = "YI1.4.1.3QRCODE_RULE_FORCE_REFRESH_TIME";

    private static final String KEY_LOCATION_LNG = "YI1.4.1.3LOCATION_LNG";

    private static final String KEY_LOCATION_LAT = "YI1.4.1.3LOCATION_LAT";

    private static final String KEY_LAST_DATE_STRING_UPLOADLOG = "YI1.4.1.3bwt_upload_log_date";

    private static final String KEY_USERID_TRANSFORM_MAP = "YI1.4.1.3USERID_TRANSFORM_MAP";

    /**
     * Keys never added to the key list. KEY_ALL_KEYS must be excluded because the list itself is
     * written through commitValue, which would otherwise try to register the list key again and
     * recurse without end. The platform public key is excluded so that clearAll leaves it in
     * storage.
     */
    private static final List<String> exceptionalList = Arrays.asList(KEY_PLAT_PUBLIC_KEY, KEY_ALL_KEYS);


    /**
     * This must run before any commitValue, readValue or clearKey, which otherwise throw
     * IllegalStateException. A failed test write to PrefsStore selects mode 1, which stores
     * in the RideCodeStore file. A successful one selects mode 0, which stores through PrefsStore.
     */
    public static synchronized void initStorage() {
        // The stored value is never read back; only whether PrefsStore reports the write as
        // successful matters.
        boolean code = PrefsStore.putValue(getContext(), KEY_INIT, KEY_INIT);
        if (!code) {
            sStorageMode = 1;
        } else {
            sStorageMode = 0;
        }
    }

    /**
     * 存放访问token的公钥
     */
    public static void saveAccessPublicSecret(String clientId, String secretKey) {
        // An empty secret is not stored, which keeps any earlier secret; the client id is not
        // checked here, unlike in the getter.
        if (TextUtils.isEmpty(secretKey)) {
            return;
        }
        String key = KEY_PUBLIC_SECRET + clientId;
        commitValue(key, secretKey);
    }

    public static String getAccessPublicSecret(String clientId) {
        // An empty client id gives null without touching storage, while getAccessAppId returns ""
        // in the same case.
        if (TextUtils.isEmpty(clientId)) {
            return null;
        }
        String key = KEY_PUBLIC_SECRET + clientId;
        return readValue(key);
    }

    /**
     * 存放访问token的私匙
     */
    public static void saveAccessPrivateSecret(String clientId, String secretKey) {
        if (TextUtils.isEmpty(secretKey)) {
            return;
        }
        String key = KEY_PRIVATE_SECRET + clientId;
        commitValue(key, secretKey);
    }

    public static String getAccessPrivateSecret(String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            return null;
        }
        String key = KEY_PRIVATE_SECRET + clientId;
        return readValue(key);
    }

    /**
     * 存放访问token的appId
     */
    public static void saveAccessAppId(String clientId, String appId) {
        // Both values must be non-empty, otherwise nothing is written.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(clientId)) {
            return;
        }
        String key = KEY_APP_ID + clientId;
        commitValue(key, appId);
    }

    public static String getAccessAppId(String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            return "";
        }
        String key = KEY_APP_ID + clientId;
        return readValue(key);
    }

    public static void saveTerminalInfo(TerminalInfo terminalInfo) {
        // Serialized to JSON and written straight to the RideCodeStore file in every mode, without
        // registering the key, so clearAll does not remove it.
        String key = KEY_TERMINAL;
        String string = JsonUtils.toJson(terminalInfo);
        putRideCode(key, string);
    }

    public static void saveDeviceInfo(DeviceInfo deviceInfo) {
        String key = KEY_DEVICE;
        String string = JsonUtils.toJson(deviceInfo);
        putRideCode(key, string);
    }

    public static DeviceInfo getDeviceInfo() {
        // Reads from the RideCodeStore file, where saveDeviceInfo writes in every storage mode.
        String deviceStr = readRideCode(KEY_DEVICE);
        if (TextUtils.isEmpty(deviceStr)) {
            return null;
        }
        return JsonUtils.fromJson(deviceStr, DeviceInfo.class);
    }

    public static String getRideCode(String key) {
        // Reads through readValue, so the storage mode decides the backend; saveValue is the
        // matching writer and registers the key.
        return readValue(key);
    }

    public static void saveValue(String key, String value) {
        commitValue(key, value);
    }

    /**
     * sdk鉴权结果存放
     */
    public static void saveSdkAuth(String clientId, SdkAuthInfo sdkAuthInfo) {
        String key = KEY_SDK_AUTH + clientId;
        // A null info stores "", which getSdkAuth reads back as null, so passing null clears the
        // stored result while the key stays registered.
        String value = "";
        if (sdkAuthInfo != null) {
            value = JsonUtils.toJson(sdkAuthInfo);
        }
        commitValue(key, value);
    }

    public static SdkAuthInfo getSdkAuth(String clientId) {
        String key = KEY_SDK_AUTH + clientId;
        String sdkAuthInfo = readValue(key);
        // Missing or empty text gives null instead of being parsed.
        if (TextUtils.isEmpty(sdkAuthInfo)) {
            return null;
        }
        return JsonUtils.fromJson(sdkAuthInfo, SdkAuthInfo.class);
    }

    /**
     * sdk鉴权当前时间存放
     */
    public static void saveSdkAuthTime(String clientId) {
        String key = KEY_AUTH_TIME + clientId;
        // Stores the current time as epoch milliseconds in decimal text, keyed per client id.
        commitValue(key, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 存放二维码鉴权token
     */
    public static void saveQrCodeAuth(String userId, QrAuthInfo qrAuthInfo) {
        String key = KEY_QR_CODE_AUTH + userId;
        // Same null handling as saveSdkAuth: null stores "" and getQrCodeAuth then returns null.
        String value = "";
        if (qrAuthInfo != null) {
            value = JsonUtils.toJson(qrAuthInfo);
        }
        commitValue(key, value);
    }


    public static QrAuthInfo getQrCodeAuth(String userId) {
        String key = KEY_QR_CODE_AUTH + userId;
        String qrAuth = readValue(key);
        if (TextUtils.isEmpty(qrAuth)) {
            return null;
        }
        return JsonUtils.fromJson(qrAuth, QrAuthInfo.class);
    }

    /**
     * 存放用户id
     */
    public static void saveUserId(String userId) {
        // An empty id is ignored, so the earlier user id stays stored; QrCodeRuleController reads
        // it back when called without a user id.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        commitValue(KEY_USER_ID, userId);
    }

    public static String getUserId() {
        return readValue(KEY_USER_ID);
    }

    /**
     * 存放城市id
     */
    public static void saveCityId(String cityId) {
        if (TextUtils.isEmpty(cityId)) {
            return;
        }
        commitValue(KEY_CITY_ID, cityId);
    }

    public static String getCityId() {
        return readValue(KEY_CITY_ID);
    }

    /**
     * 存放系统时间
     */
    public static void saveClockTime(String userId, String clockTime) {
        // No emptiness check: any value, including "", replaces the stored time.
        String key = KEY_CLOCK_TIME + userId;
        commitValue(key, clockTime);
    }

    public static String getAllKeys() {
        return readValue(KEY_ALL_KEYS);
    }

    public static void saveServiceScope(String serviceScope) {
        // An empty scope is ignored; getServiceScope is what QrCodeRuleController falls back to
        // when a call passes no scope.
        if (TextUtils.isEmpty(serviceScope)) {
            return;
        }
        commitValue(KEY_SERVICE_SCOPE, serviceScope);
    }

    public static String getServiceScope() {
        return readValue(KEY_SERVICE_SCOPE);
    }

    public static synchronized void resetQrCodeGenCount(String userId, String cityId) {
        String key = KEY_QRCODE_GEN_COUNT + userId + cityId;
        // Writes the text "0" rather than removing the key, so the counter stays in the key list.
        commitValue(key, "0");
    }

    public static void saveQrCodeRuleRefreshTime(String userId, String cityId, String time) {
        String key = KEY_QRCODE_FORCE_REFRESH_TIME + userId + cityId;
        commitValue(key, time);
    }

    public static String getQrCodeRuleRefreshTime(String userId, String cityId) {
        String key = KEY_QRCODE_FORCE_REFRESH_TIME + userId + cityId;
        return readValue(key);
    }

    // 记录二维码生成次数
    public static void incrementQrCodeGenCount(String userId, String cityId) {
        // Reads, adds one and writes back. Example: a stored "4" becomes "5"; a missing or
        // unreadable count counts as 0 and becomes "1".
        String key = KEY_QRCODE_GEN_COUNT + userId + cityId;
        int genCount = getQrCodeGenCount(userId, cityId);
        int newCount = genCount + 1;
        commitValue(key, "" + newCount);
    }

    public static synchronized int getQrCodeGenCount(String userId, String cityId) {
        String key = KEY_QRCODE_GEN_COUNT + userId + cityId;
        String countString = readValue(key);

        // Missing or empty text gives 0; text that does not parse as an int, such as "abc", prints
        // the stack trace and also gives 0.
        if (TextUtils.isEmpty(countString)) {
            return 0;
        }
        int count = 0;
        try {
            count = Integer.parseInt(countString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 存放平台公钥
     */
    public static void savePlatPublicKey(String key) {
        // An empty key is skipped. This entry is in exceptionalList, so it is stored but never
        // listed and survives clearAll.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        commitValue(KEY_PLAT_PUBLIC_KEY, key);
    }


    /**
     * 清空所有坐标
     */
    public static synchronized void clearLocation() {
        // Writes empty strings instead of removing the entries, so getLocation then returns two
        // empty strings.
        putRideCode(KEY_LOCATION_LAT, "");
        putRideCode(KEY_LOCATION_LNG, "");
    }

    /**
     * 设置纬度和经度的值
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    public static synchronized void saveLocation(String latitude, String longitude) {
        // Both coordinates must be non-empty, so one missing value never overwrites only half of
        // the pair.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return;
        }
        putRideCode(KEY_LOCATION_LAT, latitude);
        putRideCode(KEY_LOCATION_LNG, longitude);
    }

    /**
     * 获取经度纬度，数组长度为2
     *
     * @return 经度和纬度
     */
    public static String[] getLocation() {
        // Index 0 is longitude and index 1 is latitude; either may be null when no context is
        // available or nothing was saved.
        String lng = readRideCode(KEY_LOCATION_LNG);
        String lat = readRideCode(KEY_LOCATION_LAT);
        String[] loc = {lng, lat};
        return loc;
    }

    //获取终端信息
    public static TerminalInfo loadTerminalInfo() {
        // Builds terminal data from the device when nothing is stored; otherwise it parses the
        // stored JSON and fills each empty field from the device. The device id fills the device
        // id, IMEI and Android id fields alike, and the model field takes Build.BRAND. Location is
        // overwritten from the stored coordinates and the result is saved back, so every call
        // rewrites the stored entry.
        TerminalInfo terminalInfo = new TerminalInfo();
        String terminalValue = readRideCode(KEY_TERMINAL);

        if (TextUtils.isEmpty(terminalValue)) {
            terminalInfo.setDeviceId(DeviceUtils.getDeviceId(getContext()));
            terminalInfo.setOsName("Android");
            terminalInfo.setImei(DeviceUtils.getDeviceId(getContext()));
            terminalInfo.setAppVersion(DeviceUtils.getAppVersion(getContext()));
            terminalInfo.setAndroidId(DeviceUtils.getDeviceId(getContext()));
            terminalInfo.setManufacturer(DeviceUtils.getManufacturer());
            terminalInfo.setOsVersion(Build.VERSION.RELEASE);
            terminalInfo.setModel(android.os.Build.BRAND);
            terminalInfo.setNetworkType(DeviceUtils.getNetworkType(getContext()));
            terminalInfo.setResolution(DeviceUtils.getResolution());
            terminalInfo.setTimeZone(DeviceUtils.getTimeZone());
        } else {
            terminalInfo = new JsonParser().parse(terminalValue, TerminalInfo.class);
            if (TextUtils.isEmpty(terminalInfo.getDeviceId())) {
                terminalInfo.setDeviceId(DeviceUtils.getDeviceId(getContext()));
            }
            //如果为空则需要知道具体是android还是ios
            if (TextUtils.isEmpty(terminalInfo.getOsName())) {
                terminalInfo.setOsName("Android");
            }
            //如果sdk曾经获取不到imei,这边下次有可以一定的修复作用
            if (TextUtils.isEmpty(terminalInfo.getImei())) {
                terminalInfo.setImei(DeviceUtils.getDeviceId(getContext()));
            }
            if (TextUtils.isEmpty(terminalInfo.getAppVersion())) {
                terminalInfo.setAppVersion(DeviceUtils.getAppVersion(getContext()));
            }
            if (TextUtils.isEmpty(terminalInfo.getAndroidId())) {
                terminalInfo.setAndroidId(DeviceUtils.getDeviceId(getContext()));
            }
            if (TextUtils.isEmpty(terminalInfo.getManufacturer())) {
                terminalInfo.setManufacturer(DeviceUtils.getManufacturer());
            }
            if (TextUtils.isEmpty(terminalInfo.getOsVersion())) {
                terminalInfo.setOsVersion(Build.VERSION.RELEASE);
            }
            //可能获取不到手机型号
            if (TextUtils.isEmpty(terminalInfo.getModel())) {
                terminalInfo.setModel(android.os.Build.BRAND);
            }
            if (TextUtils.isEmpty(terminalInfo.getNetworkType())) {
                terminalInfo.setNetworkType(DeviceUtils.getNetworkType(getContext()));
            }
            //设置像素
            if (TextUtils.isEmpty(terminalInfo.getResolution())) {
                terminalInfo.setResolution(DeviceUtils.getResolution());
            }
            //设置时区
            if (TextUtils.isEmpty(terminalInfo.getTimeZone())) {
                terminalInfo.setTimeZone(DeviceUtils.getTimeZone());
            }
        }
        //获取定位坐标
        String[] loc = getLocation();
        // getLocation puts longitude first, so index 1 goes to latitude and index 0 to longitude.
        terminalInfo.setLatitude(loc[1]);
        terminalInfo.setLongitude(loc[0]);
        //保存
        saveTerminalInfo(terminalInfo);
        return terminalInfo;
    }

    public static void saveUserIdTransformMap(String map) {
        commitValue(KEY_USERID_TRANSFORM_MAP, map);
    }

    /**************************************h5******************************************************/
    public static void saveH5RideCode(String key, String value) {
        // H5 values go to their own RideCodeStore file and are never registered, so only
        // clearH5RideCodes removes them.
        putH5RideCode(key, value);
    }

    public static String getH5RideCode(String key) {
        return readH5RideCode(key);
    }


    /**
     * 设置日志上传日期
     */
    public static void saveUploadLogDate() {
        // Stores today's date as yyyy-MM-dd in the device's default time zone, directly in the
        // RideCodeStore file.
        String key = KEY_LAST_DATE_STRING_UPLOADLOG;

        //获取当前日期字符串
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date current = new Date();
        String dateStr = dateFormat.format(current);

        putRideCode(key, dateStr);
    }

    public static boolean isUploadLogDateToday() {
        String key = KEY_LAST_DATE_STRING_UPLOADLOG;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date current = new Date();
        String todayDateStr = dateFormat.format(current);

        String lastDateStr = readRideCode(key);
        // Plain comparison of the two formatted strings; a date saved on any earlier day, or no
        // saved date (null), gives false.
        if (todayDateStr.equals(lastDateStr)) {
            return true;
        }
        return false;
    }

    public static String getUserIdTransformMap() {
        return readValue(KEY_USERID_TRANSFORM_MAP);
    }


    /**
     * The body is empty: the arguments built for it, including the readValue and getAllKeys calls
     * in commitValue and clearKey, are still evaluated, but nothing is logged.
     */
    private static void logDebug(String info) {
    }


    private static void putH5RideCode(String key, String value) {
        // Returns silently when AppConfig has no context, so a write made before the context
        // exists is not kept.
        if (getContext() == null) {
            return;
        }

        RideCodeStore.putValue(getContext(), KEY_RIDE_CODE_H5_FILE_NAME, key, (Object) value);
    }

    private static void registerKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (exceptionalList.contains(key)) {
            return;
        }

        String allKeys = getAllKeys();
        if (allKeys == null) {
            allKeys = "";
        }
        // The list is stored as "K1,K2,", and prefixing a comma lets the first entry match the
        // same pattern as the others. Example: key K2 with list "K1,K2," searches ",K1,K2," for
        // ",K2," and returns without writing.
        if (("," + allKeys).contains("," + key + ",")) {
            return;
        }
        // Adding the key plus a comma keeps the trailing comma that clearAll's split relies on;
        // the write goes through commitValue, which calls back here for KEY_ALL_KEYS and stops at
        // the exceptionalList check.
        String newValue = new StringBuilder(allKeys).append(key).append(",").toString();
        commitValue(KEY_ALL_KEYS, newValue);

        allKeys = getAllKeys();
    }

    private static void commitValue(String key, String value) {
        // Fails fast until initStorage has chosen a mode; every read, write and clear that depends
        // on the mode makes this check.
        if (-1 == sStorageMode) {
            throw new IllegalStateException("Before using BwtDataHelper, you need to initialize...");
        }

        logDebug(String.format("commonSave      [key:%s , value:%s ] ", key, value));
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The key is listed before the value is written, so clearAll covers it even if the write
        // that follows does not take effect.
        registerKey(key);
        if (sStorageMode == 0) {
            PrefsStore.putValue(getContext(), key, value);
        } else {
            // Mode 1 shares the RideCodeStore file with the data that bypasses the mode, keyed by
            // the same strings.
            putRideCode(key, value);
        }
        logDebug(String.format("commonSave done [key:%s , value:%s ] ", key, readValue(key)));
        logDebug(String.format("commonSave done [key:%s , value:%s ] ", KEY_ALL_KEYS, getAllKeys()));
    }

    private static Context getContext() {
        return AppConfig.getContext();
    }

    /**
     * Writes to the main RideCodeStore file; without a context it does nothing, and readRideCode
     * returns null in the same case.
     */
    private static void putRideCode(String key, String value) {
        if (getContext() == null) {
            return;
        }
        RideCodeStore.putValue(getContext(), KEY_RIDE_CODE_FILE_NAME, key, (Object) value);
    }

    private static String readRideCode(String key) {
        if (getContext() == null) {
            return null;
        }

        return RideCodeStore.getValue(getContext(), KEY_RIDE_CODE_FILE_NAME, key);
    }

    private static String readH5RideCode(String key) {
        if (getContext() == null) {
            return null;
        }

        return RideCodeStore.getValue(getContext(), KEY_RIDE_CODE_H5_FILE_NAME, key);
    }

    private static String readValue(String key) {
        if (-1 == sStorageMode) {
            throw new IllegalStateException("Before using BwtDataHelper, you need to initialize...");
        }

        if (TextUtils.isEmpty(key)) {
            // An empty key reads as "" rather than null.
            return "";
        }
        if (sStorageMode == 0) {
            return PrefsStore.getValue(getContext(), key);
        } else {
            return readRideCode(key);
        }
    }


    private static void clearKey(String key) {
        if (-1 == sStorageMode) {
            throw new IllegalStateException("Before using BwtDataHelper, you need to initialize...");
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        logDebug(String.format("commonClear before [key:%s , value:%s ] ", key, readValue(key)));

        // Removes the key only from the backend of the current mode; a value written under the
        // other mode stays.
        if (sStorageMode == 0) {
            PrefsStore.removeValue(getContext(), key);
        } else {
            RideCodeStore.removeValue(getContext(), KEY_RIDE_CODE_FILE_NAME, key);
        }

        logDebug(String.format("commonClear done   [key:%s , value:%s ] ", key, readValue(key)));
        logDebug(String.format("commonClear done   [key:%s , value:%s ] ", KEY_PLAT_PUBLIC_KEY, readValue(KEY_PLAT_PUBLIC_KEY)));
    }

    /**
     * Removes every listed key. KEY_INIT is first written again through PrefsStore and then added
     * to the keys to remove: the list ends with a comma, so "K1,K2," plus KEY_INIT splits into K1,
     * K2 and KEY_INIT. Unlisted data, such as the terminal, device, location, upload date,
     * platform public key and H5 values, stays. With an empty list the method returns early and
     * KEY_INIT stays stored.
     */
    public static void clearAll() {
        LocalDataHelper.clearGeneration = 0;
        PrefsStore.putValue(getContext(), KEY_INIT, KEY_INIT);
        String rt = getAllKeys();

        if (TextUtils.isEmpty(rt)) {
            return;
        }

        //需要单独添加上去
        rt += KEY_INIT;
        logDebug("clearAll## " + rt);
        String[] allKeys = rt.split(",");
        int lenght = allKeys.length;
        for (int i = 0; i < lenght; i++) {
            clearKey(allKeys[i]);
        }
        
        // The list key is not in its own list, so it is removed on its own after the listed keys.
        clearKey(KEY_ALL_KEYS);
    }

    public static void clearH5RideCodes() {
        if (getContext() == null) {
            return;
        }

        // Wipes the whole H5 file at once; without a context nothing happens.
        RideCodeStore.clear(getContext(), KEY_RIDE_CODE_H5_FILE_NAME);
    }

}
