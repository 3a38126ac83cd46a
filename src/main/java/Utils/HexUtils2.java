package Utils;

public class HexUtils2 {

    
    public static String bytesToHexLimited(byte[] bts,int length) {
        byte[] buf = new byte[length * 2];
        byte[] HEX_DIGITS={48,49,50,51,52,53,54,55,56,57,97,98,99,100,101,102};
        for (int i = 0; i < length; i++) {
            buf[2 * i] = HEX_DIGITS[(bts[i] >> 4) & 15];
            buf[2 * i + 1] = HEX_DIGITS[bts[i] & 15];
        }
        return new String(buf).toString();
    }

    /**
     * byte[]字节数组转换为小写的16进制的字符串
     */
    public static String bytesToHex(byte[] byteArray) {
        int length = byteArray.length;
        byte[] buf = new byte[length * 2];
        byte[] HEX_DIGITS={48,49,50,51,52,53,54,55,56,57,97,98,99,100,101,102};
        for (int i = 0; i < length; i++) {
            buf[2 * i] = HEX_DIGITS[(byteArray[i] >> 4) & 15];
            buf[2 * i + 1] = HEX_DIGITS[byteArray[i] & 15];
        }
        return new String(buf).toString();
    }
    
    /**
     * 在16进制的字符串中间加上空格分隔
     */
    public static String formatHexSpaced(String s) {
        String data = "";
        if (!s.contains(" ")) {
            for (int i = 0; i < s.length() / 2; i++) {
                data += s.substring(2 * i, 2 * i + 2) + " ";
            }
            return data.trim();
        } else {
            return s;
        }
    }
    
    public static String bytesToSpacedHex(byte[] b) {
        String s = bytesToHex(b);
        String data = "";
        for (int i = 0; i < s.length() / 2; i++) {
            data += s.substring(2 * i, 2 * i + 2) + " ";
        }
        return data.trim();
    }
    
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = hex.getBytes();
        byte[] bs = new byte[bytes.length / 2];
        byte[] b = new byte[1];
        for (int i = 0; i < bs.length; i++) {
            b[0] = (byte) ((bytes[2 * i]));
            byte b1 = (byte) ((bytes[2 * i + 1]));
            bs[i] = combineNibbles(b[0], b1);
        }
        return bs;
    }

    public static byte combineNibbles(byte n1, byte n2) {
        return (byte) ((byte) (Byte.decode("0x" + new String(new byte[]{n1})) << 4) ^ Byte.decode("0x" + new String(new byte[]{n2})));
    }
    
    /**
     * 字符串转换成十六进制字符串
     */
    public static String stringToHex(String str) {
        return bytesToHex(str.getBytes());
    }

}
