package Utils;

import java.util.Locale;

/**
 * Utility class for various Hex conversions.
 */
public class HexUtils {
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
			val += Integer.toHexString((bytes[i] >> 4) & 0xf) + Integer.toHexString(bytes[i] & 0xf);
		}
		return val.toUpperCase(Locale.ENGLISH);
	}	
	
	public static String bytesToHexTrimmed(final byte[] data) {
		final StringBuffer buf = new StringBuffer(data.length * 2);

		for (int i = 0; i < data.length; i++) {
			buf.append((byte) ((data[i] & 0xF0) >>> 4));
			buf.append((byte) (data[i] & 0x0F));
		}
		if (buf.toString().substring(0, 1).equalsIgnoreCase("0")) {
			return buf.toString().substring(1);
		} else {
			return buf.toString();
		}
	}

	public static byte[] hexStringToBytes(String source) {
		int length = source.length();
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
}
