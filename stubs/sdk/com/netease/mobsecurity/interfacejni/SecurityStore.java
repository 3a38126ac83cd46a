package com.netease.mobsecurity.interfacejni;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for NetEase Yidun's secure store (a vendor AAR with native code, not served). Keeps the
 * values in the app's private preferences file "netease_security_store", unencrypted.
 * Result codes: 0 done, 1 the key already exists (put only), -1 no such key.
 */
public class SecurityStore {
    private final SharedPreferences prefs;

    public SecurityStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("netease_security_store", Context.MODE_PRIVATE);
    }

    public int putString(String key, String value) {
        if (prefs.contains(key)) return 1;
        prefs.edit().putString(key, value).commit();
        return 0;
    }

    public int putByteArray(String key, byte[] value) {
        return putString(key, android.util.Base64.encodeToString(value, android.util.Base64.NO_WRAP));
    }

    public int updateString(String key, String value) {
        prefs.edit().putString(key, value).commit();
        return 0;
    }

    public int updateByteArray(String key, byte[] value) {
        return updateString(key, android.util.Base64.encodeToString(value, android.util.Base64.NO_WRAP));
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public int removeString(String key) {
        if (!prefs.contains(key)) return -1;
        prefs.edit().remove(key).commit();
        return 0;
    }
}
