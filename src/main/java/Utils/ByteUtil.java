/*
 * Helpers that format money strings to two decimals, convert between hex text and bytes, and
 * decode BCD byte runs into ints.
 */
package Utils;

public class ByteUtil {

    public static String formatAmount(String amount){
        String temp = "";
        // Cases depend on where the '.' sits: '12' becomes '12.00', '12.5' becomes '12.50',
        // '12.34' is unchanged, '12.' becomes '12.00', and '12.345' becomes '12.34', with the
        // extra digits cut rather than rounded.
        int index = amount.indexOf('.');
        if(index == -1){// 没有小数点
            temp = amount + ".00";
        }else if(index == amount.length()-2){ //只有一位小数
            temp = amount + "0";
        } else if(index == amount.length()-3){
            temp = amount;
        } else if(index == amount.length()-1){
            temp = amount + "00";
        } else {
            temp = amount.substring(0, index+3);
        }
        LogHelper.AppLog.log(amount+"     "+temp);
        return temp;
    }



    public static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.length() == 0) {
            return null;
        }
        hexString = hexString.toLowerCase();
        // Two hex characters make one byte, so '1aFF' gives {0x1A, 0xFF}; null or empty input
        // returns null rather than an empty array.
        byte[] byteArray = new byte[hexString.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }

    public static String bytesToHex(byte[] buf, int l) {
        byte[] s = new byte[l * 2];
        int j = 0;
        byte[] digits = new byte[] { '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        for (int i = 0; i < l; i++) {
            // The mask after the shift drops the sign-extension bits, so the byte 0xAB gives 'AB';
            // only the first l bytes of buf are encoded.
            s[j++] = (digits[buf[i] >> 4 & 0x0f]);
            s[j++] = (digits[buf[i] & 0x0f]);
        }

        byte raw[] = s;
        String hash = new String(raw).toString();
        return hash;
    }

    /** Reads len BCD bytes from off as a decimal number: 01 23 45 gives 12345. */
    public static int bcdToInt(byte[] data, int off, int len) {
        int value = 0;
        for (int i = off; i < off + len; i++) {
            // Each byte adds two decimal digits, so the running value shifts by 100: the bytes
            // 0x12, 0x34 give 12, then 1234.
            value = value * 100 + ((data[i] >> 4) & 0x0F) * 10 + (data[i] & 0x0F);
        }
        return value;
    }
}
