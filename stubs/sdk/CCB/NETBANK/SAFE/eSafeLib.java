// Stand-in for CCB.NETBANK.SAFE.eSafeLib, the bank's security library (vendor jar and native code): it
// enciphers what is sent to the bank and deciphers the bank's answers. Here AES under the key (hex) of the
// system property eticket.bank.key, which the bank gateway's stand-in (stub.bank.CcbGateway) shares, or else a
// key of this process, so only what this process enciphered deciphers; answers of a real bank server do not.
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

	/** The bank's identifiers of this app (system, MP code, app name, version): not known here, blank. */
	public String getSYS_CODE() {
		return "";
	}

	public String getMP_CODE() {
		return "";
	}

	public String getAPP_NAME() {
		return "";
	}

	public String getVersion() {
		return "";
	}

	/** Enciphers a request text; Base64 text. */
	public String tranEncrypt(String text) {
		return getEncryptString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Deciphers an answer text (Base64). */
	public String tranDecrypt(String data) {
		return new String(AESByteDecrypt("", "", data), java.nio.charset.StandardCharsets.UTF_8);
	}

	private static byte[] crypt(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			String shared = System.getProperty("eticket.bank.key", "");
			byte[] key = shared.length() == 32 ? new java.math.BigInteger("10" + shared, 16).toByteArray() : null;
			cipher.init(mode, key != null ? new SecretKeySpec(key, 1, 16, "AES") : new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
