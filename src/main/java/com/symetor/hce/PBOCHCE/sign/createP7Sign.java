package com.symetor.hce.PBOCHCE.sign;

import Utils.LogHelper.AppLog;
import Utils.SignatureUtil;

import android.content.Context;

/** PKCS#7 signature of a request with the secure element's certificate and key (SignatureUtil). */
public class createP7Sign {
	/** Base64 PKCS#7, or "" when the secure element cannot sign. */
	public static String P7Sign(Context context, String data) {
		try {
			String signature = SignatureUtil.signPayload(data);
			return signature == null ? "" : signature;
		} catch (Exception e) {
			AppLog.error("P7签名失败 " + e);
			return "";
		}
	}
}
