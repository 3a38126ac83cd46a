package com.symetor.hce.PBOCHCE.util;

import com.symetor.hce.PBOCHCE.bean.TLVObject;

import java.util.ArrayList;
import java.util.List;

/** BER-TLV decoding of byte arrays. */
public class DecodeTLVUtil {

	/** A data object list: tags and lengths only (e.g. a PDOL). */
	public static List<TLVObject> decodeTLData(byte[] dol) {
		return decode(dol, false);
	}

	/** The top-level objects with their values (a trailing 9000 status word reads as an empty object 90). */
	public static List<TLVObject> decodeTLVData(byte[] data) {
		return decode(data, true);
	}

	private static List<TLVObject> decode(byte[] b, boolean withValues) {
		List<TLVObject> list = new ArrayList<TLVObject>();
		int i = 0;
		while (i < b.length) {
			int start = i;
			if ((b[i++] & 0x1F) == 0x1F) {
				while ((b[i++] & 0x80) != 0) {
				}
			}
			StringBuilder tag = new StringBuilder();
			for (int k = start; k < i; k++) {
				tag.append(String.format("%02X", b[k]));
			}
			int len = b[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				for (int k = 0; k < n; k++) {
					len = (len << 8) | (b[i++] & 0xFF);
				}
			}
			byte[] value = null;
			if (withValues) {
				value = new byte[len];
				System.arraycopy(b, i, value, 0, len);
				i += len;
			}
			list.add(new TLVObject(tag.toString(), len, value));
		}
		return list;
	}
}
