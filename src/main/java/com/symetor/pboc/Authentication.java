package com.symetor.pboc;

import Utils.EmvParamStore;
import Utils.HexUtils;
import Utils.LogHelper.AppLog;
import Utils.PbocUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Offline data authentication certificates (EMV Book 2, 6.3 to 6.5): recovers the issuer public key with
 * the CA public key (level 0), then the ICC public key with the issuer key (level 1), then verifies the
 * card's dynamic signature with the ICC key (level 2).
 */
public class Authentication {
	private final PBOC pboc;
	private final Map<String, TagLengthValue> Tag_Set;

	public Authentication(PBOC pboc, Map<String, TagLengthValue> Tag_Set) {
		this.pboc = pboc;
		this.Tag_Set = Tag_Set;
	}

	/** certLevel 0 issuer certificate, 1 ICC certificate, 2 dynamic signature; mode 2 is DDA. */
	public boolean performAuthentication(int certLevel, int mode) throws Exception {
		AppLog.info("证书处理 level=" + certLevel + " mode=" + mode);
		return certLevel == 0 ? recoverIssuerKey() : certLevel == 1 ? recoverIccKey() : verifyDynamicSignature();
	}

	private boolean recoverIssuerKey() throws Exception {
		String aid = PbocUtils.getTagValue("84", Tag_Set);
		if (aid.length() < 10) {
			aid = PbocUtils.getTagValue("4F", Tag_Set);
		}
		String cert = PbocUtils.getTagValue("90", Tag_Set);
		BigInteger[] ca = aid.length() < 10 ? null
				: EmvParamStore.getCaPublicKey(aid.substring(0, 10), PbocUtils.getTagValue("8F", Tag_Set));
		if (ca == null || cert.equals("")) {
			AppLog.info("无CA公钥或发卡行证书");
			return false;
		}
		String remainder = PbocUtils.getTagValue("92", Tag_Set);
		String exponent = PbocUtils.getTagValue("9F32", Tag_Set);
		String x = recover(cert, ca[0], ca[1], "02", remainder + exponent);
		if (x == null) {
			return false;
		}
		// Issuer identifier (leftmost PAN digits, F padded) and expiry MMYY.
		String issuerId = PbocUtils.stripPadF(x.substring(4, 12));
		String pan = pan();
		if (!pan.startsWith(issuerId) || expired(x.substring(12, 16))) {
			return false;
		}
		int keyLength = Integer.parseInt(x.substring(26, 28), 16);
		String leftmost = x.substring(30, x.length() - 42);
		String modulus = (leftmost + remainder).substring(0, keyLength * 2);
		Tag_Set.put("ISSUER_PK", new TagLengthValue("", modulus, "b"));
		Tag_Set.put("ISSUER_PK_EXP", new TagLengthValue("", exponent, "b"));
		return true;
	}

	private boolean recoverIccKey() throws Exception {
		String modulus = PbocUtils.getTagValue("ISSUER_PK", Tag_Set);
		String cert = PbocUtils.getTagValue("9F46", Tag_Set);
		if (modulus.equals("") || cert.equals("")) {
			return false;
		}
		String remainder = PbocUtils.getTagValue("9F48", Tag_Set);
		String exponent = PbocUtils.getTagValue("9F47", Tag_Set);
		// The static data to be authenticated: the records EmvRecordReader marked, then the 9F4A tags (AIP).
		String staticData = PbocUtils.getTagValue("", Tag_Set);
		if (PbocUtils.getTagValue("9F4A", Tag_Set).equalsIgnoreCase("82")) {
			staticData += PbocUtils.getTagValue("82", Tag_Set);
		}
		String x = recover(cert, new BigInteger(modulus, 16),
				new BigInteger(PbocUtils.getTagValue("ISSUER_PK_EXP", Tag_Set), 16), "04",
				remainder + exponent + staticData);
		if (x == null) {
			return false;
		}
		if (!PbocUtils.stripPadF(x.substring(4, 24)).equals(pan()) || expired(x.substring(24, 28))) {
			return false;
		}
		int keyLength = Integer.parseInt(x.substring(38, 40), 16);
		String leftmost = x.substring(42, x.length() - 42);
		Tag_Set.put("ICC_PK", new TagLengthValue("", (leftmost + remainder).substring(0, keyLength * 2), "b"));
		Tag_Set.put("ICC_PK_EXP", new TagLengthValue("", exponent, "b"));
		return true;
	}

	/** INTERNAL AUTHENTICATE: the signed dynamic data (format 05) is checked over the DDOL data sent. */
	private boolean verifyDynamicSignature() throws Exception {
		String modulus = PbocUtils.getTagValue("ICC_PK", Tag_Set);
		String sdad = modulus.equals("") ? "" : PbocUtils.internalAuthenticate(pboc, Tag_Set);
		if (sdad.equals("")) {
			return false;
		}
		String ddolData = PbocUtils.buildDolData(Tag_Set, PbocUtils.getTagValue("9F49", Tag_Set));
		return recover(sdad, new BigInteger(modulus, 16),
				new BigInteger(PbocUtils.getTagValue("ICC_PK_EXP", Tag_Set), 16), "05", ddolData) != null;
	}

	/** RSA recovery with header 6A, the given format, trailer BC and the SHA-1 hash over the rest. */
	private static String recover(String cert, BigInteger modulus, BigInteger exponent, String format,
			String extra) throws Exception {
		int length = (modulus.bitLength() + 7) / 8;
		String x = new BigInteger(1, HexUtils.hexStringToBytes(cert)).modPow(exponent, modulus).toString(16)
				.toUpperCase();
		while (x.length() < length * 2) {
			x = "0" + x;
		}
		if (!x.startsWith("6A" + format) || !x.endsWith("BC")) {
			return null;
		}
		String hash = x.substring(x.length() - 42, x.length() - 2);
		byte[] digest = MessageDigest.getInstance("SHA-1")
				.digest(HexUtils.hexStringToBytes(x.substring(2, x.length() - 42) + extra));
		return HexUtils.bytesToHexUpper(digest).equals(hash) ? x : null;
	}

	private String pan() {
		String pan = PbocUtils.stripPadF(PbocUtils.getTagValue("5A", Tag_Set));
		return pan.equals("") ? PbocUtils.stripPadD(PbocUtils.getTagValue("57", Tag_Set)) : pan;
	}

	/** MMYY before the current month. */
	private static boolean expired(String mmyy) {
		String today = PbocUtils.getCurrentDate();
		return Integer.parseInt(mmyy.substring(2) + mmyy.substring(0, 2)) < Integer.parseInt(today.substring(0, 4));
	}
}
