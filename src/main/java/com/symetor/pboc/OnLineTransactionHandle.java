/*
 * Derives an online processing result code from tags 9F35 and 9F27 and the P1 entry of the shared
 * tag map, after a TSI update.
 */
package com.symetor.pboc;

import Utils.PbocUtils;

import Utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 联机交易处理
 */
public class OnLineTransactionHandle {
	
	private PBOC pboc = null;

	protected Map<String, TagLengthValue> Tag_Set = new HashMap<String, TagLengthValue>();

	public OnLineTransactionHandle(PBOC pboc,
			Map<String, TagLengthValue> Tag_Set) {
		this.pboc = pboc;
		this.Tag_Set = Tag_Set;
	}

	/**
	 * 根据9F35、P1和9F27判断联机处理结果,并更新TSI
	 * 
	 * @return
	 * @throws Exception
	 */
	public int performOnLineTransactionHanle() throws Exception {
		String issuerAuthenticationData = PbocUtils.getTagValue("9F35",
				Tag_Set);
		String p1 = PbocUtils.getTagValue("P1", Tag_Set);
		String output = PbocUtils.getTagValue("9F27", Tag_Set);

		UpdateOperateResult.updateTSI(Tag_Set, 1, 6);

		if (p1.equals("50")) { // 联机授权处理

		} else if (p1.equals("90")) { // 一般联机处理

		}
		// The checks run in order and later matches win. 9F35 "35" with 9F27 "80" gives
		// RESULT_SUCCESS, but if P1 is also "00" the result becomes RESULT_PARTIAL. P1 "80" with
		// 9F27 "40" also gives RESULT_PARTIAL, and anything else stays RESULT_FAIL.
		int fr = Constants.RESULT_FAIL;
		if (issuerAuthenticationData.equals("35")
				&& output.equals("80")) {// 联机授权
			fr = Constants.RESULT_SUCCESS; // 联机授权
		}
		if (p1.equals("00")
				&& (output.equals("40") || output.equals("80"))) {
			fr =Constants. RESULT_PARTIAL;
		} else if (p1.equals("80") && output.equals("40")) {
			fr = Constants.RESULT_PARTIAL;
		}

		return fr;
	}
}
