/*
 * Builds a payment QR code string, trying an offline string from the CCBQRCodeMaker SDK first and
 * otherwise an online path that fetches a seed and key over the network. generate asks the maker
 * for an offline code. If that comes back empty, it returns generateOnline's result on the same
 * thread. If the offline generation count has reached 7, it still returns the offline code but
 * runs generateOnline on a new thread and drops the result, which refreshes the stored seed.
 * generateOnline waits on fetchSeed, which makes EticketApiClient's callback synchronous with a
 * CountDownLatch, then builds the online string and stores the seed via saveQRCodeInfo.
 */
package org.velsatia.eticket.utils;

import com.symetor.qrcodesdk.maker.CCBQRCodeMaker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.velsatia.eticket.bean.QRCodeResult;
import org.velsatia.eticket.bean.QRCodeResultDetails;
import org.velsatia.eticket.bean.SMZZ01ReqParams;
import org.velsatia.eticket.bean.SMZZ01RespParams;

/**
 * 二维码生成
 * 
 */
public class QRCodeUtil {
	/**
	 * Mutable holder that the request callback fills and the waiting thread reads after the latch
	 * opens; success starts false, so a wait that ends early reads as a failure.
	 */
	private static class SeedResult {
		// 查询结果
		private boolean success;

		// 错误代码
		private String errorCode;

		// 错误信息
		private String errorMsg;

		// 二维码种子
		private String seed;

		// 密钥
		private String keyHex;

		private String debtFlag;

		private String rcrdNum;

		private String acmOwTamt;

		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public boolean isSuccess() {
			return success;
		}

		public String getErrorCode() {
			return this.errorCode;
		}

		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}

		public String getErrorMsg() {
			return this.errorMsg;
		}

		public void setSeed(String seed) {
			this.seed = seed;
		}

		public String getSeed() {
			return this.seed;
		}

		public void setKeyHex(String keyHex) {
			this.keyHex = keyHex;
		}

		public String getKeyHex() {
			return this.keyHex;
		}

		public String getDebtFlag() {
			return this.debtFlag;
		}

		public String getRcrdNum() {
			return this.rcrdNum;
		}

		public String getAcmOwTamt() {
			return this.acmOwTamt;
		}

	}

	/**
	 * Sends an SMZZ01 request carrying the merchant, POS, branch and customer ids, then blocks the
	 * calling thread until one of the two callbacks counts the latch down.
	 */
	private static SeedResult fetchSeed(String ccbKey, String keySecret,
			String time, String nonce, String signatureType, String signature,
			String merNo, String posId, String branchNo, String cstId) {
		final SeedResult result = new SeedResult();
		final CountDownLatch latch = new CountDownLatch(1);
		SMZZ01ReqParams request = new SMZZ01ReqParams();// 需要发送的数据
		request.setMERCHANTID(merNo);
		request.setPOSID(posId);
		request.setBRANCHID(branchNo);
		request.setTXCODE("SMZZ01");
		request.setCst_ID(cstId);
		final Gson gson = new Gson();
		EticketApiClient.sendRequestVariantL(ccbKey, keySecret, time, nonce,
				signatureType, signature, gson.toJson(request),
				new EticketApiClient.ResultCallback() {

					@Override
					public void onError(String request, String url, Throwable e) {
						LogUtil.debug("TAG", "" + url, e);
						result.setSuccess(false);
						// The callback's first argument becomes the error code, and the message is
						// resolved from that code and the url.
						result.setErrorCode(request);
						result.setErrorMsg(ErrorCodeMapper.resolveMessage(
								request, url));
						latch.countDown();
					}

					@Override
					public void onSuccess(String response) {
						SMZZ01RespParams resp = gson.fromJson(response,
								SMZZ01RespParams.class);
						String errorCode = resp.getERRORCODE();
						// A matching ERRORCODE is normalized to "0000" and the seed and key are
						// copied; any other code is kept and its message resolved.
						if ("000000000000".equals(errorCode)) {
							result.setSuccess(true);
							result.setErrorCode("0000");
							result.setSeed(resp.getSeed());
							result.setKeyHex(resp.getKeyHex());
						} else {
							String errorMsg = resp.getERRORMSG();
							result.setSuccess(false);
							result.setErrorCode(errorCode);
							result.setErrorMsg(ErrorCodeMapper.resolveMessage(
									errorCode, errorMsg));
						}
						// Counting down only after the result is filled lets the latch publish
						// these writes to the thread returning from await.
						latch.countDown();
					}
				});
		try {
			// If interrupted, the wait ends early and whatever the callback has set so far is
			// returned.
			latch.await();
		} catch (InterruptedException e) {
			LogUtil.debug("TAG", "" + e.getMessage(), e);
		}
		return result;
	}

	/**
	 * 在线生成二维码
	 */
	private static QRCodeResult generateOnline(String signatureType,
			String signature, String merNo, String posId, String branchNo,
			String cstId) {
		QRCodeResult qrCodeResult = new QRCodeResult();
		String ccbKey = Constants.ccbKey;
		String keySecret = Constants.keySecret;
		// Timestamp and nonce are made once per online attempt and passed with the signature into
		// the request.
		String time = System.currentTimeMillis() + "";
		String nonce = UUID.randomUUID().toString();
		SeedResult seedResult = null;
		long temp = 0;
		try {
			temp = System.currentTimeMillis();
			// 生码种子
			seedResult = fetchSeed(ccbKey, keySecret, time, nonce,
					signatureType, signature, merNo, posId, branchNo, cstId);
		} finally {
			LogUtil.debug("TAG", "获取生码种子耗时："
					+ (System.currentTimeMillis() - temp));
		}
		// fetchSeed always returns an object; if it throws instead, the finally still logs the
		// elapsed time and the exception propagates.
		if (seedResult.isSuccess()) {
			// For example, seed "abc", key "0F" and cstId "42" give
			// "QR_code_seed=abc&Prikey=0F&UUID=42", so the customer id fills the UUID field.
			String qrCodeSeed = String.format(
					"QR_code_seed=%s&Prikey=%s&UUID=%s", seedResult.getSeed(),
					seedResult.getKeyHex(), cstId);
			temp = System.currentTimeMillis();
			// 在线生成二维码
			String onLineQRCodeStr = "";
			try {
				onLineQRCodeStr = CCBQRCodeMaker.getInstance()
						.getOnLineQRCodeStr(qrCodeSeed);
			} catch (Error e) {
				qrCodeResult.setErrorCode("0004");
				qrCodeResult.setErrorMsg(ErrorCodeMapper.resolveMessage("",
						""));
				qrCodeResult.setDetails(null);
				return qrCodeResult;
			} finally {
				LogUtil.debug("TAG", "在线生成二维码耗时："
						+ (System.currentTimeMillis() - temp));
				LogUtil.debug("TAG", "在线生成二维码：" + onLineQRCodeStr);
			}
			if (onLineQRCodeStr != null && !"".equals(onLineQRCodeStr)) {
				LogUtil.debug("TAG", onLineQRCodeStr + "");
				temp = System.currentTimeMillis();
				try {
					// 保存二维码种子
					if (!CCBQRCodeMaker.getInstance()
							.saveQRCodeInfo(qrCodeSeed)) {
						LogUtil.warn("TAG", "saveQRCodeInfo failure");
					}
				} catch (Error error) {
					LogUtil.error("TAG", error.getMessage() + "", error);
				} finally {

					LogUtil.debug("TAG", "保存二维码种子耗时："
							+ (System.currentTimeMillis() - temp));
				}
				qrCodeResult.setErrorCode("0000");
				QRCodeResultDetails qrCodeResultDetails = new QRCodeResultDetails();
				// Online codes are marked type 1 with a generation count of 0.
				qrCodeResultDetails.setType("1");// 类型:1-在线
				qrCodeResultDetails.setGenerateNum("0");// 生成次数
				qrCodeResultDetails.setQRCodeStr(onLineQRCodeStr);// 二维码字符串
				qrCodeResultDetails.setDebt_flag(seedResult.getDebtFlag());
				qrCodeResultDetails.setRcrd_Num(seedResult.getRcrdNum());
				qrCodeResultDetails.setAcm_Ow_Tamt(seedResult.getAcmOwTamt());
				qrCodeResult.setDetails(qrCodeResultDetails);
			} else {
				// An empty or null online string yields code 0005 with no details.
				qrCodeResult.setErrorCode("0005");
				qrCodeResult.setErrorMsg(ErrorCodeMapper.resolveMessage("",
						""));
				qrCodeResult.setDetails(null);
			}
		} else {
			String errorCode = seedResult.getErrorCode();
			// An empty seed error code maps to 0003 with an empty message; any other code passes
			// through with its resolved message, and details carry the seed's debt fields either
			// way.
			if ("".equals(errorCode)) {
				qrCodeResult.setErrorCode("0003");
				qrCodeResult.setErrorMsg("");
			} else {
				qrCodeResult.setErrorCode(seedResult.getErrorCode());
				qrCodeResult
						.setErrorMsg(ErrorCodeMapper.resolveMessage(
								seedResult.getErrorCode(),
								seedResult.getErrorMsg()));
			}
			QRCodeResultDetails qrCodeResultDetails = new QRCodeResultDetails();
			qrCodeResultDetails.setDebt_flag(seedResult.getDebtFlag());
			qrCodeResultDetails.setRcrd_Num(seedResult.getRcrdNum());
			qrCodeResultDetails.setAcm_Ow_Tamt(seedResult.getAcmOwTamt());
			qrCodeResult.setDetails(qrCodeResultDetails);
		}
		return qrCodeResult;
	}

	/**
	 * Delegates to the SDK's clearCache and returns its result unchanged.
	 */
	public static boolean clearCache() {
		return CCBQRCodeMaker.getInstance().clearCache();
	}

	/**
	 * 生成二维码
	 */
	public static QRCodeResult generate(final String signatureType,
			final String signature, final String merNo, final String posId,
			final String branchNo, final String cstId) {
		QRCodeResult qrCodeResult = new QRCodeResult();
		String outLineQRCodeStr = "";
		long temp = 0;
		try {
			temp = System.currentTimeMillis();
			// 离线生成二维码
			outLineQRCodeStr = CCBQRCodeMaker.getInstance().getOutLineQRCodeStr(
					cstId);
		} catch (Error error) {
			LogUtil.error("TAG", error.getMessage() + "", error);
		} finally {

			LogUtil.debug("TAG", "离线生成二维码耗时："
					+ (System.currentTimeMillis() - temp));
			LogUtil.debug("TAG", "离线生成二维码：" + outLineQRCodeStr);
		}
		// A non-empty offline string is parsed as a JSON object holding GenerateNum and QRCodeStr;
		// parse errors here are not caught.
		if (outLineQRCodeStr != null && !"".equals(outLineQRCodeStr)) {
			JsonObject generateResult = (JsonObject) new JsonParser()
					.parse(outLineQRCodeStr);
			String generateNum = generateResult.get("GenerateNum").getAsString();
			String qRCodeStr = generateResult.get("QRCodeStr").getAsString();
			qrCodeResult.setErrorCode("0000");
			QRCodeResultDetails qrCodeResultDetails = new QRCodeResultDetails();
			qrCodeResultDetails.setType("0");// 类型:0-离线
			qrCodeResultDetails.setGenerateNum(generateNum);// 生成次数
			qrCodeResultDetails.setQRCodeStr(qRCodeStr);// 二维码字符串
			qrCodeResult.setDetails(qrCodeResultDetails);
			try {
				// For example, GenerateNum "7" returns the offline code and also starts a
				// background refresh, while "6" does not; a non-numeric value is logged and the
				// offline code is still returned.
				int generateNumInt = Integer.parseInt(generateNum);
				if (generateNumInt >= 7) {// 生成次数达到7时，在后台在线获取二维码种子并生成二维码
					new Thread(new Runnable() {
						public void run() {
							generateOnline(signatureType, signature, merNo,
									posId, branchNo, cstId);
						}
					}).start();
				}
			} catch (Exception e) {
				LogUtil.error("TAG", e.getMessage() + "", e);
			}

		} else { // 生成失败
			// The fallback runs on the calling thread, so this call waits for the seed request to
			// finish.
			return generateOnline(signatureType, signature, merNo, posId,
					branchNo, cstId);
		}
		return qrCodeResult;
	}

}
