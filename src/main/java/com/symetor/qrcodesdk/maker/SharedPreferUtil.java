/*
 * Wraps one private SharedPreferences file named by CCbContants.SHARED_NAME behind a process-wide
 * singleton. initSdkData must be given a Context before any other call; until then every getter
 * returns its default and every setter or clear does nothing. Each write opens its own editor and
 * commits synchronously, so a sequence of writes is not atomic. The typed getters and setters are
 * protected, so only same-package classes such as CCBQRCodeMaker use them.
 */
package com.symetor.qrcodesdk.maker;

import android.content.Context;
import android.content.SharedPreferences;

import com.symetor.qrcodesdk.constant.CCbContants;

/**
 * sharepreference工具类
 */
public class SharedPreferUtil {
    /**
     * Stays null until initSdkData gets a non-null Context, and every method checks this before
     * touching the file.
     */
    private SharedPreferences sharedPreferences = null;

    /**
     * A null context leaves the current field unchanged; calling again with a Context replaces it.
     */
    public void initSdkData(Context context) {
        if (context == null) {
            return;
        }
        sharedPreferences = context.getSharedPreferences(CCbContants.SHARED_NAME, Context.MODE_PRIVATE);
    }

    protected String getPrefString(String key, String defaultVal) {
        if (sharedPreferences == null) {
            return defaultVal;
        }
        return sharedPreferences.getString(key, defaultVal);
    }

    protected void setPrefString(String key, String value) {
        if (sharedPreferences == null) {
            return;
        }
        // commit() writes synchronously and returns a success flag, which is ignored here.
        sharedPreferences.edit().putString(key, value).commit();
    }

    protected void setPreInt(String key, int value) {
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit().putInt(key, value).commit();
    }

    protected int getPreInt(String key, int defaultVal) {
        if (sharedPreferences == null) {
            return defaultVal;
        }
        return sharedPreferences.getInt(key, defaultVal);
    }

    protected void setPreLong(String key, long value) {
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit().putLong(key, value).commit();
    }

    protected long getPreLong(String key, long defaultVal) {
        if (sharedPreferences == null) {
            return defaultVal;
        }
        return sharedPreferences.getLong(key, defaultVal);
    }

    protected void clearByKey(String key) {
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit().remove(key).commit();
    }

    protected void clearAllData() {
        if (sharedPreferences == null) {
            return;
        }
        // clear() removes every key in the file, not only those of a single record.
        sharedPreferences.edit().clear().commit();
    }

    private SharedPreferUtil() {
    }

    private static class SingletonHolder {
        private static final SharedPreferUtil INSTANCE = new SharedPreferUtil();
    }

    /**
     * The lazily created holder instance is shared by every caller, so all of them see the same
     * preferences field.
     */
    public static final SharedPreferUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

}
