/*
 * Sends GET PROCESSING OPTIONS built from the card's PDOL and stores what comes back in the shared
 * tag map for the later kernel steps.
 */
package com.symetor.pboc;

import Utils.PbocUtils;

import java.util.Map;

/** GET PROCESSING OPTIONS (EMV Book 3, 6.5.8): AIP and AFL, or the qPBOC data of format 2. */
public class GPO {
	private final PBOC pboc;
	private final Map<String, TagLengthValue> Tag_Set;

	public GPO(PBOC pboc, Map<String, TagLengthValue> Tag_Set) {
		this.pboc = pboc;
		this.Tag_Set = Tag_Set;
	}

	/** Returns "0000"; a card refusal throws. */
	public String performGPO() throws Exception {
		String pdolData = PbocUtils.buildDolData(Tag_Set, PbocUtils.getTagValue("9F38", Tag_Set));
		// The PDOL data goes into template 83, which becomes the command data of 80A80000 with Le
		// 00.
		String data = "83" + String.format("%02X", pdolData.length() / 2) + pdolData;
		String response = pboc.RunScript("80A80000" + String.format("%02X", data.length() / 2) + data + "00");
		if (response == null || !response.endsWith("9000")) {
			throw new Exception("GPO指令执行错误:" + response);
		}
		String body = response.substring(0, response.length() - 4);
		// Format 1 (tag 80): the offset skips the tag and length, 4 hex chars, or 6 when the
		// length has an 81 prefix; the next 2 bytes are the AIP and the remainder is the AFL. Any
		// other template is parsed as TLV.
		if (body.startsWith("80")) {
			int offset = body.startsWith("8081") ? 6 : 4;
			Tag_Set.put("82", new TagLengthValue("02", body.substring(offset, offset + 4), "b"));
			String afl = body.substring(offset + 4);
			Tag_Set.put("94", new TagLengthValue(String.format("%02X", afl.length() / 2), afl, "b"));
		} else {
			Select.parse(body, Tag_Set, null);
		}
		return "0000";
	}
}
