/*
 * Static conversions among byte arrays, hex strings, binary-digit strings, ints and floats, plus
 * SHA-1 hashing and public key compression. Several methods do the same conversion with different
 * edge handling, for example returning "" or null on null input. CCBQRCodeMaker uses
 * hexStringToBytes, int2byteArray, byteMerger and byteToHexString to build its signed payload. The
 * static lookup tables are only read, never written.
 */
package com.symetor.qrcodesdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BinStrUtil {
    /**
     * digits and hexStr are identical uppercase nibble tables: toHex uses the first, while
     * bin2HexStr and hexStr2BinArr use the second.
     */
    private static String digits = "0123456789ABCDEF";
    private static String hexStr = "0123456789ABCDEF";
    /**
     * Index n holds the 4-character binary form of nibble n, used by bytes2BinStr.
     */
    private static String[] binaryArray = {"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"};

    /**
     * int转4字节的byte[]，转哈希时使用
     *
     * @param i
     * @return返回的byte[]长度为4, 大端模式
     */
    public static byte[] int2byteArray(int i) {
        // Shifts by 24, 16, 8 and 0 take the high byte first; for example, 0x12345678 gives
        // {0x12,0x34,0x56,0x78}.
        byte[] result = new byte[4];
        int offset = 24;
        for (int j = 0; j < 4; j++) {
            result[j] = (byte) ((i >> offset) & 0xFF);
            offset -= 8;
        }
        return result;
    }

    /**
     * 字符串转换为Byte数组
     *
     * @param s
     * @return
     */
    public static byte[] getByteArray(String s) {
        // Converts pairs of hex characters taken from the default-charset bytes. Letters are
        // offset from 'A', so "1F" gives 1 and 15, which is 0x1F. An odd trailing character is
        // dropped.
        byte[] bTest = s.getBytes();
        byte buf[] = new byte[bTest.length / 2];
        for (int i = 0; i < buf.length; i++) {
            byte uniteByte = 0;
            if (bTest[i * 2] > '9')
                bTest[i * 2]-=('A' - 10);
            else
                bTest[i * 2]-='0';
            if (bTest[i * 2 + 1] > '9')
                bTest[i * 2 + 1]-=('A' - 10);
            else
                bTest[i * 2 + 1]-='0';
            uniteByte |= (bTest[i * 2] << 4) & 0xf0;
            uniteByte |= bTest[i * 2 + 1] & 0x0f;
            buf[i] = uniteByte;
        }
        return buf;
    }

    /**
     * byte数组转16进制
     *
     * @param bytes
     * @param len
     * @return
     */
    public static String toHex(byte[] bytes, int len) {
        // Encodes the first len bytes high nibble first; for example, 0xAB gives v=171, then 'A'
        // from 171>>4 and 'B' from 171&0xF. A len beyond the array length throws.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i != len; i++) {
            int v = bytes[i] & 0xFF;

            buf.append(digits.charAt(v >> 4));
            buf.append(digits.charAt(v & 0xF));
        }
        return buf.toString();
    }

    /**
     * byte数组转16进制
     *
     * @param bytes
     * @return
     */
    public static String toHex(byte[] bytes) {
        return toHex(bytes, bytes.length);
    }

    /**
     * 获取byte数组的子数组，
     *
     * @param bt
     * @param start 开始字节
     * @param len   子数组长度
     * @return
     */
    public static byte[] subBytes(byte[] bt, int start, int len) {
        // Copies bt[start] through bt[start+len-1]; a range past the end of bt throws
        // ArrayIndexOutOfBoundsException.
        byte[] result = new byte[len];

        for (int i = start; i < start + len; i++) {
            result[i - start] = bt[i];
        }
        return result;
    }

    /**
     * byte数组转整形，用于截取超过4位的长的byte数组
     *
     * @param bt
     * @return
     */
    public static int byteArrayToInt(byte[] bt) {
        // Accumulates big-endian; for example, {0x01,0x02} gives 258. Int arithmetic wraps, so
        // with more than 4 bytes only the last four bytes affect the result.
        int res = 0;

        for (int i = 0; i < bt.length; i++) {
            res = res * 256 + (bt[i] & 0xff);
        }
        return res;
    }

    /**
     * 计算byte数组的SHA1值
     *
     * @param data
     * @return返回byte数组
     * @throws NoSuchAlgorithmException
     */
    public static byte[] getByteHash(byte data[]) throws NoSuchAlgorithmException {
        // The digest is 20 bytes. NoSuchAlgorithmException from getInstance propagates to the
        // caller.
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(data);

        byte[] hashx = md.digest();
        return hashx;
    }

    /**
     * 将正常等级内的16进制字符串，如"1A2B"转化为字节数组格式。
     *
     * @param hexString 输入string
     * @return 转换得到的字节数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null. Uppercasing lets "1a2B" become {0x1A,0x2B}, and an odd
        // trailing character is dropped. Each character is logged as it is converted.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            CcbSdkLogUtil.i(hexChars[pos]+"----" + charToByte(hexChars[pos]));
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 将已经得到的字符转化成对应的字节。
     *
     * @param c
     * @return
     */
    public static byte charToByte(char c) {
        // indexOf gives -1 for any character outside the table, which casts to (byte)-1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 将字节数组转换成16进制的字符串的形式。
     *
     * @param bytes
     * @return
     */
    public static String byteToHexString(byte[] bytes) {
        // Pads single digits and uppercases; for example, {0x0A,(byte)0xFF} gives "0AFF". A null
        // array throws inside the try and "" is returned.
        String res = "";
        try {
            for (int i = 0; i < bytes.length; i++) {
                String s = Integer.toHexString(bytes[i] & 0xFF);
                if (s.length() == 1) {
                    s = '0' + s;
                }
                res += s.toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 字节数组拼接
     *
     * @param array1
     * @param array2
     * @return
     */
    public static byte[] byteMerger(byte[] array1, byte[] array2) {
        // The result is array1's elements followed by array2's; a null argument throws
        // NullPointerException.
        byte[] merger = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, merger, 0, array1.length);
        System.arraycopy(array2, 0, merger, array1.length, array2.length);
        return merger;
    }//end byteMerger

    /**
     * 公钥压缩
     *
     * @param pubkey
     * @return
     */
    public static byte[] compress(byte[] pubkey) {
        // Expects a 64-byte X||Y key. It copies X after a prefix byte that is 0x02 when the last
        // byte of Y is even and 0x03 when it is odd, giving 33 bytes. A key shorter than 64 bytes
        // throws.
        byte[] bpubKey = new byte[33];
        for (int i = 0; i < pubkey.length / 2; i++) {
            bpubKey[i + 1] = pubkey[i];
        }
        int mid = (pubkey[63] & (byte) 0x01) + 0x02;

        bpubKey[0] = new Integer(mid).byteValue();

        return bpubKey;
    }

    /**
     * byte[]转换成2进制字符串
     *
     * @param bytes
     * @return
     */
    public static String bytes2BinStr(byte[] bytes) {
        // Each byte becomes 8 characters, high nibble first; for example, 0xA5 gives "10100101".
        // Null gives "".
        if (bytes == null) {
            return "";
        }
        String binStr = "";
        for (byte element : bytes) {
            int b = element;
            // 高4位和低4位分别转成二进制
            String hexStr = binaryArray[(b & 0xf0) >> 4] + binaryArray[b & 0x0f];
            binStr += hexStr;
        }
        return binStr;
    }//end bytes2BinStr

    /**
     * 字节数组转换成16进制字符串
     *
     * @param bytes
     * @return
     */
    public static String bin2HexStr(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // Produces the same uppercase two-digit form as byteToHexString, but returns "" for
            // null before looping.
            String t = "" + hexStr.charAt((bytes[i] & 0xf0) >> 4) + hexStr.charAt(bytes[i] & 0x0f);
            hex += t;
        }
        return hex;
    }//end bin2HexStr

    /**
     * 将十六进制的字符串转换成字节数组
     * @param str 输入的hex字符串
     * @return 字节数组
     */
    public static byte[] hexStr2BinArr(String str) {
        // Looks digits up in the uppercase-only table, so input is expected in uppercase; an odd
        // trailing character is dropped.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((byte)(hexStr.indexOf(str.charAt(2 * i))<<4) | (byte)hexStr.indexOf(str.charAt(2 * i + 1)));
        }
        return bytes;
    }//end hexStr2BinArr

    /**
     * 将十六进制的字符串转化成二进制字符串
     * @param str 输入的hex字符串
     * @return 二进制字符串
     */
    public static String hexStr2BinStr(String str) {
        byte[] bytes = hexStr2BinArr(str);
        return bytes2BinStr(bytes);
    }//end hexStr2BinStr

    /**
     *
     * 二进制转化成十六进制的字符串
     *
     * @param bin
     *            二进制字符串
     * @return hex 十六进制字符串
     */
    public static String bin2hexString(String bin) {
        // Spaces are removed first. Input whose length is not a multiple of 8 gives "". Each 4
        // digits become one hex digit, so "00011111" gives "1F".
        bin = bin.replace(" ", "");
        String hex = "";
        if (bin != null && !bin.equals("") && bin.length() % 8 == 0) {
            StringBuffer st = new StringBuffer();
            int m = 0, n = 0;
            for (int i = 0; i < bin.length(); i += 4) {
                m = 0;
                for (int j = 0; j < 4; j++) {
                    n = Integer.parseInt(bin.substring(i + j, i + j + 1));
                    m += n << (4 - j - 1);
                }
                st.append(Integer.toHexString(m));
            }
            if (st.length() > 0)
                hex = st.toString().toUpperCase();
        }
        return hex;
    }

    /**
     * 二进制转化成十六进制的字符串
     * @param bin
     * @return
     */
    public static String bin2hexStr(String bin){
        // Groups of 4 are read from the right, and any leftover leading bits form the first digit.
        // "101111" gives F from "1111", then 2 from "10", so "2F". "11110000" takes the second
        // loop and gives "F0".
        String hexstr = "";
        int residual = 0;
        residual = bin.length() % 4;// 从右侧每4位转换，左侧不足4位的部分单独转换
        if (residual != 0) {
            for (int i = bin.length(); (i - 4) >= 0; i -= 4) {
                hexstr = Integer.toHexString(Integer.parseInt(String.valueOf(bin.substring(i - 4, i)), 2)).toUpperCase()
                        + hexstr;
            }
            hexstr = Integer.toHexString(Integer.parseInt(String.valueOf(bin.substring(0, residual)), 2)).toUpperCase()
                    + hexstr;
            return hexstr;
        }
        for (int i = bin.length(); (i - 4) >= -1; i -= 4) {
            hexstr = Integer.toHexString(Integer.parseInt(String.valueOf(bin.substring(i - 4, i)), 2)).toUpperCase()
                    + hexstr;
        }
        return hexstr;
    }

    /**
     * 字节数组转化成十六进制的字符串（美化使用）
     * @param buf
     * @return
     */
    public static final StringBuilder byte2hex(byte[] buf) {
        // Each byte is formatted as "%02X " and trimmed, so no separators remain; for example,
        // {0x01,(byte)0xAB} gives "01AB".
        StringBuilder strbuf = new StringBuilder(buf.length);
        for (int i = 0, len = buf.length; i < len; i++) {
            strbuf.append(String.format("%02X ", buf[i]).trim());
        }
        return strbuf;
    }

    /**
     * 字节数组转化成浮点数
     *
     * @param b
     * @return
     */
    public static float byte2int_Float(byte[] b) {
        float real = 0;
        // Builds the big-endian int bits of the first four bytes; the result comes only from
        // intBitsToFloat, so {0x3F,(byte)0x80,0,0} gives 1.0f.
        int flt = (b[3] & 0xff) | (b[2] & 0xff) << 8 | (b[1] & 0xff) << 16 | (b[0] & 0xff) << 24;
        float sign = ((flt & 0x80000000) != 0) ? -1 : 1;
        float exp = ((flt & 0x7f800000) >> 23) - 127;
        real = Float.intBitsToFloat(flt);
        return real;
    }


    /**
     * String转byte数组
     *
     * @param hexString
     * @return
     * @throws IllegalArgumentException
     */
    public static final byte[] hex2byte(String hexString) throws IllegalArgumentException {
        // An odd length throws IllegalArgumentException, and a non-hex pair throws
        // NumberFormatException.
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException();// 如果不是偶数则抛出异常
        }
        char[] arr = hexString.toCharArray(); // 转换成char数组
        byte[] b = new byte[hexString.length() / 2]; // 保存到byte数组
        for (int i = 0, j = 0, l = hexString.length(); i < l; i++, j++) {
            // Here i advances once to read the second character and again in the loop header, so
            // each pass consumes two characters; "0aFF" gives {0x0A,(byte)0xFF}.
            String swap = "" + arr[i++] + arr[i]; // 取两个字符组成一个字节
            int byteint = Integer.parseInt(swap, 16) & 0xFF;
            b[j] = new Integer(byteint).byteValue();
        }
        return b;
    }

    /**
     * 字符串转换成ASCII码
     *
     * @param str
     * @return
     */
    public static String strToASCII(String str) {
        String strResult = "";
        char[] chars = str.toCharArray(); // 把字符串转换为字符数组
        for (int i = 0; i < chars.length; i++) {
            // Each char becomes even-length uppercase hex; "A1" gives "4131", and a char above
            // 0xFF takes four digits.
            strResult += integerToHexString(chars[i]);
        }
        return strResult;
    }

    /**
     * 整形转16进制数
     *
     * @param integer
     * @return
     */
    public static String integerToHexString(int integer) {
        // Pads odd-length output with a leading zero; for example, 10 gives "0A" and 256 gives
        // "0100".
        String hexString = Integer.toHexString(integer);
        if (hexString.length() % 2 != 0) {
            hexString = "0" + hexString;
        }
        return hexString.toUpperCase();
    }

    /**
     * 16进制字符串转换成byte
     *
     * @param STR
     * @return
     */
    public static byte[] parseHexStr2Byte(String STR) {
        // Empty input returns null, and any parse error also returns null after logging. Lowercase
        // digits parse, and an odd trailing character is dropped.
        if (STR.length() < 1)
            return null;
        byte[] byteArray = null;
        try {
            byteArray = new byte[STR.length() / 2];
            for (int i = 0; i < STR.length() / 2; i++) {
                byteArray[i] = (byte) (Integer.parseInt(STR.substring(2 * i, 2 * i + 1), 16) * 16 + Integer
                        .parseInt(STR.substring(2 * i + 1, 2 * i + 2), 16));
            }
        } catch (Exception e) {
            byteArray = null;
            CcbSdkLogUtil.i("---parseHexStr2Byte Exception---", e.getMessage());
        }
        return byteArray;
    }

    /**
     * 16进制字符串转byte数组
     *
     * @param data
     * @return
     */
    public static byte[] hexStrToByteArr(final String data) {
        // Works on default-charset bytes two at a time. With an odd length, the last two-byte read
        // fails, so null is returned. parseInt of "FF" gives 255, which casts to (byte)-1.
        byte[] bytes = data.getBytes();
        byte[] retn = null;

        try {
            final int count = bytes.length;
            retn = new byte[count / 2];
            for (int b = 0; b < count; b += 2) {
                final String s = new String(bytes, b, 2);
                retn[b / 2] = (byte) Integer.parseInt(s, 16);
            }
        } catch (Exception e) {
            retn = null;
            CcbSdkLogUtil.i("---parseHexStr2Byte Exception---", e.getMessage());
        }

        return retn;
    }

    /**
     * 字节数组转16进制
     *
     * @param bytes
     * @return
     */
    public static String parseByte2HexStr(byte bytes[]) {
        // Produces the same uppercase two-digit output as byteToHexString; a null array is caught
        // and "" is returned.
        StringBuffer sb = new StringBuffer();
        try {
            for (int i = 0; i < bytes.length; i++) {
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                sb.append(hex.toUpperCase());
            }
        } catch (Exception e) {
            CcbSdkLogUtil.i("---parseByte2HexStr Exception---", e.getMessage());
        }
        return sb.toString();
    }

    /**
     * 字符串转字节数组
     *
     * @param str
     * @return
     */
    public static byte[] string2Bytes(String str) {
        byte[] byteArr = null;
        try {
            // Falls back to the platform default charset if UTF-8 encoding throws.
            byteArr = str.getBytes("utf-8");
        } catch (Exception e) {
            byteArr = str.getBytes();
            CcbSdkLogUtil.i("---字符串转字节数组异常---", e.getMessage());
        }
        return byteArr;
    }

    /**
     * 字节数组转字符串
     *
     * @param byteArr
     * @return
     */
    public static String bytes2String(byte[] byteArr) {
        String str = null;
        try {
            // Falls back to the platform default charset if UTF-8 decoding throws.
            str = new String(byteArr, "utf-8");
        } catch (Exception e) {
            str = new String(byteArr);
            CcbSdkLogUtil.i("---字节数组转字符串异常---", e.getMessage());
        }
        return str;
    }

    /**
     * 字符串转二进制
     *
     * @param str
     */
    public static String toBinary(String str) {
        char[] strChar = str.toCharArray();
        String result = "";
        for (int i = 0; i < strChar.length; i++) {
            // Binary digits carry no leading zeros, and a trailing space is kept; "AB" gives
            // "1000001 1000010 ".
            result += Integer.toBinaryString(strChar[i]) + " ";

        }
        return result;
    }
}
