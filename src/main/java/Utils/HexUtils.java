/*
 * Static helpers convert between byte arrays and hexadecimal text. The encoders differ in letter
 * case, trimming, spacing, or how many bytes they cover, and the three decoders differ in how they
 * map digit characters. No state is shared. Among the decoders, only hexStringToBytes pads
 * odd-length input; the others ignore a trailing odd character.
 */
package Utils;

import java.util.Locale;

/**
 * Utility class for various Hex conversions.
 */
public class HexUtils {
	/**
	 * Subtracting 7 from characters above '9' moves 'A'..'F' and 'a'..'f' to values whose low four
	 * bits are 10..15, so only low nibbles are kept. For "1F", '1' (0x31) gives 1 and 'F' (70 - 7
	 * = 0x3F) gives 15, producing 0x1F.
	 */
	public static byte[] parseShiftedHex(String sourceA) {
		byte[] source = sourceA.getBytes();
		byte[] temp = new byte[source.length / 2];
		for (int i = 0; i < temp.length; i++) {
			source[i * 2] = (byte) (source[i * 2] - (source[i * 2] > '9' ? 7 : 0));
			source[i * 2 + 1] = (byte) (source[i * 2 + 1] - (source[i * 2 + 1] > '9' ? 7 : 0));
			temp[i] = (byte) ((((source[i * 2]) << 4) & 0xf0) | (source[i * 2 + 1] & 0xf));
		}
		return temp;
	}
	
	public static String bytesToHexUpper(byte[] bytes) {
		String val = "";
		for (int i = 0; i < bytes.length; i++) {
			// Every byte yields two digits, so (byte)-1 gives "ff", which is then upper-cased with
			// a fixed locale to "FF".
			val += Integer.toHexString((bytes[i] >> 4) & 0xf) + Integer.toHexString(bytes[i] & 0xf);
		}
		return val.toUpperCase(Locale.ENGLISH);
	}	
	
	public static String bytesToHexTrimmed(final byte[] data) {
		final StringBuffer buf = new StringBuffer(data.length * 2);

		for (int i = 0; i < data.length; i++) {
			buf.append(Integer.toHexString((data[i] & 0xF0) >>> 4));
			buf.append(Integer.toHexString(data[i] & 0x0F));
		}
		// Only one leading '0' is dropped: {0x0A, 0x01} gives "a01", while {0x00} gives "0".
		if (buf.toString().substring(0, 1).equalsIgnoreCase("0")) {
			return buf.toString().substring(1);
		} else {
			return buf.toString();
		}
	}

	public static byte[] hexStringToBytes(String source) {
		int length = source.length();
		// Odd-length input is left-padded, so "abc" decodes as "0abc" to {0x0A, 0xBC}.
		if ((length % 2) != 0) {
			source = "0" + source;
			length = source.length();
		}
		byte[] buffer = new byte[length];
		byte[] target;
		if (length >= 2)
			target = new byte[length / 2];
		else
			target = new byte[length];
		byte[] sourceBytes = source.getBytes();

		for (int i = 0; i < (source.length() / 2); i++) {
			byte ucByteOne = 0x00;
			byte ucByteTwo = 0x00;

			if ((sourceBytes[i * 2] >= '0') && (sourceBytes[i * 2] <= '9')) {
				ucByteOne = (byte) (sourceBytes[i * 2] - '0');
			} else if ((sourceBytes[i * 2] >= 'a') && (sourceBytes[i * 2] <= 'z')) {
				ucByteOne = (byte) (sourceBytes[i * 2] - 'a' + 10);
			} else {
				ucByteOne = (byte) (sourceBytes[i * 2] - 'A' + 10);
			}

			if ((sourceBytes[(i * 2) + 1] >= '0') && (sourceBytes[(i * 2) + 1] <= '9')) {
				ucByteTwo = (byte) (sourceBytes[(i * 2) + 1] - '0');
			} else if ((sourceBytes[(i * 2) + 1] >= 'a') && (sourceBytes[(i * 2) + 1] <= 'z')) {
				ucByteTwo = (byte) (sourceBytes[(i * 2) + 1] - 'a' + 10);
			} else {
				ucByteTwo = (byte) (sourceBytes[(i * 2) + 1] - 'A' + 10);
			}

			target[i] = (byte) ((byte) (ucByteOne << 4) + ucByteTwo);
		}
		return target;
	}

    /**
     * Only the first length bytes are encoded, so length must not exceed bts.length; each nibble
     * value 0..15 indexes HEX_DIGITS.
     */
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
        // Text that already contains a space is returned unchanged; otherwise "a1b2" becomes "a1
        // b2" and an odd last character is dropped.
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
        // Each character is decoded as a one-digit hex number, so a non-hex character makes
        // Byte.decode throw NumberFormatException. The high value shifted four bits cannot overlap
        // the low one, so XOR joins them: '4','a' give 0x40 ^ 0x0A = 0x4A.
        return (byte) ((byte) (Byte.decode("0x" + new String(new byte[]{n1})) << 4) ^ Byte.decode("0x" + new String(new byte[]{n2})));
    }
    
    /**
     * 字符串转换成十六进制字符串
     */
    public static String stringToHex(String str) {
        // The bytes come from the platform default charset.
        return bytesToHex(str.getBytes());
    }
}
