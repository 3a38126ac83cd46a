/*
 * Singleton channel to the bracelet: sendApdu optionally enciphers the hex APDU after checking the
 * channel key against its check value, hands it to the bracelet interface and blocks under
 * blueLock for its callback, then deciphers and unpads the reply. The device and context must be
 * set before any send, and the key and check value before encryption is turned on.
 */
package com.symetor.pboc;

import Utils.CryptoUtils;
import Utils.HexUtils;
import Utils.LogHelper.AppLog;

import android.content.Context;

import com.symetor.WristBand.CCBWristBandInterface;
import com.symetor.bean.IDevice;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The bracelet transport. With the encrypt flag set, commands and responses travel enciphered with the
 * channel key (3DES ECB, ISO 9797-1 method 2 padding); the key must match its check value first.
 */
public class BlueToothTSP implements IDevice {
	/** Serialises every exchange with the bracelet. */
	public static final Object blueLock = new Object();
	private static final long TIMEOUT_SECONDS = 30;
	private static BlueToothTSP instance;

	private CCBWristBandInterface blueToothDev;
	private Context context;
	private boolean encryptFlag = false;
	private String localkey = "";
	private String checksum = "";

	private BlueToothTSP() {
	}

	public static synchronized BlueToothTSP getInstance() {
		if (instance == null) {
			instance = new BlueToothTSP();
		}
		return instance;
	}

	public void setBlueToothDev(CCBWristBandInterface dev) {
		this.blueToothDev = dev;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setEncryptFlag(boolean encryptFlag) {
		this.encryptFlag = encryptFlag;
	}

	public void setLocalkey(String localkey) {
		this.localkey = localkey;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	@Override
	public String sendApdu(byte[] apdu) throws Exception {
		return sendApdu(HexUtils.bytesToHexUpper(apdu));
	}

	@Override
	public String sendApdu(String apdu) throws Exception {
		// A local copy of the flag keeps enciphering the request and deciphering the reply
		// consistent even if disconnect clears the flag during the exchange.
		boolean encrypted = encryptFlag;
		String payload = apdu;
		if (encrypted) {
			// The check value is the 3DES encryption of a zero block under localkey, cut to the
			// length of checksum; an empty checksum is always refused.
			String kcv = CryptoUtils.desEdeEncryptHex(localkey, "0000000000000000").substring(0, checksum.length());
			if (checksum.length() == 0 || !kcv.equalsIgnoreCase(checksum)) {
				throw new Exception("通信密钥校验值错误");
			}
			payload = CryptoUtils.desEdeEncryptHex(localkey, pad(apdu));
		}
		final String[] result = new String[1];
		synchronized (blueLock) {
			// A fresh latch per exchange; the callback stores the reply only for errorCode 0, so
			// any device error leaves result[0] null and the method returns null.
			final CountDownLatch latch = new CountDownLatch(1);
			blueToothDev.sendAPDU(context, payload, encrypted, new CCBWristBandInterface.OnSafeCallback() {
				@Override
				public void onResult(int errorCode, Object response) {
					AppLog.debug("手环APDU errorCode=" + errorCode);
					if (errorCode == 0) {
						result[0] = (String) response;
					}
					latch.countDown();
				}
			});
			// The wait runs while blueLock is held, so other exchanges queue for up to 30 seconds
			// behind this one before it throws.
			if (!latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				throw new Exception("手环响应超时");
			}
		}
		if (result[0] == null) {
			return null;
		}
		String response = encrypted ? unpad(CryptoUtils.desEdeDecryptHex(localkey, result[0])) : result[0];
		AppLog.error("请求：" + apdu + "      响应： " + response);
		return response.toUpperCase();
	}

	/**
	 * Appends 80 and then 00 bytes up to a multiple of 8 bytes, e.g. "00A4" becomes
	 * "00A4800000000000".
	 */
	private static String pad(String hex) {
		StringBuilder sb = new StringBuilder(hex).append("80");
		while (sb.length() % 16 != 0) {
			sb.append("00");
		}
		return sb.toString();
	}

	/**
	 * Strips trailing 00 bytes and then requires the 80 marker; a reply without it is treated as a
	 * decryption failure and throws.
	 */
	private static String unpad(String hex) throws Exception {
		int end = hex.length();
		while (end >= 2 && hex.substring(end - 2, end).equals("00")) {
			end -= 2;
		}
		if (end < 2 || !hex.substring(end - 2, end).equalsIgnoreCase("80")) {
			throw new Exception("手环响应解密失败");
		}
		return hex.substring(0, end - 2);
	}

	@Override
	public boolean initDevice() {
		return blueToothDev != null && blueToothDev.isConnected();
	}

	@Override
	public void disconnect() {
		// Only switches encryption off; the bracelet connection itself is left as it is.
		encryptFlag = false;
	}

	@Override
	public boolean isConnected() {
		return blueToothDev != null && blueToothDev.isConnected();
	}

	@Override
	public String GetATR() {
		return "";
	}

	@Override
	public String GetSEID() {
		return "";
	}
}
