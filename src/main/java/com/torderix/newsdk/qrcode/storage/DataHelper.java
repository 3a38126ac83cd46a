/*
 * Stores the SDK's persistent values under fixed string keys, writing either to SecureStorage or
 * to a plain SharedPreferences file named TRIP2.5.1bwt_ridecode. checkInit must run first: it
 * probes SecureStorage with a write and sets initState. commonSave, getValue and commonClear throw
 * IllegalStateException while initState is still -1. Each key written through commonSave is
 * appended to a comma-separated list stored under TRIP2.5.1ALL_KEYS, and clearAll walks that list
 * to remove the values. Location, device info, terminal info and the log upload date bypass that
 * path: they always go to the preferences file, are never listed, and can be used before
 * checkInit.
 */
package com.torderix.newsdk.qrcode.storage;

import android.content.Context;
import android.text.TextUtils;

import com.torderix.newsdk.qrcode.QrCodeSdkProxy;
import com.torderix.newsdk.qrcode.auth2.AccessTokenResult;
import com.torderix.newsdk.qrcode.auth2.AuthInfo;
import com.torderix.newsdk.qrcode.auth2.RefreshResult;
import com.torderix.newsdk.qrcode.auth2.SessionInfo;
import com.torderix.newsdk.qrcode.logging.ContextUtils;
import com.torderix.newsdk.qrcode.logging.JsonUtil;
import com.torderix.newsdk.qrcode.logging.json.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DataHelper {

    /**
     * Keys that are never added to the ALL_KEYS list. Including allKey itself stops recordKey from
     * recursing when commonSave stores the list.
     */
    private final static List<String> reservedKeys= Arrays.asList("TRIP2.5.1ALL_KEYS","TRIP2.5.1PLATPUBLICKEY");
    /**
     * Probe key written by checkInit and clearAll; the value stored under it is the key string
     * itself.
     */
    private final static String inited = "TRIP2.5.1INIT";

    private final static String allKey = "TRIP2.5.1ALL_KEYS";


    /**
     * Stays -1 until checkInit runs. It is 0 when the probe write to SecureStorage returned 0, so
     * SecureStorage is used, and 1 for any other code, so the preferences file is used.
     */
    private static int initState = -1;

    /**
     * clearAll resets this to 0.
     */
    public static int generation = 0;

    public static void clearAll() {
        generation = 0;
        // The probe is written even when the list is empty; in that case nothing is removed and
        // the probe value stays stored.
        SecureStorage.putValue(getContext(), inited, inited);
        String keys = getAllKeys();
        if(!TextUtils.isEmpty(keys)){
            // The stored list ends with a comma, so appending inited adds it as one more element:
            // "A,B," becomes "A,B,TRIP2.5.1INIT".
            keys += inited;
            log("clearAll## "+keys);
            String[] array = keys.split(",");
            for(String key : array){
                commonClear(key);
            }
            // The list entry itself is removed last, after the loop has finished with it.
            commonClear(allKey);
        }
    }

    /**
     * Picks the backend from the probe write's return code. 0 selects SecureStorage; any other
     * code, including -2 when there is no Context, selects the preferences file.
     */
    public synchronized static void checkInit() {
        if( SecureStorage.putValue(getContext(),inited,inited) == 0){
            initState = 0;
        }else{
            initState = 1;
        }
    }

    /**
     * 按原始key读取值
     * @return 保存的值
     */
    public static String getRawValue(String key){
        // Goes through the same initState routing as every other getter, so it throws before
        // checkInit.
        return getValue(key);
    }

    public static void saveRawValue(String key, String value) {
        commonSave(key, value);
    }

    public static boolean isLogUploadedToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        // getStorageValue returns null when there is no Context or no entry, and equals then
        // yields false. The date is formatted in the default time zone, so "today" follows the
        // device clock.
        return date.equals(getStorageValue("TRIP2.5.1bwt_upload_log_date"))? true : false;
    }

    public static void saveUploadLogDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        putStorageValue("TRIP2.5.1bwt_upload_log_date",date);
    }

    /****************************************加解密保存*****************************************************/
    //平台公钥
    public static void savePlatPublicKey(String key) {
        if(!TextUtils.isEmpty(key)) {
            // This key is in reservedKeys, so it is stored but never listed under ALL_KEYS, and
            // clearAll leaves it in place.
            String modulusExponentKeyId = "TRIP2.5.1PLATPUBLICKEY";
            commonSave(modulusExponentKeyId, key);
        }
    }




    /********************************** 获取更新密钥 开始*************************************************/
    //accessKey
    public static String getAccessAppId(String appId) {
        // An empty appId gives "" here, while the two secret getters return null for the same
        // input.
        if(TextUtils.isEmpty(appId)){
            return "";
        }
        String accessAppId = "TRIP2.5.1ACCESSAPPID"+appId;
        return getValue(accessAppId);
    }
    //secretKey
    public static String getAccessPublicSecret(String appId) {
        if(TextUtils.isEmpty(appId)){
            return null;
        }
        String keyPublic = "TRIP2.5.1ACCESSPUBLIC_SECRET"+appId;
        String secredKey = getValue(keyPublic);
        return secredKey;
    }
    //secretKey
    public static String getAccessPrivateSecret(String appId) {
        if(TextUtils.isEmpty(appId)){
            return null;
        }
        String keyPrivate = "TRIP2.5.1ACCESSPRIVATESECRET"+appId;
        String secredKey = getValue(keyPrivate);
        return secredKey;
    }

    public static void saveAccessAppId(String appId, String accessAppId) {
        // Both values must be non-empty; otherwise nothing is written.
        if(TextUtils.isEmpty(accessAppId) || TextUtils.isEmpty(appId)){
            return ;
        }
        String accessAppIdKey = "TRIP2.5.1ACCESSAPPID"+appId;
        commonSave(accessAppIdKey, accessAppId);

    }

    public static void saveAccessPublicSecret(String appId, String accessPublicSecretKey) {
        // Only the secret is checked. appId is concatenated as given, so a null appId produces a
        // key ending in "null".
        if(TextUtils.isEmpty(accessPublicSecretKey)){
            return ;
        }
        String keyPublic = "TRIP2.5.1ACCESSPUBLIC_SECRET"+appId;
        commonSave(keyPublic, accessPublicSecretKey);
    }

    public static void saveAccessPrivateSecret(String appId, String accessPrivateSecretKey) {
        if(TextUtils.isEmpty(accessPrivateSecretKey)){
            return ;
        }
        String keyPrivate = "TRIP2.5.1ACCESSPRIVATESECRET"+appId;
        commonSave(keyPrivate, accessPrivateSecretKey);
    }



    /********************************** 获取更新密钥 结束*************************************************/

    public static String getCityId() {
        String cityId = "TRIP2.5.1CITYID";
        return getValue(cityId);
    }

    public static RefreshResult getQrCodeAuth(String appId) {

        // A missing or empty entry yields null. saveQrCodeAuth with a null result stores "", so a
        // later read also returns null.
        String cache = getValue("TRIP2.5.1QRCODEAUTH" + appId);
        if(!TextUtils.isEmpty(cache)){
            return JsonUtil.fromJson(cache,RefreshResult.class);
        }
        return null;
    }

    public static AccessTokenResult getSdkAuth(String appId) {
        String cache = getValue("TRIP2.5.1SDKAUTH" + appId);

        if(!TextUtils.isEmpty(cache)) {
            return JsonUtil.fromJson(cache, AccessTokenResult.class);
        }
        return null;
    }

    /**
     * This read-modify-write holds the class lock that reset and get also hold, so these calls do
     * not interleave. Example: a stored "4" becomes "5", and a stored "x" parses as 0 and becomes
     * "1".
     */
    public synchronized static void incrementQrCodeGenCount(String terminalId, String appId) {
        int count = getQrCodeGenCount(terminalId,appId);
        count+=1;
        commonSave("TRIP2.5.1QRCODEGENCOUNT" + terminalId + appId, "" + count);
    }

    public synchronized static void resetQrCodeGenCount(String terminalId, String appId) {
        commonSave("TRIP2.5.1QRCODEGENCOUNT" + terminalId + appId, "" + 0);
    }

    public synchronized static int getQrCodeGenCount(String terminalId, String appId) {
        String cache = getValue("TRIP2.5.1QRCODEGENCOUNT" + terminalId + appId);
        // A missing entry counts as 0.
        if(TextUtils.isEmpty(cache)){
            return 0;
        }
        int count = 0;
        try{
            // Unparseable text leaves count at 0 after the stack trace is printed.
            count = Integer.parseInt(cache);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return count;
    }

    public static void saveSdkAuthTime(String appId) {

        // Stores the current epoch time in milliseconds as a decimal string.
        commonSave("TRIP2.5.1SDKAUTHTIME" + appId, String.valueOf(System.currentTimeMillis()));
    }
    public static void saveRefreshTime(String terminalId, String appId, String refreshTime) {

        commonSave("TRIP2.5.1QRCODE_RULE_FORCE_REFRESH_TIME" + terminalId + appId, refreshTime);
    }
    public static String getRefreshTime(String terminalId, String appId) {

        return getValue("TRIP2.5.1QRCODE_RULE_FORCE_REFRESH_TIME" + terminalId + appId);
    }

    public static void saveQrCodeAuth(String appId, RefreshResult refreshResult) {
        // A null result is saved as "" rather than skipped, which overwrites any earlier entry.
        String data = "";
        if (refreshResult != null) {
            data = JsonUtil.toJson(refreshResult);
        }
        commonSave("TRIP2.5.1QRCODEAUTH" + appId, data);

    }

    public static void saveSdkAuth(String appId, AccessTokenResult accessTokenResult) {
        String data = "";
        if (accessTokenResult != null) {
            data = JsonUtil.toJson(accessTokenResult);
        }
        commonSave("TRIP2.5.1SDKAUTH" + appId, data);

    }


    public static void saveCityId(String cityId) {

        if(!TextUtils.isEmpty(cityId)){
            String key = "TRIP2.5.1CITYID";
            commonSave(key,cityId);
        }
    }

    public static String getUserId() {
        String key = "TRIP2.5.1USERID";
        String userIdSecretKey = getValue(key);
        return userIdSecretKey;
    }

    public static void saveUserId(String userId) {
        if(TextUtils.isEmpty(userId)){
            return ;
        }
        String useridName = "TRIP2.5.1USERID";
        commonSave(useridName,userId);
    }

    public static void saveClockTime(String appId, String clockTime) {
        String clockTimeName = "TRIP2.5.1CLOCKTIME"+appId;
        commonSave(clockTimeName,clockTime);
    }

    /**
     * Order is longitude, then latitude. An entry is null when there is no Context or nothing was
     * saved, and "" after clearLocation.
     */
    public static String[] getLocation() {
        return new String[]{getStorageValue("TRIP2.5.1LOCATION_LNG"),
                getStorageValue("TRIP2.5.1LOCATION_LAT")};
    }

    /**
     * 保存经纬度
     */
    public static synchronized void saveLocation(String latitude,
                                                 String longitude) {
        // Both coordinates are required, so a partial pair is never saved.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return;
        }
        putStorageValue("TRIP2.5.1LOCATION_LAT", latitude);
        putStorageValue("TRIP2.5.1LOCATION_LNG", longitude);
    }

    /**
     * 清除经纬度
     */
    public static synchronized void clearLocation() {
        // Writes "" rather than removing the entries.
        putStorageValue("TRIP2.5.1LOCATION_LAT", "");
        putStorageValue("TRIP2.5.1LOCATION_LNG", "");
    }

    public static SessionInfo getDeviceInfo() {
        String name = "TRIP2.5.1device_info";
        String cache = getStorageValue(name);
        if(!TextUtils.isEmpty(cache)){
            return JsonUtil.fromJson(cache, SessionInfo.class);
        }
        return null;
    }



    /**
     * Goes straight to the preferences file, so the value is not listed in ALL_KEYS and clearAll
     * does not remove it.
     */
    public static void saveDeviceInfo(SessionInfo result) {
        String name = "TRIP2.5.1device_info";
        String cache = JsonUtil.toJson(result);
        putStorageValue(name, cache);
    }

    /**
     * Reads the stored JSON and replaces each empty field with the same device-derived default
     * used when nothing is stored. It then overwrites authTime and expireTime from the saved
     * location and writes the result back, so every call also persists.
     */
    public static AuthInfo getTerminalInfo() {
        String terminalName = "TRIP2.5.1terminal_info";
        String terminalInfo = getStorageValue(terminalName);
        AuthInfo info = new AuthInfo();

        if (TextUtils.isEmpty(terminalInfo)) {
            info.setAppId(ContextUtils.getDeviceId(getContext()));
            info.setMerchantId("Android");
            info.setSignature(ContextUtils.getDeviceId(getContext()));
            info.setTimestamp(ContextUtils.getTimestamp(getContext()));
            info.setNonce(ContextUtils.getDeviceId(getContext()));
            info.setBizContent(ContextUtils.getBizContent());
            info.setQrCode(android.os.Build.VERSION.RELEASE);
            info.setUserId(android.os.Build.BRAND);
            info.setCardId(ContextUtils.getCardId(getContext()));
            info.setServiceScope(ContextUtils.getServiceScope());
            info.setRuleType(ContextUtils.getRuleType());
        } else {
            info = new JsonParser().parse(terminalInfo,AuthInfo.class);
            if (TextUtils.isEmpty(info.getAppId())) {
                info.setAppId(ContextUtils.getDeviceId(getContext()));
            }
            if (TextUtils.isEmpty(info.getMerchantId())) {
                info.setMerchantId("Android");
            }
            if (TextUtils.isEmpty(info.getSignature())) {
                info.setSignature(ContextUtils.getDeviceId(getContext()));
            }
            if (TextUtils.isEmpty(info.getTimestamp())) {
                info.setTimestamp(ContextUtils.getTimestamp(getContext()));
            }
            if (TextUtils.isEmpty(info.getNonce())) {
                info.setNonce(ContextUtils.getDeviceId(getContext()));
            }
            if (TextUtils.isEmpty(info.getBizContent())) {
                info.setBizContent(ContextUtils.getBizContent());
            }
            if (TextUtils.isEmpty(info.getQrCode())) {
                info.setQrCode(android.os.Build.VERSION.RELEASE);
            }
            if (TextUtils.isEmpty(info.getUserId())) {
                info.setUserId(android.os.Build.BRAND);
            }
            if (TextUtils.isEmpty(info.getCardId())) {
                info.setCardId(ContextUtils.getCardId(getContext()));
            }
            if (TextUtils.isEmpty(info.getServiceScope())) {
                info.setServiceScope(ContextUtils.getServiceScope());
            }
            if (TextUtils.isEmpty(info.getRuleType())) {
                info.setRuleType(ContextUtils.getRuleType());
            }
        }

        String[] loc = DataHelper.getLocation();

        // authTime receives loc[0], the longitude, and expireTime receives loc[1], the latitude,
        // in getLocation's order. These replace any stored values on each call.
        info.setAuthTime(loc[0]);
        info.setExpireTime(loc[1]);


        saveTerminalInfo(info);

        return info;
    }

    public static void saveTerminalInfo(AuthInfo info) {
        String terminalName = "TRIP2.5.1terminal_info";
        putStorageValue(terminalName, JsonUtil.toJson(info));
    }

    public static String getAllKeys(){
        return getValue(allKey);
    }

    public static String getServiceScope(){
        return getValue("TRIP2.5.1SERVICESCOPE");
    }

    public static void saveServiceScope(String serviceScope){
        if(!TextUtils.isEmpty(serviceScope)){
            commonSave("TRIP2.5.1SERVICESCOPE",serviceScope);
        }
    }




    private static void commonSave(String key,String value){

        // Any backend operation fails fast until checkInit has run.
        if(-1 == initState){
            throw new IllegalStateException("Before using BwtDataHelper, you need to initialize...");
        }
        log(String.format("commonSave      [key:%s , value:%s ] ",key,value));
        if(TextUtils.isEmpty(key)){
            return;
        }
        // The key is listed before the backend write, so it stays in ALL_KEYS whatever that write
        // returns.
        recordKey(key);
        if(initState == 0){
            SecureStorage.putValue(getContext(), key, value);
        }else{
            putStorageValue(key,value);
        }
        log(String.format("commonSave done [key:%s , value:%s ] ",key,getValue(key)));
        log(String.format("commonSave done [key:%s , value:%s ] ",allKey,getAllKeys()));
    }

    private static String getValue(String key){
        if(-1 == initState){
            throw new IllegalStateException("Before using BwtDataHelper, you need to initialize...");
        }
        if(TextUtils.isEmpty(key)){
            return "";
        }
        // Returns "" only for an empty key; otherwise it returns the backend's result, which can
        // be null from either store.
        if(initState == 0){
            return  SecureStorage.getString4(getContext(),key);
        }else{
            return getStorageValue(key);
        }
    }

    private static void commonClear(String key) {
        if(-1 == initState){
            throw new IllegalStateException("Before using BwtDataHelper, you need to initialize...");
        }
        if(TextUtils.isEmpty(key)){
            return ;
        }
        log(String.format("commonClear before [key:%s , value:%s ] ",key,getValue(key)));
        if(initState == 0){
            SecureStorage.removeString2(getContext(),key);
        }else{
            // Preferences mode removes the key from the same TRIP2.5.1bwt_ridecode file that
            // putStorageValue writes.
            PrefsHelper.remove2(getContext(),"TRIP2.5.1bwt_ridecode",key);
        }
        log(String.format("commonClear done   [key:%s , value:%s ] ", key, getValue(key)));
        log(String.format("commonClear done   [key:%s , value:%s ] ", "TRIP2.5.1PLATPUBLICKEY", getValue("TRIP2.5.1PLATPUBLICKEY")));
    }

    private static void recordKey(String key){
        if(TextUtils.isEmpty(key)){
            return;
        }
        if(reservedKeys.contains(key)){
            return;
        }
        String all = getAllKeys();
        if(all == null){
            all = "";
        }
        // The leading comma makes every entry comma-delimited on both sides, so only whole keys
        // match. With all = "AB,", key "B" finds no ",B,", so it is added and the list becomes
        // "AB,B,".
        if(("," + all).contains("," + key + ",")){
            return ;
        }
        all += key+",";
        // Saving the list goes back through commonSave, whose recordKey call returns at once
        // because allKey is reserved.
        commonSave(allKey,all);
        all = getAllKeys();
    }
    private static void log(String content) {
    }
    /****************************************文件存储*****************************************************/
    private static void putStorageValue(String preferKey, String value) {
        // With no Context the write is silently skipped.
        if (getContext() == null) {
            return;
        }
        PrefsHelper.putValue(getContext(),"TRIP2.5.1bwt_ridecode", preferKey, value);

    }




    private static String getStorageValue(String preferKey) {
        if (getContext() == null) {
            return null;
        }
        // getString3 uses null as the default, so an absent key reads as null.
        String result = PrefsHelper.getString3(getContext(), "TRIP2.5.1bwt_ridecode",preferKey);

        return result;
    }

    public static void clearH5Cache() {
        if (getContext() == null) {
            return;
        }
        // Clears a separate preferences file, not the TRIP2.5.1bwt_ridecode file used by the other
        // methods.
        PrefsHelper.clear2(getContext(), "TRIP2.5.1bwt_ridecode_h5");
    }
    /**
     * Both storage paths take their Context from the QrCodeSdkProxy singleton on each call.
     */
    private static Context getContext(){
        return QrCodeSdkProxy.getInstance().getContext();
    }
}
