package com.symetor.pboc;

import Utils.Constants;
import Utils.PbocUtils;

import java.util.Map;

/**
 * Terminal action analysis (EMV Book 3, 10.7) and the first GENERATE AC: the TVR against the issuer and
 * terminal action codes chooses AAC (P1 00), ARQC (80) or TC (40).
 */
public class TerminalBehaviourAnalysis {
	private final PBOC pboc;
	private final Map<String, TagLengthValue> Tag_Set;

	public TerminalBehaviourAnalysis(PBOC pboc, Map<String, TagLengthValue> Tag_Set) {
		this.pboc = pboc;
		this.Tag_Set = Tag_Set;
	}

	/** Returns "7000" when the card answered the GENERATE AC, "7001" when it did not. */
	public String performTerminalBehaviourAnalysis() throws Exception {
		String tvr = PbocUtils.getTagValue("95", Tag_Set);
		String p1;
		if (matches(tvr, "9F0E", "0000000000") || matches(tvr, "TAC_DENIAL", "0000000000")) {
			p1 = "00";
		} else if (matches(tvr, "9F0F", "FFFFFFFFFF") || matches(tvr, "TAC_ONLINE", "0000000000")) {
			p1 = "80";
		} else {
			p1 = "40";
		}
		Tag_Set.put("P1", new TagLengthValue("01", p1, "b"));
		String response = PbocUtils.generateAc(pboc, Tag_Set, Constants.LEVEL_LOW);
		if (response == null || !response.endsWith("9000")) {
			ErrorCodeProjection.getecp().setValue("7001",
					"终端行为分析=[GENERATE AC失败] P1=" + p1 + " 响应=" + response);
			return "7001";
		}
		PbocUtils.parseResponseData(Tag_Set, response);
		ErrorCodeProjection.getecp().setValue("7000",
				"终端行为分析=[完成] P1=" + p1 + " CID=" + PbocUtils.getTagValue("9F27", Tag_Set));
		return "7000";
	}

	/** An absent issuer code counts as its EMV default: denial all zeros, online and default all ones. */
	private boolean matches(String tvr, String actionCode, String absent) {
		String code = PbocUtils.getTagValue(actionCode, Tag_Set);
		return PbocUtils.hasCommonBit(tvr, code.equals("") ? absent : code) == 0;
	}
}
