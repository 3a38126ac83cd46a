package Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the local database fields: AES/ECB, so equal plain text gives equal cipher text and encrypted
 * columns can still be matched in queries. The key is made once per installation and kept privately.
 */
public class AesCipher {
	private static AesCipher instance;
	private final SecretKeySpec key;

	private AesCipher(byte[] key) {
		this.key = new SecretKeySpec(key, "AES");
	}

	public static synchronized AesCipher getInstance() {
		if (instance == null) {
			SharedPreferences prefs = AppConfig.appContext.getSharedPreferences("ccb_db_key", Context.MODE_PRIVATE);
			String hex = prefs.getString("key", "");
			if (hex.length() != 32) {
				byte[] bytes = new byte[16];
				new SecureRandom().nextBytes(bytes);
				hex = HexUtils.bytesToHexUpper(bytes);
				prefs.edit().putString("key", hex).commit();
			}
			instance = new AesCipher(HexUtils.hexStringToBytes(hex));
		}
		return instance;
	}

	/** Encrypts the text's GBK bytes. */
	public byte[] encryptString(String text) throws InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(Charset.forName("GBK")));
	}

	public byte[] decrypt(byte[] data) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		return cipher(Cipher.DECRYPT_MODE).doFinal(data);
	}

	private Cipher cipher(int mode) throws InvalidKeyException {
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		cipher.init(mode, key);
		return cipher;
	}
}
