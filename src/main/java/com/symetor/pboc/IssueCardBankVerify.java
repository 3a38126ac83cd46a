/*
 * Performs issuer authentication by sending tag 91 data to the card, then turns the outcome into
 * TVR/TSI updates, an error-code entry and an int return code.
 */
package com.symetor.pboc;

import Utils.PbocUtils;

import Utils.Constants;

import Utils.LogHelper.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 发卡行认证,卡片返回9000为成功
 * 
 */
public class IssueCardBankVerify {

	private PBOC pboc = null;

	protected Map<String, TagLengthValue> Tag_Set = new HashMap<String, TagLengthValue>();

	public IssueCardBankVerify(PBOC pboc, Map<String, TagLengthValue> Tag_Set) {
		this.pboc = pboc;
		this.Tag_Set = Tag_Set;
	}

	/**
	 * 发卡行认证，更新TVR,TSI
	 * 
	 * @throws Exception
	 */
	public int performIssueCardBankVerify() throws Exception {
		// 更新TSI
		UpdateOperateResult.updateTSI(Tag_Set, 1, 5);
		// The TSI is updated before the command is sent, so it is set even when authentication
		// fails. Failure also records code 8001 and returns Constants.TYPE_MAGNETIC; success
		// returns Constants.TYPE_CONTACTLESS.
		if (!externalAuthenticate()) {// 外部认证不成功
			// 更新TVR
			UpdateOperateResult.updateTVR(Tag_Set, 5, 7);
			ErrorCodeProjection.getecp().setValue("8001", "发卡行认证失败");
			return Constants.TYPE_MAGNETIC;
		}
		return Constants.TYPE_CONTACTLESS;
	}

	/**
	 * Sends the command '00' 82 00 00 Lc with the Issuer Authentication Data
	 * from tag '91'; succeeds when the card returns 9000.
	 */
	private boolean externalAuthenticate() {
		boolean authResult = false;
		// Tag '91' - Issuer Authentication Data
		String authCmd = "00";
		authCmd += "82";
		authCmd += "0000";
		String IssuerAuthenticateData = PbocUtils.getTagLength("91", Tag_Set);
		String DATA = PbocUtils.getTagValue("91", Tag_Set);
		// The command is built as one hex string. For example, a length string of "0A" and ten
		// data bytes give "008200000A" followed by twenty hex digits.
		authCmd += IssuerAuthenticateData + DATA;
		AppLog.info("发卡行认证 ，   externalAuthenticate请求=[" + authCmd + "]");
		try {
			// Exceptions from RunScript are only logged, which leaves the result false.
			authResult = pboc.RunScript(authCmd).endsWith("9000");
			AppLog.info("发卡行认证 ，   externalAuthenticate响应=[" + authResult + "]");
		} catch (Exception e) {
			AppLog.info(e.toString());
		}
		return authResult;
	}
}
