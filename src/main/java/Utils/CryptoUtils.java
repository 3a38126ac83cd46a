/*
 * Byte-level helpers: SHA-1 digests, hex and BCD packing, big-endian int decoding, Base64, and
 * Triple-DES in ECB mode without padding through the BouncyCastle provider. The static block
 * registers that provider before any cipher call. The hex wrappers decode the hex key and data
 * with HexUtils, run the raw cipher method, re-encode the output as uppercase hex, and wrap any
 * checked failure in IllegalStateException.
 */
package Utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CryptoUtils {
    static {
        // Registers BC only when it is absent, so the Cipher.getInstance calls that name "BC" can
        // find it and repeated class loading adds no duplicate.
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());
    }

    public static byte[] sha1(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        sha1.update(data);
        byte bytes[] = sha1.digest();
        return bytes;
    }

    /**
     * Packs each pair of ASCII hex characters into one byte. Codes above '9' are lowered by 7, so
     * 'A' (65) becomes 58, whose low nibble is 10; "1A" gives 0x1A. A trailing odd character is
     * ignored because the length is halved.
     */
    public static byte[] asciiToBcd(String ascii) {
        byte[] ascii_value = ascii.getBytes();
        byte[] value = new byte[ascii_value.length / 2];
        for (int i = 0; i < value.length; i++) {
            ascii_value[2 * i] -= (ascii_value[2 * i] > 57 ? 7 : 0);
            ascii_value[2 * i + 1] -= (ascii_value[2 * i + 1] > 57 ? 7 : 0);
            value[i] = (byte) ((ascii_value[2 * i] << 4) & 240 | ascii_value[2 * i + 1] & 0xf);
        }
        return value;
    }

    private static String HEX_CHARS = "0123456789ABCDEF";

    /**
     * Converts the first len bytes to uppercase hex; the & 0xff stops sign extension, so the byte
     * 0xAB gives "AB" rather than a negative index. A len larger than bytes.length throws.
     */
    public static String bytesToHex(byte[] bytes, int len) {
        StringBuffer sb = new StringBuffer();
        for (int p = 0; p != len; ++p) {
            int byteValue = bytes[p] & 0xff;
            sb.append(HEX_CHARS.charAt(byteValue >> 4));
            sb.append(HEX_CHARS.charAt(byteValue & 0xf));
        }
        return sb.toString();
    }

    public static String bytesToHexAll(byte[] bytes) {
        return bytesToHex(bytes, bytes.length);
    }

    // big-endian
    public static int bytesToInt(byte[] b) {
        // Accumulates the most significant byte first, so {1, 2, 3, 4} gives 0x01020304. With more
        // than four bytes, only the low 32 bits remain after int overflow.
        int s = 0;
        for (int i = 0; i < b.length; i++) {
            s = s * 256 + (b[i] & 0xff);
        }
        return s;
    }

    /**
     * NO_WRAP keeps the encoded text on a single line.
     */
    public static String encodeBase64(final byte[] binaryData) {
        return new String(Base64.encode(binaryData, Base64.NO_WRAP));
    }

    /**
     * Decodes the string's GBK bytes; null is returned only when the GBK charset is unavailable.
     */
    public static byte[] decodeBase64(final String value) {
        try {
            return Base64.decode(value.getBytes("GBK"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A new Cipher is created on every call, so no state is shared between calls. With NoPadding,
     * the caller must supply data whose length is already a multiple of the block size.
     */
    public static byte[] desEdeEncrypt(byte[] data, byte[] key) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, ShortBufferException, IllegalBlockSizeException,
            BadPaddingException, NoSuchProviderException, InvalidAlgorithmParameterException {

        SecretKeySpec spec = new SecretKeySpec(key, "DESede");
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, spec);

        return cipher.doFinal(data);
    }

    /**
     * Mirrors desEdeEncrypt in DECRYPT_MODE; the output has the input's length, and any padding
     * the caller added is still there.
     */
    public static byte[] desEdeDecrypt(byte[] data, byte[] key) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, ShortBufferException, IllegalBlockSizeException,
            BadPaddingException, NoSuchProviderException, InvalidAlgorithmParameterException {

        SecretKeySpec spec = new SecretKeySpec(key, "DESede");
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, spec);

        return cipher.doFinal(data);
    }

    /** 3DES ECB without padding over hex: key of 16 or 24 bytes, data a multiple of 8 bytes. */
    public static String desEdeEncryptHex(String keyHex, String dataHex) {
        // Note the argument order: the key comes first here, while desEdeEncrypt takes the data
        // first.
        try {
            return bytesToHexAll(desEdeEncrypt(HexUtils.hexStringToBytes(dataHex), HexUtils.hexStringToBytes(keyHex)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypt counterpart, with the same key-then-data order and the same IllegalStateException
     * wrapping.
     */
    public static String desEdeDecryptHex(String keyHex, String dataHex) {
        try {
            return bytesToHexAll(desEdeDecrypt(HexUtils.hexStringToBytes(dataHex), HexUtils.hexStringToBytes(keyHex)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
    }
}
