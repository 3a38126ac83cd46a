/*
 * Turns Base64 key strings into RSA keys and uses them three ways: sealing text with a public key
 * (sign and rsaEncrypt), making and checking signatures, and hashing bytes or an installed
 * package's signing certificate. Keys are parsed anew on each call, so no state is shared between
 * calls. No method throws: failures come back as null, false or an empty string, which callers
 * must check.
 */
package com.torderix.newsdk.qrcode.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with Base64 keys (X.509 public, PKCS#8 private): sealing with a public key, and signatures
 * of sign type "RSA" (SHA1withRSA) and "RSA2" (SHA256withRSA).
 */
public class SignatureUtils {

    private static PublicKey publicKey(String key) throws Exception {
        // Decoding uses Base64.NO_WRAP; a malformed string or malformed key bytes throw, and every
        // caller turns that into null or false.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP)));
    }

    private static PrivateKey privateKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP)));
    }

    /** data sealed with the platform public key (RSA, PKCS#1 padding), Base64. */
    public static String sign(String data, String platformKey) {
        // The result differs from call to call for the same data, because PKCS#1 encryption
        // padding is random.
        return rsaEncrypt(data, platformKey);
    }

    public static String rsaEncrypt(String data, String key) {
        if (data == null || key == null || key.isEmpty()) return null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey(key));
            // PKCS#1 padding takes 11 bytes, so the UTF-8 data must fit in the key size less 11,
            // which is at most 245 bytes for a 2048-bit key; longer data makes doFinal throw and
            // the method returns null.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Hex digest of data with the named algorithm, or null. */
    public static String hash(byte[] data, String algorithm) {
        try {
            return HexUtil.toHexString(MessageDigest.getInstance(algorithm).digest(data));
        } catch (Exception e) {
            return null;
        }
    }

    private static String sign(byte[] data, String key, String algorithm) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(privateKey(key));
            signature.update(data);
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean verify(String data, String sign, String key, String algorithm) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(publicKey(key));
            // The text is checked as its UTF-8 bytes, so output from signRsa or signNonRsa
            // verifies only if it was made over those same bytes.
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            // A bad key, a signature that is not Base64, or a plain mismatch all return false
            // alike, so the caller cannot tell them apart.
            return signature.verify(Base64.decode(sign, Base64.NO_WRAP));
        } catch (Exception e) {
            return false;
        }
    }

    public static String signRsa(byte[] data, String privateKey) {
        return sign(data, privateKey, "SHA1withRSA");
    }

    public static String signNonRsa(byte[] data, String privateKey) {
        return sign(data, privateKey, "SHA256withRSA");
    }

    public static boolean verifyRsa(String data, String sign, String publicKey) {
        return verify(data, sign, publicKey, "SHA1withRSA");
    }

    public static boolean verifyNonRsa(String data, String sign, String publicKey) {
        return verify(data, sign, publicKey, "SHA256withRSA");
    }

    /** Upper-case hex SHA1 of the package's first signing certificate, or "" when it has none. */
    public static String getSha1(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            android.content.pm.Signature[] signatures = info.signatures;
            // An unknown package name makes getPackageInfo throw NameNotFoundException, and the
            // catch returns the same empty string as a package with no signatures.
            if (signatures == null || signatures.length == 0) return "";
            // Only the first certificate counts, so a package signed with several yields the hash
            // of that one alone.
            return HexUtil.toHexString(MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray())).toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }
}
