package com.symetor.pboc;

/**
 * One kernel data element: its length (hex byte count, "" when unknown), its value (hex, or text for "an"
 * types) and its EMV format ("n12", "b", "an2", "var|cn|0-19"...).
 */
public class TagLengthValue {
	private String length;
	private String value;
	private String dataType;

	public TagLengthValue(String length, String value, String dataType) {
		this.length = length;
		this.value = value;
		this.dataType = dataType;
	}

	public String getLength() {
		return length;
	}

	public String getValue() {
		return value;
	}

	public String getDataType() {
		return dataType;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
