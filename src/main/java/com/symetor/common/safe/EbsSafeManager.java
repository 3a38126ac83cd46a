package com.symetor.common.safe;

import Utils.AesCipher;
import Utils.HexUtils;

/** Field encryption of the framework's local tables: the local data cipher (AesCipher), as hex text. */
public class EbsSafeManager {

	public static String encryptString(String plain) {
		try {
			return HexUtils.bytesToHexUpper(AesCipher.getInstance().encryptString(plain));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decryptString(String cipherHex) {
		try {
			return new String(AesCipher.getInstance().decrypt(HexUtils.hexStringToBytes(cipherHex)), "GBK");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
