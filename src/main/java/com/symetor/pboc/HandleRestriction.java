/*
 * Runs the restriction checks on card data kept in a shared tag map and reports the outcome as a
 * string code. performHandleRestriction calls the version, usage-control, effective-date and
 * expiry-date checks in that order. Each check reads its tags from Tag_Set through PbocUtils. Each
 * failure sets a TVR entry through UpdateOperateResult on the same map. The version and date
 * checks can also store a message under their code in ErrorCodeProjection.
 */
package com.symetor.pboc;

import Utils.PbocUtils;

import Utils.LogHelper.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理限制过程
 * 
 */
public class HandleRestriction {

	/**
	 * Tag map shared with the caller. The constructor replaces this initial empty map with the
	 * caller's map, so the TVR updates made here write into the caller's map.
	 */
	protected Map<String, TagLengthValue> Tag_Set = new HashMap<String, TagLengthValue>();

	protected PBOC pboc = null;

	public HandleRestriction(PBOC pboc, Map<String, TagLengthValue> Tag_Set) {
		this.pboc = pboc;
		this.Tag_Set = Tag_Set;
	}

	/**
	 * 处理限制过程包括应用版本号、应用用途控制、应用生效日期和应用失效日期的检查,
	 * 应用用途控制检查失败时不退出,继续后面的检查
	 * 
	 * @return 错误码
	 * @throws Exception
	 */
	public String performHandleRestriction() throws Exception {
		// Default result when every check passes. Only the usage-control failure overwrites it, so
		// a run that reaches the end returns either "40" or "4002".
		String errorcode = "40";
		// A version mismatch stops at once with 4001, so the later checks and their TVR updates
		// are skipped.
		if (checkAppVersion() != 0) {
			// 更新检查应用版本号结果,
			UpdateOperateResult.updateTVR(Tag_Set, 2, 8);
			return "4001";
		}
		// 应用用途控制
		if (!checkAUC()) {
			// 更新应用用途控制结果,
			UpdateOperateResult.updateTVR(Tag_Set, 2, 5);
			// The usage-control failure is kept but not returned, so the date checks still run. A
			// later date failure returns 4003 or 4004 and hides 4002. For example, if AUC fails
			// and both dates pass, the result is "4002".
			errorcode = "4002";
		}
		// 检查应用生效日期
		if (!checkAppEffectiveDate()) {
			// 更新检查应用生效日期结果
			UpdateOperateResult.updateTVR(Tag_Set, 2, 6);
			return "4003";
		}
		// 检查应用失效日期
		if (!checkAppExpireDate()) {
			// 更新检查应用失效期结果,
			UpdateOperateResult.updateTVR(Tag_Set, 2, 7);
			return "4004";
		}
		return errorcode;
	}

	/**
	 * 检查应用版本号,根据 tag 9F09 (终端版本号)与tag 9F08 (应用版本号)是否相同
	 * 
	 * @return 0 为成功, -1 为失败
	 */
	private int checkAppVersion() {
		int result = 0;
		String terminal_version_number = PbocUtils.getTagValue("9F09",
				Tag_Set);
		String application_version_number = PbocUtils.getTagValue("9F08",
				Tag_Set);
		// A missing tag on either side counts as a mismatch. Both tags must be present and equal
		// as strings, e.g. 9F09 "0020" against 9F08 "0020" passes.
		if (terminal_version_number.equals("")
				|| application_version_number.equals("")
				|| !application_version_number.equals(terminal_version_number)) {
			result = -1;
		} else {
			AppLog.info("处理限制过程=[HandleRestriction,   应用版本号检查成功，终端与卡片应用版本一致！] ");
		}
		ErrorCodeProjection.getecp().setValue(
				"4001",
				"处理限制过程=[HandleRestriction, 应用版本号检查失败！]  检查参数<终端版本号，卡片版本号>=<"
						+ terminal_version_number + ","
						+ application_version_number + ">");
		return result;
	}

	/**
	 * Application UsageControl 应用用途控制检查结果, 1 为支持,检查9F07
	 * 
	 * @throws Exception
	 */
	private boolean checkAUC() throws Exception {
		boolean checkresult = true;
		String AUC_value = PbocUtils.getTagValue("9F07", Tag_Set);
		String transactionType = PbocUtils.getTagValue("9C", Tag_Set);
		String Application_Currency_Code = PbocUtils.getTagValue("5F28",
				Tag_Set);
		String Terminal_Currency_Code = PbocUtils.getTagValue("9F1A",
				Tag_Set);
		
		// This runs before the currency test, so when 9F07 is present, byte 1 bit 1 must be set
		// for every transaction type. An absent 9F07 skips every bit check and the method returns
		// true.
		if (!AUC_value.equals("")
				&& PbocUtils.getBit(AUC_value, 1, 1) != 1) {
			AppLog.info("处理限制过程=[handlefiniteCheck,   应用用途控制检查AUC失败, 非ATM标志位不为1！] ");
			return false;
		}
		// Without 5F28, no currency-based bit is checked and the result stays true.
		if (Application_Currency_Code.equals("")) {
			checkresult = true;
		} else {
			if (!AUC_value.equals("")) {
				// Matching 5F28 and 9F1A select the domestic bit, otherwise the international one.
				// Type 01 uses byte 1 bit 8 or 7, type 00 needs bits 6 and 4 or bits 5 and 3
				// together, and type 20 uses byte 2 bit 8 or 7.
				if (transactionType.equals("01")) {
					if (Application_Currency_Code
							.equals(Terminal_Currency_Code)) {
						if (PbocUtils
								.getBit(AUC_value, 1, 8) == 1) {
							return true;
						} else {
							AppLog.info("处理限制过程=[handlefiniteCheck,   应用用途控制检查AUC失败！,国内现金交易标识位不为1] ");
							return false;
						}

					} else {
						if (PbocUtils
								.getBit(AUC_value, 1, 7) == 1) {
							return true;
						} else {
							AppLog.info("处理限制过程=[handlefiniteCheck,   应用用途控制检查AUC失败！,国际现金交易标识位不为1] ");
							return false;
						}

					}
				} else if (transactionType.equals("00")) {
					if (Application_Currency_Code
							.equals(Terminal_Currency_Code)) {
						if ((PbocUtils.getBit(AUC_value, 1, 6) == 1 && PbocUtils
								.getBit(AUC_value, 1, 4) == 1)) {
							return true;
						} else {
							AppLog.info("处理限制过程=[handlefiniteCheck,   应用用途控制检查AUC失败！,国内消费交易标识位不为1] ");
							return false;
						}
					} else {
						if ((PbocUtils.getBit(AUC_value, 1, 5) == 1 && PbocUtils
								.getBit(AUC_value, 1, 3) == 1)) {
							return true;
						} else {
							AppLog.info("处理限制过程=[handlefiniteCheck,   应用用途控制检查AUC失败！,国际消费交易标识位不为1] ");
							return false;
						}
					}
				} else if (transactionType.equals("20")) {
					if (Application_Currency_Code
							.equals(Terminal_Currency_Code)) {
						if (PbocUtils.getBit(AUC_value, 2, 8) == 1) {
							return true;
						} else {
							AppLog.info("处理限制过程=[handlefiniteCheck,   应用用途控制检查AUC失败！,国内返现交易标识位不为1] ");
							return false;
						}
					} else {
						if (PbocUtils.getBit(AUC_value, 2, 7) == 1) {
							return true;
						} else {
							AppLog.info("处理限制过程=[handlefiniteCheck,   应用用途控制检查AUC失败！,国际返现交易标识位不为1] ");
							return false;
						}
					}
				}
			}
		}
		// Reached when 5F28 or 9F07 is empty, or when 9C is not 01, 00 or 20; such transactions
		// pass.
		return checkresult;
	}

	private boolean checkAppEffectiveDate() throws Exception {
		boolean result = true;
		// 检查应用生效日期
		String Application_Effective = PbocUtils
				.getTagValue("5F25", Tag_Set);
		// An absent 5F25 is treated as no restriction and passes without a date comparison.
		if (Application_Effective.equals("")) {
			result = true;
		} else {
			// Only a compareDate result of 2 fails this check; any other value, including 1,
			// passes.
			int i = PbocUtils.compareDate(Application_Effective);
			if (i == 2) {
				result = false;
				ErrorCodeProjection.getecp().setValue(
						"4003",
						"处理限制过程=[HandleRestriction, 应用生效日期检查失败！]  检查参数<生效日期>=<"
								+ Application_Effective + ">");
				AppLog.info("处理限制过程=[HandleRestriction,  检查应用生效日期， 应用未生效！] ");
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 终端当前日期与卡应用失效日期比较,若终端当前日期超过卡应用失效日期,则检查失败
	 * 
	 * @throws Exception
	 */
	private boolean checkAppExpireDate() throws Exception {
		boolean result = false;
		// 检查应用失效日期
		String Application_Expiration = PbocUtils.getTagValue("5F24",
				Tag_Set);
		if (Application_Expiration.equals("")) {
			result = true;
		} else {
			// Here the failing result is 1, the opposite value from the effective-date check, and
			// an empty 5F24 passes without comparing.
			int i = PbocUtils.compareDate(Application_Expiration);
			if (i == 1) {
				result = false;
				AppLog.info("处理限制过程=[handlefiniteCheck,   检查应用失效日期，卡片已失效！] ");
				ErrorCodeProjection.getecp().setValue(
						"4004",
						"处理限制过程=[HandleRestriction, 应用失效日期检查失败！]  检查参数<失效日期>=<"
								+ Application_Expiration + ">");
			} else {
				result = true;
			}
		}
		return result;
	}
}
