/*
 * Hashes a string with a `MessageDigest` algorithm, SHA-256 when none is named, and renders the
 * digest as lowercase hex. It returns null if the platform lacks the requested algorithm.
 */
package com.pelrofen.idcardscan.sdk.key;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
	
	public static void runDemo(String[] argv) {		
		String sourceText = "657485sdffdsaf11111111111111111";
		hashText(sourceText, "");
	}

	public static String hashText(String sourceText, String type) {		
		// The text is encoded with the platform default charset, so the same string can hash
		// differently on different charsets.
		byte[] sourceTextBytes = sourceText.getBytes();		
		try {
			MessageDigest md = MessageDigest.getInstance((type==null || type.equals(""))?"SHA-256":type);
			md.update(sourceTextBytes);
			String hashValue = toHexString(md.digest());
			return hashValue;
		} catch (NoSuchAlgorithmException e) {
		}
		return null;		
	}

	public static String toHexString(byte[] bytes) {
		String hash= "";
		for (int i = 0; i<bytes.length; i++) {
			// Masking with 0xFF stops negative bytes from sign-extending (-1 gives "ff"), and
			// single digits get a leading zero (0x0A gives "0a").
			String element = Integer.toHexString(0xFF & bytes[i]);
			if (element.length()==1) {
				hash += "0";
			}
			hash += element;
		}
		return hash;
	}
}
