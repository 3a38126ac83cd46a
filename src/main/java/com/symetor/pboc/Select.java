package com.symetor.pboc;

import Utils.LogHelper.AppLog;
import Utils.PbocUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Application selection (EMV Book 1, 12): SELECT by name, the PSE/PPSE directories and the FCI of an
 * application. What the card answers goes into the shared tag map.
 */
public class Select {
	private final PBOC pboc;
	private final Map<String, TagLengthValue> Tag_Set;
	private final List<String> aidList = new ArrayList<String>();

	public Select(PBOC pboc, Map<String, TagLengthValue> Tag_Set) {
		this.pboc = pboc;
		this.Tag_Set = Tag_Set;
	}

	/** Selects the application; returns the card's response, or null when the card refused it. */
	public String performSelect(String aid) throws Exception {
		String response = pboc.RunScript(selectCommand(aid));
		if (response == null || !response.endsWith("9000")) {
			AppLog.info("选择应用失败 AID=" + aid + " 响应=" + response);
			return null;
		}
		// A new application starts with none of the previous application's card data.
		Tag_Set.clear();
		parse(response.substring(0, response.length() - 4), Tag_Set, aidList);
		return response;
	}

	/**
	 * Selects a directory by its name ("1PAY.SYS.DDF01" contact, "2PAY.SYS.DDF01" contactless) and collects
	 * the AIDs it lists; tag 4F then holds the first. Returns "0000", or the card's status word.
	 */
	public String selectByDF(String name) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : name.getBytes("US-ASCII")) {
			hex.append(String.format("%02X", b));
		}
		String response = pboc.RunScript(selectCommand(hex.toString()));
		if (response == null || !response.endsWith("9000")) {
			return response == null || response.length() < 4 ? "6A82" : response.substring(response.length() - 4);
		}
		aidList.clear();
		parse(response.substring(0, response.length() - 4), Tag_Set, aidList);
		String sfi = PbocUtils.getTagValue("88", Tag_Set);
		if (aidList.isEmpty() && sfi.length() == 2) {
			// PSE: the entries are in the records of the directory file.
			int p2 = (Integer.parseInt(sfi, 16) << 3) | 0x04;
			for (int rec = 1; rec <= 0x10; rec++) {
				String record = pboc.RunScript(String.format("00B2%02X%02X00", rec, p2));
				if (record == null || !record.endsWith("9000")) {
					break;
				}
				parse(record.substring(0, record.length() - 4), Tag_Set, aidList);
			}
		}
		if (!aidList.isEmpty()) {
			String first = aidList.get(0);
			Tag_Set.put("4F", new TagLengthValue(String.format("%02X", first.length() / 2), first, "b"));
		}
		return "0000";
	}

	public List<String> getAidList() {
		return aidList;
	}

	private static String selectCommand(String nameHex) {
		return "00A40400" + String.format("%02X", nameHex.length() / 2) + nameHex + "00";
	}

	/**
	 * Walks BER-TLV data: constructed objects are entered, primitive ones stored under their tag. Every AID
	 * (4F) met is added to aids in card order.
	 */
	static void parse(String data, Map<String, TagLengthValue> tags, List<String> aids) {
		int i = 0;
		while (i + 4 <= data.length()) {
			int tagStart = i;
			int first = Integer.parseInt(data.substring(i, i + 2), 16);
			if (first == 0x00 || first == 0xFF) {
				i += 2;
				continue;
			}
			i += 2;
			if ((first & 0x1F) == 0x1F) {
				while ((Integer.parseInt(data.substring(i, i + 2), 16) & 0x80) != 0) {
					i += 2;
				}
				i += 2;
			}
			String tag = data.substring(tagStart, i).toUpperCase();
			int len = Integer.parseInt(data.substring(i, i + 2), 16);
			i += 2;
			String lenHex = String.format("%02X", len);
			if (len > 0x80) {
				int n = len & 0x7F;
				lenHex = data.substring(i, i + n * 2);
				len = Integer.parseInt(lenHex, 16);
				i += n * 2;
			}
			String value = data.substring(i, Math.min(data.length(), i + len * 2));
			i += len * 2;
			if ((first & 0x20) != 0) {
				parse(value, tags, aids);
			} else {
				tags.put(tag, new TagLengthValue(lenHex, value, PbocUtils.getDataType2(tag)));
				if (tag.equals("4F") && aids != null) {
					aids.add(value);
				}
			}
		}
	}
}
