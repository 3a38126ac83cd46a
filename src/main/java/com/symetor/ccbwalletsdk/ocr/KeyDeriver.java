package com.symetor.ccbwalletsdk.ocr;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** Fingerprint (SHA-1, hex) of the OCR engine file at a path, for debug logs; "" when it is missing. */
public class KeyDeriver {
	public static String derive(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
