package com.symetor.pboc;

import Utils.PbocUtils;

import java.util.Map;

/**
 * Sets a bit of the Transaction Status Information ("TSI") or of the Terminal Verification Results ("95").
 * Bytes count from 1, bits from 1 (rightmost) to 8 (leftmost), as in EMV Book 3 Annex C.
 */
public class UpdateOperateResult {

	public static void updateTSI(Map<String, TagLengthValue> tags, int byteIndex, int bitIndex) {
		setBit(tags, "TSI", "0000", byteIndex, bitIndex);
	}

	public static void updateTVR(Map<String, TagLengthValue> tags, int byteIndex, int bitIndex) {
		setBit(tags, "95", "0000000000", byteIndex, bitIndex);
	}

	private static void setBit(Map<String, TagLengthValue> tags, String key, String empty, int byteIndex,
			int bitIndex) {
		String value = PbocUtils.getTagValue(key, tags);
		if (value.length() < empty.length()) {
			value = value + empty.substring(value.length());
		}
		int b = Integer.parseInt(value.substring((byteIndex - 1) * 2, byteIndex * 2), 16) | (1 << (bitIndex - 1));
		String hex = String.format("%02X", b);
		value = value.substring(0, (byteIndex - 1) * 2) + hex + value.substring(byteIndex * 2);
		tags.put(key, new TagLengthValue(String.format("%02X", value.length() / 2), value, "b"));
	}
}
