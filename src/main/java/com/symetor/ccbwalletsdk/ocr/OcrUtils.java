package com.symetor.ccbwalletsdk.ocr;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class OcrUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** JPEG of the picture, quality lowered until it fits in maxKB kilobytes (or quality reaches 10). */
	public static byte[] compress(Bitmap picture, int maxKB) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		picture.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxKB * 1024 && quality > 10) {
			out.reset();
			quality -= 10;
			picture.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/** "2010.01.01-2030.01.01" gives start and end; a missing part is "". */
	public static String[] splitValidity(String validity) {
		String[] result = { "", "" };
		if (validity == null) {
			return result;
		}
		String[] parts = validity.split("-", 2);
		result[0] = parts[0].trim();
		if (parts.length > 1) {
			result[1] = parts[1].trim();
		}
		return result;
	}
}
