// Stand-in for the Infosec NetSign library's RadomNumber (random numbers for transactions).
package cn.com.infosec.netsign.crypto.util;

import java.security.SecureRandom;

public class RadomNumber {
	/** 16 random bytes as upper-case hex. */
	public static String getRandom() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
