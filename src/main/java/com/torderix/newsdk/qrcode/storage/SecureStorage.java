/*
 * Wraps one lazily created SecurityStore to put, update, read and remove values. It returns that
 * library's integer codes, plus -2 for bad arguments and -1 for a removal without a store. When a
 * put reports 1, an update with the same value follows, and the update's code is returned instead.
 */
package com.torderix.newsdk.qrcode.storage;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mobsecurity.interfacejni.SecurityStore;

/**
 * 安全存储
 */

public class SecureStorage {
    /**
     * Created on first use with the Context passed at that moment; later calls reuse it whatever
     * Context they pass.
     */
    private static SecurityStore store;

    public static int removeString2(Context context, String key) {
        if(getStore(context) != null) {
            return getStore(context).removeString(key);
        }
        // Reached only when context is null.
        return -1;
    }

    /**
     * 加密存储String数据
     * @param context 上下文
     * @param key 保存信息的key
     * @param value String 或 byte[] 类型的值
     * @return 存储结果码，参数错误时为 -2
     */
    public static int putValue(Context context, String key, Object value) {
        if(null == context||null == getStore(context)||TextUtils.isEmpty(key)||
                null == value) {
            return -2;//参数错误
        } else {
            int var ;
            if(value instanceof String) {

                var = getStore(context).putString(key, value.toString());
                // Example: if putString returns 1, updateString runs with the same value and its
                // code becomes the result; any other put code is returned unchanged.
                return var == 1 ?updateValue(context, key, value):var;
            } else if(value instanceof byte[]) {
                var = getStore(context).putByteArray(key, (byte[]) value);
                return var == 1?updateValue(context, key, value):var;
            } else {
                return -2;
            }
        }
    }

    private static SecurityStore getStore(Context context) {
        if(null==context){
            return null;
        }
        // The assignment inside the condition creates the store once; since new never yields null,
        // a non-null context always gets a store.
        if(null != store || null != (store = new SecurityStore(context))) {
            return store;
        }
        return null;
    }

    /***
     * 更新已存储的值
     * @param context 上下文
     * @param key 保存信息的key
     * @param value String 或 byte[] 类型的值
     * @return 更新结果码，参数错误时为 -2
     */
    public static int updateValue(Context context, String key, Object value) {
        if(context != null && getStore(context)!=null && !TextUtils.isEmpty(key) &&
                null != value) {
            if(value instanceof String) {
                return getStore(context).updateString(key, value.toString());
            } else {
                if(value instanceof byte[]) {
                    return getStore(context).updateByteArray(key, (byte[]) value);
                }



                // Values that are neither String nor byte[] are rejected with -2.
                return -2;
            }
        } else {
            return -2;
        }
    }

    /**
     * 获取解密数据
     * @param context 上下文
     * @param key 保存信息的key
     * @return 解密后的值，参数无效时为 null
     */
    public static String getString4(Context context, String key) {
        if(context != null && !TextUtils.isEmpty(key)&&null!=getStore(context)){

            return getStore(context).getString(key);
        }
        // Null context, empty key or no store all give null.
        return null;
    }

}
