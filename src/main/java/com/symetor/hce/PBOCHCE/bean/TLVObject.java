package com.symetor.hce.PBOCHCE.bean;

/** One BER-TLV object: tag in hex, its value bytes (none for a DOL entry) and its length. */
public class TLVObject {
	private final String tag;
	private final int length;
	private final byte[] data;

	public TLVObject(String tag, int length, byte[] data) {
		this.tag = tag;
		this.length = length;
		this.data = data;
	}

	public String getTag() {
		return tag;
	}

	public int getLength() {
		return length;
	}

	public byte[] getData() {
		return data;
	}
}
