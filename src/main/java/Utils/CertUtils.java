package Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The signing certificate and a signature from the PKI applet of the secure element (CardApduHelper): the
 * certificate file (a PKCS#7 certificate chain, hex) and the applet's signature over the data.
 */
public class CertUtils {
	/** Key reference of the applet's key pair (the one its personalisation generates, P2 01). */
	private static final String KEY_REF = "01";

	/** {cerString, signData}, or null when the applet is missing or refuses. */
	public static HashMap<String, String> getCertCommonName(String dataHex) {
		if (CardApduHelper.selectApplet() != 0) {
			return null;
		}
		String cert = CardApduHelper.readFile();
		if (cert.equals("")) {
			return null;
		}
		Map<String, String> signed = CardApduHelper.signData(dataHex, KEY_REF, (byte) 0);
		if (signed == null || !"0".equals(signed.get("ret"))) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cerString", cert);
		map.put("signData", signed.get("signData"));
		return map;
	}
}
