package com.torderix.newsdk.qrcode.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: 用原生的SharedPreferences
 */
public class PrefsHelper {

    /**
         * 获取String
         * @param context 上下文
         * @param preferName 保存信息的文件名
         * @param key 保存信息的key
         * @return String
         */
        public static String getString3(Context context, String preferName, String key) {
            // Null is passed as the default, so a missing key comes back as null, not an empty
            // string.
            return getString2(context, preferName, key, null);
        }

        /**
         * 获取String,存在并返回，否则返回默认值
         * @param context 上下文
         * @param preferName 保存信息的文件名
         * @param key 保存信息的key
         * @param defValue 默认值
         * @return String
         */
        public static String getString2(Context context, String preferName, String key, String defValue) {
            SharedPreferences sp = getPrefs(context, preferName);
            return sp.getString(key, defValue);
        }

        /**
         * 清除所有数据
         * @param context 上下文
         * @param preferName 保存信息的文件名
         * @return boolean 是否清除成功
         */
        public static boolean clear2(Context context, String preferName) {
            SharedPreferences sp = getPrefs(context, preferName);
            // commit writes synchronously and reports success, which is what the returned flag
            // carries.
            boolean result = sp.edit().clear().commit();
            return result;
        }

        /**
         * SharePreference存值。类型自动判别推测
         * @param context 上下文
         * @param preferName 保存信息的文件名
         * @param resignKey 保存信息的key
         * @param resignValue 保存信息的值
         * @return boolean 是否保存成功
         */
        public static boolean putValue(Context context, String preferName, String resignKey, Object resignValue) {
            boolean result;
            SharedPreferences.Editor editor = getPrefs(context, preferName).edit();
            if (resignValue == null) {
                // putString with a null value removes the key rather than storing an empty string.
                editor.putString(resignKey, null);
            } else if (resignValue instanceof String) {
                editor.putString(resignKey, (String) resignValue);
            } else if (resignValue instanceof Integer) {
                editor.putInt(resignKey, (Integer) resignValue);
            } else if (resignValue instanceof Boolean) {
                editor.putBoolean(resignKey, (Boolean) resignValue);
            } else if (resignValue instanceof Float) {
                editor.putFloat(resignKey, (Float) resignValue);
            } else if (resignValue instanceof Long) {
                editor.putLong(resignKey, (Long) resignValue);
            } else {
                return false;
            }

            // Values of any other type, such as Double, are not written and report false.
            result = editor.commit();
            return result;
        }

        /**
         * Each call looks the file up by name again; MODE_PRIVATE keeps it readable only by this
         * app.
         */
        private static SharedPreferences getPrefs(Context context, String preferName) {
            // 私有模式，文件保存在 data/data/<package name>/shared_prefs/ 目录下
            return context.getSharedPreferences(preferName, Context.MODE_PRIVATE);
        }

        /**
         * 移除值
         * @param context 上下文
         * @param preferName 保存信息的文件名
         * @param resignKey 要移除的key
         * @return boolean 是否移除成功
         */
        public static boolean remove2(Context context, String preferName, String resignKey) {
            SharedPreferences.Editor editor = getPrefs(context, preferName).edit();
            return editor.remove(resignKey).commit();
        }

}
