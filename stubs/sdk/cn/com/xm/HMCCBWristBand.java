// Stand-in for the bracelet SDK's HMCCBWristBand (the Bluetooth bank bracelet). The bracelet in range is a
// stub.card.CardImage with its channel key; with none, calls fail as with no bracelet connected.
package cn.com.xm;

import android.content.Context;

import com.symetor.WristBand.CCBWristBandInterface;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stub.card.CardImage;

public class HMCCBWristBand implements CCBWristBandInterface {
	/** The bracelet's secure element; null when no bracelet is connected. */
	public static CardImage card;
	/** The channel key (hex, 16 bytes) the bracelet holds for encrypted APDUs. */
	public static String commKey = "";

	@Override
	public boolean isConnected() {
		return card != null;
	}

	@Override
	public void sendAPDU(Context context, String apdu, boolean encrypted, OnSafeCallback callback) {
		if (card == null) {
			callback.onResult(4097, null);
			return;
		}
		String command = apdu;
		if (encrypted) {
			command = unpad(crypt(Cipher.DECRYPT_MODE, apdu));
			if (command == null) {
				callback.onResult(4104, null);
				return;
			}
		}
		String response = CardImage.bytesToHex(card.transmit(CardImage.hexToBytes(command)));
		callback.onResult(0, encrypted ? crypt(Cipher.ENCRYPT_MODE, pad(response)) : response);
	}

	@Override
	public void disconnect(Context context, WristBandDevice device, OnSafeCallback callback) {
		callback.onResult(0, device.devMac);
	}

	private static String crypt(int mode, String hex) {
		try {
			byte[] key = CardImage.hexToBytes(commKey);
			byte[] k = new byte[24];
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(k, "DESede"));
			return CardImage.bytesToHex(c.doFinal(CardImage.hexToBytes(hex)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String pad(String hex) {
		StringBuilder sb = new StringBuilder(hex).append("80");
		while (sb.length() % 16 != 0) {
			sb.append("00");
		}
		return sb.toString();
	}

	private static String unpad(String hex) {
		int end = hex.length();
		while (end >= 2 && hex.substring(end - 2, end).equals("00")) {
			end -= 2;
		}
		return end >= 2 && hex.substring(end - 2, end).equals("80") ? hex.substring(0, end - 2) : null;
	}
}
