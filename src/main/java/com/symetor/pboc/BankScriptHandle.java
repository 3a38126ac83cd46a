package com.symetor.pboc;

import Utils.PbocUtils;

import java.util.Map;

/**
 * Issuer script processing (EMV Book 3, 10.10): each issuer script command (86) of the template is sent in
 * order; the Issuer Script Results (9F5B) record the outcome.
 */
public class BankScriptHandle {
	private final PBOC pboc;
	private final Map<String, TagLengthValue> Tag_Set;
	/** "71" before, "72" after the final GENERATE AC. */
	public String currentScriptType = "72";

	public BankScriptHandle(PBOC pboc, Map<String, TagLengthValue> Tag_Set) {
		this.pboc = pboc;
		this.Tag_Set = Tag_Set;
	}

	/** Runs the template's content; returns the script results, or throws on the first failing command. */
	public String performBankScriptHandle(String script) throws Exception {
		UpdateOperateResult.updateTSI(Tag_Set, 1, 3);
		String scriptId = "00000000";
		int seq = 0;
		int i = 0;
		while (i + 4 <= script.length()) {
			boolean twoByteTag = (Integer.parseInt(script.substring(i, i + 2), 16) & 0x1F) == 0x1F;
			String tag = script.substring(i, i + (twoByteTag ? 4 : 2)).toUpperCase();
			i += tag.length();
			int len = Integer.parseInt(script.substring(i, i + 2), 16);
			i += 2;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = Integer.parseInt(script.substring(i, i + n * 2), 16);
				i += n * 2;
			}
			String value = script.substring(i, i + len * 2);
			i += len * 2;
			if (tag.equals("9F18")) {
				scriptId = value;
			} else if (tag.equals("86")) {
				seq++;
				String response = pboc.RunScript(value);
				String sw = response == null || response.length() < 4 ? "6F00" : response.substring(response.length() - 4);
				if (!(sw.startsWith("90") || sw.startsWith("62") || sw.startsWith("63"))) {
					UpdateOperateResult.updateTVR(Tag_Set, 5, "71".equals(currentScriptType) ? 6 : 5);
					store("1" + Integer.toHexString(Math.min(seq, 15)).toUpperCase() + scriptId);
					throw new Exception("发卡行脚本执行失败 第" + seq + "条 SW=" + sw);
				}
			}
		}
		return store("20" + scriptId);
	}

	private String store(String results) {
		Tag_Set.put("9F5B", new TagLengthValue("05", results, "b"));
		return PbocUtils.getTagValue("9F5B", Tag_Set);
	}
}
