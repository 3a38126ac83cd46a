package com.torderix.newsdk.qrcode.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class SignatureUtils2 {
    /** Upper-case hex SHA1 of the package's first signing certificate, or "" when it has none. */
    public static String getSha1(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) return "";
            return HexUtil.toHexString(MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray())).toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }
}
