/*
 * Parses the online response into the shared tag map and uses tags 91 and 82 to decide whether
 * issuer authentication should follow.
 */
package com.symetor.pboc;

import Utils.PbocUtils;

import Utils.Constants;

import Utils.LogHelper.AppLog;

import java.util.HashMap;
import java.util.Map;

public class OnLineResponseHandle {

	private PBOC pboc = null;

	protected Map<String, TagLengthValue> Tag_Set = new HashMap<String, TagLengthValue>();

	public OnLineResponseHandle(PBOC pboc, Map<String, TagLengthValue> Tag_Set) {
		this.pboc = pboc;
		this.Tag_Set = Tag_Set;
	}

	/**
	 * 处理联机响应数据,判断是否需要执行发卡行认证
	 * 
	 * @param ardFlag
	 *            区分交易类别
	 * @param CID
	 *            联机响应数据
	 * @return
	 */
	public int performOnlineResponseHandle(int ardFlag, String CID) {
		// In the PHASE_RUN phase nothing is parsed and RESULT_FAIL is returned.
		if (ardFlag == Constants.PHASE_RUN) {
			return Constants.RESULT_FAIL;
		}
		PbocUtils.parseOnlineResponse(Tag_Set, CID);
		String AIP_value = PbocUtils.getTagValue("82", Tag_Set);
		String IssuerAuthenticationData = PbocUtils
				.getTagValue("91", Tag_Set);

		AppLog.info("AIP= " + AIP_value);
		AppLog.info("issuedData= " + IssuerAuthenticationData);

		int fr = Constants.RESULT_FAIL;
		// TYPE_NONE, the value logged as leading to issuer authentication, needs both non-empty
		// tag 91 data and bit 3 of byte 1 of tag 82 set. Every other case gives RESULT_FAIL.
		if (IssuerAuthenticationData.equals("")) {
			fr = Constants.RESULT_FAIL;
			AppLog.info("准备执行结束交易处理");
		} else {
			if (PbocUtils.getBit(AIP_value, 1, 3) == 1) {
				fr = Constants.TYPE_NONE;
				AppLog.info("准备执卡发卡认证");
			} else {
				fr = Constants.RESULT_FAIL;
				AppLog.info("准备执行结束交易处理");
			}
		}
		return fr;
	}

}
