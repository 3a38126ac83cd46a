// Stand-in for SmartSDLib, the native library of the SD-card secure element (file MPAY_SSD.SYS on the card).
// The card in the slot is a stub.card.CardImage; with no card every call fails as the library does without
// its SD card.
package com.symetor.pboc;

import stub.card.CardImage;

public class SmartSDLib {
	/** Root of the SD card the library uses. */
	public static String sdRootPath = "/mnt/sdcard";
	/** The card in the slot; null when no SD card is inserted. */
	public static CardImage card;
	private static SmartSDLib instance;
	private boolean connected = false;

	public SmartSDLib() {
	}

	public static synchronized SmartSDLib getInstance() {
		if (instance == null) {
			instance = new SmartSDLib();
		}
		return instance;
	}

	public void LogSwitch(int on) {
	}

	public int SDConnect(int connectMode, int[] len, byte[] data) {
		connected = card != null;
		len[0] = 0;
		return connected ? 0 : -1;
	}

	public int initReader(String port, int[] len, byte[] data) {
		return SDConnect(0, len, data);
	}

	public int reset(int[] len, byte[] data) {
		return connected ? copy(CardImage.hexToBytes(card.atr), len, data) : -1;
	}

	public int getAtr(int[] len, byte[] data) {
		return reset(len, data);
	}

	public int SendAPDUCommand(int apduLen, byte[] apdu, int[] len, byte[] data, int timeoutMs) {
		if (!connected || card == null) {
			return -1;
		}
		byte[] command = new byte[apduLen];
		System.arraycopy(apdu, 0, command, 0, apduLen);
		return copy(card.transmit(command), len, data);
	}

	public int Endtransmission(int[] len, byte[] data) {
		connected = false;
		len[0] = 0;
		return 0;
	}

	public int INFO(int[] len, byte[] data) {
		return card == null ? -1 : copy(CardImage.hexToBytes(card.seid), len, data);
	}

	public String getSN() {
		return card == null ? "" : card.serial;
	}

	public String getPosNo() {
		return getSN();
	}

	private static int copy(byte[] from, int[] len, byte[] data) {
		System.arraycopy(from, 0, data, 0, from.length);
		len[0] = from.length;
		return 0;
	}
}
