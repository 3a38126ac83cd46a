package Utils;

public class ByteUtil2 {
	/** Reads len BCD bytes from off as a decimal number: 01 23 45 gives 12345. */
	public static int bcdToInt(byte[] data, int off, int len) {
		int value = 0;
		for (int i = off; i < off + len; i++) {
			value = value * 100 + ((data[i] >> 4) & 0x0F) * 10 + (data[i] & 0x0F);
		}
		return value;
	}
}
