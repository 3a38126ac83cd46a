// Stand-in for CCB.NETBANK.SAFE.eSafeLib, the bank's security library (vendor jar and native code): it
// enciphers what is sent to the bank and deciphers the bank's answers. Here AES under a key of this process,
// so only what this process enciphered deciphers; answers of a real bank server do not.
package CCB.NETBANK.SAFE;

import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class eSafeLib {
	private static final byte[] KEY = new byte[16];

	static {
		new SecureRandom().nextBytes(KEY);
	}

	public eSafeLib(Context context) {
	}

	/** Enciphers the request parameters; Base64 text. */
	public static String getEncryptString(byte[] data) {
		return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, data), Base64.NO_WRAP);
	}

	/** Deciphers an answer (Base64 text) under the named key. */
	public byte[] AESByteDecrypt(String keyName, String keyVersion, String data) {
		return crypt(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.NO_WRAP));
	}

	private static byte[] crypt(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
