/*
 * Converts between byte arrays and uppercase two-digit hex strings, and creates random 16-byte
 * keys whose bytes all lie in 0..127; the three methods are independent and share no state.
 */
package org.velsatia.eticket.utilities;

import java.security.SecureRandom;

public class HexUtil {

    /**
     * 根据byte[]生成16进制字符串
     */
    public static String bytesToHexString(byte[] bt) {
        StringBuffer sbf = new StringBuffer(bt.length);
        String temp = null;

        for (int i = 0; i < bt.length; i++) {
            // Masking with 0xFF maps a signed byte to 0..255, e.g. -1 becomes 255, written "FF";
            // values below 16 get a leading 0, so 10 becomes "0A".
            temp = Integer.toHexString(0xFF & bt[i]);

            if (temp.length() < 2) {
                sbf.append(0);
            }

            sbf.append(temp.toUpperCase());
        }

        return sbf.toString();
    }

    /**
     * 生成密钥
     */
    public static byte[] generateSeedKey() {
        SecureRandom randomKey = new SecureRandom();
        byte[] seedKey = new byte[16];

        randomKey.nextBytes(seedKey);

        // 保证所有字节均为非负数
        for (int i = 0; i < seedKey.length; i++) {
            // For example 0xC3 & 0x7F gives 0x43.
            seedKey[i] &= 0x7F;
        }
        return seedKey;

    }

    /**
     * 根据16进制字符串生成byte[]
     */
    public static byte[] hexStringToByte(String hex) {
        // Odd-length input drops its last character; each pair is read high nibble then low, e.g.
        // "3F" gives 3<<4 | 15 = 63.
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        char[] temp = hex.toCharArray();

        for (int i = 0; i < len; i++) {
            result[i] = (byte) (( (byte) "0123456789ABCDEF".indexOf(temp[i * 2]) << 4)
                    | ((byte) "0123456789ABCDEF".indexOf(temp[i * 2 + 1])));
        }
        return result;
    }

}
