package com.symetor.pboc;

import Utils.Constants;
import Utils.PbocUtils;

import java.util.Map;

/**
 * Completion (EMV Book 3, 10.11): after an ARQC, the second GENERATE AC asks for a TC when the issuer
 * approved (8A 00, 10, 11) or, with no host answer, when the default action codes allow it; an AAC otherwise.
 */
public class TransactionEndHandle {
	private final PBOC pboc;
	private final Map<String, TagLengthValue> Tag_Set;

	public TransactionEndHandle(PBOC pboc, Map<String, TagLengthValue> Tag_Set) {
		this.pboc = pboc;
		this.Tag_Set = Tag_Set;
	}

	/** RESULT_SUCCESS when the card ends with a TC, RESULT_FAIL otherwise. */
	public int performTransactionEndHandle(int phase) throws Exception {
		String cid = PbocUtils.getTagValue("9F27", Tag_Set);
		if (cid.length() == 2 && (Integer.parseInt(cid, 16) & 0xC0) != 0x80) {
			// The first GENERATE AC already ended the transaction offline.
			return (Integer.parseInt(cid, 16) & 0xC0) == 0x40 ? Constants.RESULT_SUCCESS : Constants.RESULT_FAIL;
		}
		boolean approve;
		if (phase == Constants.PHASE_INIT) {
			String arc = PbocUtils.getTagValue("8A", Tag_Set);
			approve = arc.equals("3030") || arc.equals("3130") || arc.equals("3131");
		} else {
			String tvr = PbocUtils.getTagValue("95", Tag_Set);
			String iacDefault = PbocUtils.getTagValue("9F0D", Tag_Set);
			approve = PbocUtils.hasCommonBit(tvr, iacDefault.equals("") ? "FFFFFFFFFF" : iacDefault) != 0
					&& PbocUtils.hasCommonBit(tvr, PbocUtils.getTagValue("TAC_DEFAULT", Tag_Set)) != 0;
			// Unable to go online: offline approved (Y3) or declined (Z3).
			Tag_Set.put("8A", new TagLengthValue("02", approve ? "Y3" : "Z3", "an2"));
		}
		Tag_Set.put("P1", new TagLengthValue("01", approve ? "40" : "00", "b"));
		String response = PbocUtils.generateAc(pboc, Tag_Set, Constants.LEVEL_HIGH);
		if (response == null || !response.endsWith("9000")) {
			return Constants.RESULT_FAIL;
		}
		PbocUtils.parseResponseData(Tag_Set, response);
		cid = PbocUtils.getTagValue("9F27", Tag_Set);
		return (Integer.parseInt(cid, 16) & 0xC0) == 0x40 ? Constants.RESULT_SUCCESS : Constants.RESULT_FAIL;
	}
}
