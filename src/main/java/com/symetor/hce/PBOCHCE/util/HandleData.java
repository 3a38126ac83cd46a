package com.symetor.hce.PBOCHCE.util;

public class HandleData {
	/** A one- or two-byte tag as a signed short: 95 gives -107, 9F66 gives -24730, 5F2A gives 24362. */
	public static short byteToShort(byte[] b) {
		return b.length == 1 ? (short) b[0] : (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}
}
