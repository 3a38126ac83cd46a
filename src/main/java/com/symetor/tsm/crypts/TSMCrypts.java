package com.symetor.tsm.crypts;

import Utils.HexUtils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Protection of the HCE session key and of the certificate the TSM stored. */
public class TSMCrypts {
	/**
	 * Enciphers the session key (hex, its first skLen characters) with the TSM DES key (hex, keyLen
	 * characters) and IV (hex): 3DES CBC. Returns upper-case hex.
	 */
	public static String EncryptSessionKey(String sessionKey, int skLen, String key, int keyLen, String iv)
			throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexUtils.hexStringToBytes(key.substring(0, keyLen)), "DESede"),
				new IvParameterSpec(HexUtils.hexStringToBytes(iv)));
		return HexUtils.bytesToHexUpper(cipher.doFinal(HexUtils.hexStringToBytes(sessionKey.substring(0, skLen))));
	}

	/**
	 * The stored certificate is its Base64 body followed by the SHA-1 of that body (40 hex characters).
	 * Returns the body when the digest matches; throws otherwise.
	 */
	public static String TSMCheckSHA(String stored) throws Exception {
		if (stored == null || stored.length() <= 40) {
			throw new Exception("证书为空");
		}
		String body = stored.substring(0, stored.length() - 40);
		String digest = HexUtils.bytesToHexUpper(MessageDigest.getInstance("SHA-1").digest(body.getBytes("UTF-8")));
		if (!digest.equalsIgnoreCase(stored.substring(stored.length() - 40))) {
			throw new Exception("证书校验失败");
		}
		return body;
	}
}
