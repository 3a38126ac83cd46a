/*
 * Parses a reply whose outer XML carries a return code and a Base64 POS_PKG field. When the outer
 * code is "0" or "0000" and POS_PKG is present, the payload is decoded and parsed as inner XML,
 * and that inner map is returned whatever its statusCode.
 */
package Utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

public class ResponseParser {

	/**
	 * 解析后台返回的报文，返回码成功时解码POS_PKG并解析其内容
	 * @param response 后台返回的串
	 * @return 解析结果，空串或返回码失败时为null
	 */
	public static HashMap<String, String> parseResponse(String response) {

		HashMap<String, String> retMap = null;

		try {
			// A null response throws here; the catch then returns null.
			if (response.equals("")) {
				return null;
			}

			XmlParser xmlParser = new XmlParser();
			ByteArrayInputStream retStrInput = null;
			retStrInput = new ByteArrayInputStream(response.getBytes());
			retMap = xmlParser.parse(retStrInput);

			if (isSuccess(retMap)) {
				String pkgStr = retMap.get("POS_PKG");
				// Cleared before decoding, so a decode failure returns null rather than the outer
				// map.
				retMap = null;
				byte[] pkg = Base64.decode(pkgStr, Base64.NO_WRAP);

				String ret = new String(pkg);
				LogHelper.AppLog.log(ret);
				retMap = xmlParser.parse(new ByteArrayInputStream(ret
						.getBytes()));
				if (isStatusOk(retMap)) {
					return retMap;

				} else if (retMap.get("statusInfo").equals("ECC01")) {
					return retMap;
				} else {
					return retMap;
				}
			}
			return null;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retMap;
	}

	public static boolean isSuccess(HashMap<String, String> map) {
		if (!map.containsKey("RETURN_CODE")||(!map.get("RETURN_CODE").equals("0")&&!map.get("RETURN_CODE").equals("0000"))) {
			return false;
		}

		if (!map.containsKey("POS_PKG")) {
			return false;
		}
		return true;
	}

	public static boolean isStatusOk(HashMap<String, String> map) {
		if (!map.containsKey("statusCode")
				|| !map.get("statusCode").equals("0000")) {
			return false;
		}
		return true;
	}
}
