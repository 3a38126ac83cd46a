package com.symetor.hce.PBOCHCE.trade;

import Utils.HexUtils;

import android.content.Context;

import com.symetor.hce.PBOCHCE.bean.TLVObject;
import com.symetor.hce.PBOCHCE.db.HCECardModel;
import com.symetor.hce.PBOCHCE.util.DecodeTLVUtil;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The HCE soft card: answers SELECT and GET PROCESSING OPTIONS (qPBOC) for the card of a payment token from
 * the HCE store. The cryptogram 9F26 is the ISO 9797-1 algorithm 3 MAC, under the card's key, of the terminal
 * data (9F02 9F03 9F1A 95 5F2A 9A 9C 9F37), AIP and ATC.
 */
public class PBOCApp {
	/** Who drives the card ("HCE" for the UnionPay service). */
	public static String tradeType = "";
	/** The terminal wants an online cryptogram (ARQC) rather than an offline one (TC). */
	public static boolean isOnline = false;

	private static final String[] AC_DATA = { "9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37" };

	/** The AID of the token's card, or null when the token is unknown. */
	public byte[] getAIDbyToken(String token, boolean contactless, Context ctx) {
		HCECardModel card = HCECardModel.getCardByToken(ctx, token);
		return card == null ? null : HexUtils.hexStringToBytes(card.AID);
	}

	public byte[] processCommandApdu2(String token, byte[] apdu, boolean contactless, Context ctx) throws Exception {
		HCECardModel card = HCECardModel.getCardByToken(ctx, token);
		String command = HexUtils.bytesToHexUpper(apdu);
		if (card == null) {
			return HexUtils.hexStringToBytes("6A82");
		}
		if (command.startsWith("00A40400")) {
			String name = command.substring(10, 10 + Integer.parseInt(command.substring(8, 10), 16) * 2);
			if (!name.equalsIgnoreCase(card.AID)) {
				return HexUtils.hexStringToBytes("6A82");
			}
			String a5 = tlv("9F38", card.PDOL_9F38);
			String fci = tlv("84", card.AID) + tlv("A5", a5);
			return HexUtils.hexStringToBytes(tlv("6F", fci) + "9000");
		}
		if (command.startsWith("80A8")) {
			String pdolData = command.substring(14, 14 + Integer.parseInt(command.substring(12, 14), 16) * 2);
			List<TLVObject> pdol = DecodeTLVUtil.decodeTLData(HexUtils.hexStringToBytes(card.PDOL_9F38));
			StringBuilder acData = new StringBuilder();
			for (String tag : AC_DATA) {
				int offset = 0;
				for (TLVObject entry : pdol) {
					if (entry.getTag().equalsIgnoreCase(tag)) {
						acData.append(pdolData.substring(offset, offset + entry.getLength() * 2));
					}
					offset += entry.getLength() * 2;
				}
			}
			card.ATC++;
			card.saveAtc(ctx);
			String atc = String.format("%04X", card.ATC);
			String ac = mac(card.ACKEY, acData + card.AIP_82 + atc);
			String body = tlv("82", card.AIP_82) + tlv("9F36", atc) + tlv("57", card.TRACK2_57)
					+ tlv("9F10", card.IAD_9F10) + tlv("9F26", ac) + tlv("5F34", card.PANSEQ_5F34)
					+ tlv("9F27", isOnline ? "80" : "40");
			return HexUtils.hexStringToBytes(tlv("77", body) + "9000");
		}
		return HexUtils.hexStringToBytes("6D00");
	}

	private static String tlv(String tag, String value) {
		int len = value.length() / 2;
		return tag + (len > 0x7F ? "81" : "") + String.format("%02X", len) + value;
	}

	private static String mac(String keyHex, String dataHex) throws Exception {
		StringBuilder sb = new StringBuilder(dataHex).append("80");
		while (sb.length() % 16 != 0) {
			sb.append("00");
		}
		byte[] data = HexUtils.hexStringToBytes(sb.toString());
		byte[] key = HexUtils.hexStringToBytes(keyHex);
		Cipher left = des(Cipher.ENCRYPT_MODE, key, 0);
		byte[] block = new byte[8];
		for (int i = 0; i < data.length; i += 8) {
			for (int j = 0; j < 8; j++) {
				block[j] ^= data[i + j];
			}
			block = left.doFinal(block);
		}
		block = des(Cipher.DECRYPT_MODE, key, 8).doFinal(block);
		return HexUtils.bytesToHexUpper(left.doFinal(block));
	}

	private static Cipher des(int mode, byte[] key, int offset) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, offset, 8, "DES"));
		return cipher;
	}
}
