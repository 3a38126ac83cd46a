/*
 * Enciphers and deciphers UTF-8 text with triple DES in ECB mode with PKCS5 padding. The key is
 * given as hex, and ciphertext is carried as uppercase hex.
 */
package com.unionpay.mobile.android.hce.service;

import Utils.HexUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** What the service and the UnionPay wallet exchange, enciphered with the session key: 3DES ECB, hex. */
public class HceCrypto {

	public static String encrypt(String plain, String sessionKeyHex) throws Exception {
		return HexUtils.bytesToHexUpper(cipher(Cipher.ENCRYPT_MODE, sessionKeyHex).doFinal(plain.getBytes("UTF-8")));
	}

	/**
	 * Expects hex produced by encrypt with the same key, and reads the plain bytes back as UTF-8.
	 */
	public static String decrypt(String cipherHex, String sessionKeyHex) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, sessionKeyHex).doFinal(HexUtils.hexStringToBytes(cipherHex)),
				"UTF-8");
	}

	/**
	 * Builds a fresh Cipher on every call, so concurrent calls share no cipher state.
	 */
	private static Cipher cipher(int mode, String keyHex) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(HexUtils.hexStringToBytes(keyHex), "DESede"));
		return cipher;
	}
}
