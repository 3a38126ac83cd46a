/*
 * Stateless helpers that the stub platform and merchant call for keys, ciphers, signatures and
 * digests. Any sign type other than "RSA", null included, selects SHA256withRSA. Key generation,
 * encryption, signing and private-key parsing turn any failure into IllegalStateException.
 * aesDecrypt and rsaDecrypt answer null, and verify answers false, on null input or any failure,
 * so callers test the result instead of catching. md5 returns 32 lowercase hex digits.
 */
package stub.qrsdk;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ride-code SDK's crypto as the platform sees it: AES/ECB/PKCS5 keyed by SHA-256(key)[0..16],
 * RSA PKCS#1 sealing, signatures of sign type "RSA" (SHA1withRSA) and "RSA2" (SHA256withRSA); keys
 * and data in Base64 (X.509 public, PKCS#8 private).
 */
final class QrSdkCrypto {
    private QrSdkCrypto() {
    }

    static KeyPair rsaKeyPair(int bits) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    static String publicKey(KeyPair pair) {
        return b64(pair.getPublic().getEncoded());
    }

    static String privateKey(KeyPair pair) {
        return b64(pair.getPrivate().getEncoded());
    }

    private static Cipher aes(int mode, String key) throws Exception {
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"));
        return cipher;
    }

    static String aesEncrypt(String text, String key) {
        try {
            return b64(aes(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text, or null when it does not decrypt. */
    static String aesDecrypt(String b64, String key) {
        if (b64 == null || key == null) return null;
        try {
            return new String(aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens data sealed with the public key of the pair, or null. */
    static String rsaDecrypt(String b64, PrivateKey key) {
        if (b64 == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String algorithm(String signType) {
        return "RSA".equals(signType) ? "SHA1withRSA" : "SHA256withRSA";
    }

    static String sign(String data, PrivateKey key, String signType) {
        try {
            Signature signature = Signature.getInstance(algorithm(signType));
            signature.initSign(key);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return b64(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean verify(String data, String sign, String publicKeyB64, String signType) {
        if (data == null || sign == null || publicKeyB64 == null) return false;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyB64)));
            Signature signature = Signature.getInstance(algorithm(signType));
            signature.initVerify(key);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    static PrivateKey privateKeyOf(String b64) {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }
}
