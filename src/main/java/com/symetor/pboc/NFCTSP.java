/*
 * Sends APDUs to an NFC card through one shared IsoDep connection. setTag stores the tag and
 * connects through initDevice. sendApdu(String) converts hex text to bytes and passes them to
 * sendApdu(byte[]), which calls transceive to join chained responses and returns the reply as
 * uppercase hex. The static lastTag and the isConnected flag decide whether initDevice reuses the
 * open link. disconnect closes the link and drops the shared instance.
 */
package com.symetor.pboc;

import Utils.HexUtils;

import android.annotation.SuppressLint;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import Utils.LogHelper.AppLog;

import com.symetor.bean.IDevice;

import java.io.IOException;
import java.util.Arrays;

public class NFCTSP implements IDevice {

	private boolean isConnected = false;
	private IsoDep nfcTag;
	private Tag tag;
	/**
	 * Created lazily by getInstance. disconnect sets it to null, so the next getInstance builds a
	 * fresh object.
	 */
	private static NFCTSP instance;

	private NFCTSP() {
		isConnected = false;
		AppLog.debug("构造函数, isConnected = " + isConnected);
	}

	public static NFCTSP getInstance() {
		if (instance == null) {
			instance = new NFCTSP();
		}
		return instance;
	}

	public IDevice setTag(Tag tag) throws IOException {
		if (tag == null) {
			return null;
		}
		this.tag = tag;
		try {
			if (!initDevice()) {
				throw new IOException();
			}
		} catch (IOException e) {
			AppLog.info("nfc异常" + e.toString());
			throw e;
		}
		return instance;
	}

	@Override
	public String sendApdu(String apdu) throws IOException {

		String rapdu = sendApdu(HexString2Bytes(apdu));
		AppLog.error("请求：" + apdu + "      响应： " + rapdu);
		return rapdu;
	}

	private final static byte CH_STA_MORE = (byte) 0x61;
	private final static byte CH_STA_LE = (byte) 0x6c;
	private final static byte CH_STA_OK = (byte) 0x90;
	private final static byte[] CMD_GETRESPONSE = { (byte) 0, (byte) 0xc0,
			(byte) 0, (byte) 0, (byte) 0x0 };
	public final static short SW_NO_ERROR = (short) 0x9000;
	public final static byte[] ERROR = { 0x6f, 0x00 };

	@SuppressLint("NewApi")
	@Override
	public String sendApdu(byte[] apdu) throws IOException {
		// For commands with CLA 00 and INS 88, the IsoDep timeout is set to 800 ms. nfcTag must
		// already exist for the isConnected call below.
		if (apdu[0] == 0 && apdu[1] == (byte) 0x88) {
			if (nfcTag != null) {
				AppLog.info("超时时间为：  " + nfcTag.getTimeout());
				nfcTag.setTimeout(800);
				AppLog.info("超时时间为：  " + nfcTag.getTimeout());
			}
		}
		if (nfcTag.isConnected()) {
			byte[] result = transceive(apdu);
			// A 6F00 reply triggers one close, reconnect and resend, and the second reply is
			// returned whatever its status.
			if (result[0] == (byte) 0x6f && result[1] == (byte) 0x00) {
				if (nfcTag != null) {
					AppLog.error("出错指令：" + HexUtils.bytesToHex(apdu));
					disconnect();
					initDevice();
					result = transceive(apdu);
				}
			}
			return To_Hex(result, result.length);
		} else {
			throw new IOException("nfcTag 没有connect");
		}
	}

	/**
	 * 发送指令并拼接响应: 6Cxx 时用卡片给出的Le重发, 61xx 时用GET RESPONSE继续取数据
	 */
	private byte[] transceive(byte[] apdu) throws IOException {
		byte[] result = null;
		while (true) {
			byte[] partialResponse = nfcTag.transceive(apdu);
			if (partialResponse == null) {
				return result;
			}
			int statusIndex = partialResponse.length - 2;
			if (statusIndex < 0) {
				result = partialResponse;
				return result;
			}
			// On a 6Cxx reply, the card's length byte replaces the last byte of the command, which
			// on the first pass is the caller's array. The command is then resent without keeping
			// this reply.
			if (partialResponse[statusIndex] == CH_STA_LE) {
				apdu[apdu.length - 1] = partialResponse[statusIndex + 1];
				continue;
			}
			// Each later reply overwrites the two status bytes of what was already collected.
			// Example: with 12 bytes held (10 data + 6110) and an 18-byte reply (16 data + 9000),
			// newLength is 28 and the reply is written from index 10.
			if (result != null) {
				int oldLength = result.length;
				int newLength = oldLength + statusIndex;
				result = Arrays.copyOf(result, newLength);
				int bufferIndex = oldLength - 2;
				for (byte b : partialResponse) {
					result[bufferIndex++] = b;
				}
			} else {
				result = partialResponse;
			}
			// Any status other than 61xx ends the loop and returns the joined data together with
			// the last status.
			if (partialResponse[statusIndex] != CH_STA_MORE) {
				return result;
			}
			// A 61 00 reply leaves the loop, and the final two bytes are then rewritten as 90 00.
			if (partialResponse[statusIndex + 1] == 0) {
				break;
			}
			// Further data is fetched with GET RESPONSE. A fresh copy is used because a 6Cxx reply
			// may change its last byte.
			apdu = CMD_GETRESPONSE.clone();
		}
		result[result.length - 2] = CH_STA_OK;
		result[result.length - 1] = (byte) 0x00;
		return result;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean initDevice() throws IOException {
		// Returns early only when the same tag is still marked connected. lastTag is static, so it
		// survives disconnect clearing the instance.
		if (tag.equals(lastTag) && isConnected) {// 跟上次的电子标签相同且设备已经打开
			return true;
		}
		AppLog.debug("nfc连接");
		if (nfcTag == null) {
			nfcTag = IsoDep.get(tag);
		} else {
			// An existing IsoDep is replaced only when the tag's hash differs from the last
			// connected tag.
			if (tag != null && lastTag != null
					&& tag.hashCode() != lastTag.hashCode()) {
				nfcTag = IsoDep.get(tag);
			}
		}
		if (nfcTag == null) {
			return false;
		}
		// The 1000 ms timeout and lastTag are set only on a fresh connect.
		if (!nfcTag.isConnected()) {
			nfcTag.connect();
			nfcTag.setTimeout(1000);
			lastTag = tag;
		}
		isConnected = true;
		AppLog.debug("nfcTag.isConnected() = " + nfcTag.isConnected());
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void disconnect() throws IOException {
		if (nfcTag != null) {
			nfcTag.close();
			AppLog.debug("nfc关闭");
		}
		instance = null;
		isConnected = false;
	}

	private static Tag lastTag = null;

	/**
	 * 将十六进制的字符串转换为字节数组
	 * 
	 * @param hex
	 * @return
	 */
	private static byte[] HexString2Bytes(String hex) {
		byte[] source = hex.getBytes();
		// Two characters make one byte, so an odd final character is dropped.
		byte[] ret = new byte[source.length / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = uniteBytes(source[i * 2], source[i * 2 + 1]);
		}
		return ret;
	}

	/**
	 * 将两个ASCII字符合成一个字节； 如："EF"--> 0xEF
	 * 
	 * @param src0
	 *            byte
	 * @param src1
	 *            byte
	 * @return byte
	 */
	private static byte uniteBytes(byte src0, byte src1) {
		byte b0 = Byte.decode("0x" + new String(new byte[] { src0 })).byteValue();
		b0 = (byte) (b0 << 4);
		byte b1 = Byte.decode("0x" + new String(new byte[] { src1 })).byteValue();
		// The nibbles do not overlap, so XOR acts as OR: "9A" gives 0x90 ^ 0x0A = 0x9A. A non-hex
		// character makes Byte.decode throw NumberFormatException.
		byte ret = (byte) (b0 ^ b1);
		return ret;
	}

	private String To_Hex(byte[] buf, int len) {
		byte[] out = new byte[len * 2];
		byte[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		for (int i = 0; i < len; i++) {
			// Masking with 0x0F removes sign extension from negative bytes, so 0xC3 gives "C3".
			out[i * 2] = HEX_CHARS[(buf[i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX_CHARS[buf[i] & 0x0F];
		}
		return new String(out).toString();
	}

	@Override
	public String GetATR() {
		return "";
	}

	@Override
	public String GetSEID() {
		return "";
	}

	@Override
	public boolean isConnected() {
		return false;
	}
}
