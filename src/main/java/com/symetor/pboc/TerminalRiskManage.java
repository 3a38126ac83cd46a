package com.symetor.pboc;

import Utils.LogHelper.AppLog;
import Utils.PbocUtils;

import java.security.SecureRandom;
import java.util.Map;

/**
 * Terminal risk management (EMV Book 3, 10.6): floor limit, random transaction selection, velocity
 * checking and merchant-forced online. Results go into the TVR; the TSI records that it ran.
 */
public class TerminalRiskManage {
	private final PBOC pboc;
	private final Map<String, TagLengthValue> Tag_Set;

	public TerminalRiskManage(PBOC pboc, Map<String, TagLengthValue> Tag_Set) {
		this.pboc = pboc;
		this.Tag_Set = Tag_Set;
	}

	public String performTerminalRiskCheck() throws Exception {
		long amount = parseLong(PbocUtils.getTagValue("9F02", Tag_Set), 10);
		long floorLimit = parseLong(PbocUtils.getTagValue("9F1B", Tag_Set), 16);
		// Floor limit: the amount equals or exceeds it.
		if (amount >= floorLimit) {
			UpdateOperateResult.updateTVR(Tag_Set, 4, 8);
		} else {
			randomSelection(amount, floorLimit);
		}
		velocityCheck();
		if ("01".equals(PbocUtils.getTagValue("MAN_ONLINE", Tag_Set))) {
			UpdateOperateResult.updateTVR(Tag_Set, 4, 4);
		}
		UpdateOperateResult.updateTSI(Tag_Set, 1, 4);
		AppLog.info("终端风险管理完成 TVR=" + PbocUtils.getTagValue("95", Tag_Set));
		return "0000";
	}

	/** Below the threshold the target percentage applies; from it up to the floor limit a biased one. */
	private void randomSelection(long amount, long floorLimit) {
		long target = parseLong(PbocUtils.getTagValue("RANDOM_PERCENT", Tag_Set), 10);
		long maxTarget = parseLong(PbocUtils.getTagValue("BIAS_MAXPERCENT", Tag_Set), 10);
		long threshold = parseLong(PbocUtils.getTagValue("BIAS_RANDOM", Tag_Set), 10);
		long percent = target;
		if (amount >= threshold && floorLimit > threshold) {
			percent = target + (maxTarget - target) * (amount - threshold) / (floorLimit - threshold);
		}
		int draw = new SecureRandom().nextInt(99) + 1;
		if (draw <= percent) {
			UpdateOperateResult.updateTVR(Tag_Set, 4, 5);
		}
	}

	/** Consecutive offline transactions: ATC minus last online ATC against 9F14 and 9F23. */
	private void velocityCheck() {
		String lower = PbocUtils.getTagValue("9F14", Tag_Set);
		String upper = PbocUtils.getTagValue("9F23", Tag_Set);
		if (lower.equals("") || upper.equals("")) {
			return;
		}
		String atc = PbocUtils.getTagValue("9F36", Tag_Set);
		String lastOnline = PbocUtils.getTagValue("9F13", Tag_Set);
		if (atc.equals("") || lastOnline.equals("")) {
			UpdateOperateResult.updateTVR(Tag_Set, 1, 6);
			UpdateOperateResult.updateTVR(Tag_Set, 4, 7);
			UpdateOperateResult.updateTVR(Tag_Set, 4, 6);
			return;
		}
		long offline = parseLong(atc, 16) - parseLong(lastOnline, 16);
		if (offline > parseLong(lower, 16)) {
			UpdateOperateResult.updateTVR(Tag_Set, 4, 7);
		}
		if (offline > parseLong(upper, 16)) {
			UpdateOperateResult.updateTVR(Tag_Set, 4, 6);
		}
		if (parseLong(lastOnline, 16) == 0) {
			UpdateOperateResult.updateTVR(Tag_Set, 2, 4);
		}
	}

	private static long parseLong(String value, int radix) {
		return value.equals("") ? 0 : Long.parseLong(value, radix);
	}
}
