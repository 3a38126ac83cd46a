/*
 * Builds and parses the hex-string commands and replies of an EMV/PBOC card transaction, two hex
 * characters per byte. generateAc and internalAuthenticate read a data object list from a tag map
 * and fill each listed entry through buildDolData and formatTagValue. They then send the command
 * through PBOC.RunScript, and the parse methods write the card or host reply back into a map. That
 * Map<String, TagLengthValue> is changed in place, so the list tags (8C, 8D, 9F49), "P1" and the
 * listed data must be loaded before a command is built. getBit and hexToBinary do the bit work on
 * tag and length bytes, and the date, time and amount helpers produce the fixed-width digit
 * strings such lists expect.
 */
package Utils;

import com.symetor.pboc.PBOC;
import com.symetor.pboc.TagLengthValue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Stateless static helpers; lengthHex is the only instance member.
 */
public class PbocUtils {
	/**
	 * 取数据中某一 byte 中的某一 bit
	 * 
	 * 
	 * @param data
	 *            数据
	 * @param byteIndex
	 *            byte序号(从1开始)
	 * @param bitIndex
	 *            bit序号(从1开始，从右至左，最左为8)
	 * @return bit值( = 0 OR 1 ); if data length < byte-index, return -1;
	 */
	public static int getBit(String data, int byteIndex, int bitIndex) {
		// Null or empty data returns -1, the same value as a byte index past the end, so callers
		// testing for 0 or 1 treat both as neither.
		if (data == null || data.equals(""))
			return -1;
		int total_length = data.length();

		// Byte n occupies hex characters 2n-2 to 2n; for "9F27" and byteIndex 2 the pair "27" is
		// read, and data shorter than that returns -1.
		if (total_length >= (byteIndex * 2)) {
			String str_byte_bits = data.substring((byteIndex - 1) * 2,
					byteIndex * 2);
			int bitValue = -1;
			// Each case masks one bit and shifts it down to 0 or 1: "9F" with bitIndex 8 gives
			// 0x9F & 0x80 = 0x80, shifted right by 7 to 1. A bitIndex outside 1-8 matches no case
			// and leaves -1.
			switch (bitIndex) {
			case 1:
				bitValue = (Integer.valueOf(str_byte_bits, 16).intValue() & 0X01);// 1
				// &
				// 0B00000001
				break;
			case 2:
				bitValue = (Integer.valueOf(str_byte_bits, 16).intValue() & 0X02) >> 1;
				break;
			case 3:
				bitValue = (Integer.valueOf(str_byte_bits, 16).intValue() & 0X04) >> 2;

				break;
			case 4:
				bitValue = (Integer.valueOf(str_byte_bits, 16).intValue() & 0X08) >> 3;
				break;
			case 5:
				bitValue = (Integer.valueOf(str_byte_bits, 16).intValue() & 0X10) >> 4;
				break;
			case 6:
				bitValue = (Integer.valueOf(str_byte_bits, 16).intValue() & 0X20) >> 5;
				break;
			case 7:
				bitValue = (Integer.valueOf(str_byte_bits, 16).intValue() & 0X40) >> 6;
				break;
			case 8:
				bitValue = (Integer.valueOf(str_byte_bits, 16).intValue() & 0X80) >> 7;
				break;
			}

			return bitValue;
		} else {
			return -1;
		}
	}

	/**
	 * Sends GENERATE AC built from CDOL1 (8C) or CDOL2 (8D), chosen by cryptogramType, and returns
	 * the raw card reply; P1 is read from the map under the key "P1".
	 */
	public static String generateAc(PBOC emvpboc,
			Map<String, TagLengthValue> childTags, Integer cryptogramType)
			throws Exception {
		String dolData = "";
		String CDOL = "";

		String p1 = getTagValue("P1", childTags);

		// If cryptogramType matches neither level, CDOL stays empty, buildDolData returns "" and
		// the command carries a zero length.
		if (cryptogramType == Constants.LEVEL_LOW) {
			CDOL = getTagValue("8C", childTags);
		} else if (cryptogramType == Constants.LEVEL_HIGH) {
			CDOL = getTagValue("8D", childTags);
		}
		LogHelper.AppLog.log("CDOL = " + CDOL);
		LogHelper.AppLog
				.log("终端行为分析 ，   GENERATE AC请求参数P1=[" + p1 + "]");

		// Records the requested level and, below, the built data with its byte count in the same
		// map, so later steps can read what was sent.
		childTags.put("ACSEQUENCE", new TagLengthValue("", Integer
				.toString(cryptogramType), "d"));

		String dolDataValue = buildDolData(childTags, CDOL);

		// Two hex characters per byte, written as at least two lowercase hex digits: 58 characters
		// of data give 29 bytes, "1d".
		String dolDataLength = String.format("%1$02x", dolDataValue.length() / 2);
		childTags.put("CdolValue", new TagLengthValue(dolDataLength,
				dolDataValue, "b"));

		// Command layout: CLA 80, INS AE, P1, P2 00, Lc, the CDOL data, then Le 00.
		dolData = "80AE" + p1 + "00" + dolDataLength + dolDataValue + "00";
		LogHelper.AppLog.log("终端行为分析 ，   GENERATE AC请求=[" + dolData + "]");

		String acRequest = emvpboc.RunScript(dolData);
		LogHelper.AppLog.log("终端行为分析  ，  GENERATE AC响应=[" + acRequest + "]");
		return acRequest;
	}

	/**
	 * Walks a DOL, which holds only tag and length pairs, and concatenates for each entry a value
	 * of that length taken from tagMap through formatTagValue; the result is the command data for
	 * GENERATE AC or INTERNAL AUTHENTICATE.
	 */
	public static String buildDolData(Map<String, TagLengthValue> tagMap,
			String CDOL) {
		String dolData = "";
		// i moves only at the end of each branch, to just past the length field. Example:
		// "9F02069505" yields tag 9F02 with 6 bytes (12 hex digits), then tag 95 with 5 bytes (10
		// digits), 22 digits in all.
		for (int i = 0; i < CDOL.length();) {
			// 此处只支持一级tag
			int tagStart = i, tagEnd = 0, valueStart = 0, valueEnd = 0, valueLength = 0;
			String tempValue = "", tempLength = "";
			// 获取tag
			if ((Integer.valueOf(CDOL.substring(tagStart, tagStart + 2), 16)
					.intValue() & 0X1F) >= 0X1F) {
				// A first byte whose low five bits are all set (0x1F), such as 9F or 5F,
				// introduces a two-byte tag, so the tag spans four hex characters.
				tagEnd = tagStart + 4;
				String tag = CDOL.substring(tagStart, tagEnd);
				valueStart = tagEnd + 2;
				String tempLengthByte = CDOL.substring(tagEnd, valueStart);
				// Length bit 8 clear means the byte itself is the length and the next entry starts
				// right after it; bit 8 set means its low seven bits count the following length
				// bytes, e.g. "8110" gives one extra byte holding 0x10.
				if (getBit(tempLengthByte, 1, 8) == 0) {
					tempLength = CDOL.substring(tagEnd, valueStart);
					valueEnd = valueStart;
				} else if (getBit(tempLengthByte, 1, 8) == 1) {
					valueEnd = (Integer.valueOf(tempLengthByte, 16).intValue() & 0X7F) * 2
							+ valueStart;
					tempLength = CDOL.substring(valueStart, valueEnd);
				}
				tempValue = formatTagValue(tagMap, tag, tempLength);
				dolData += tempValue;
				valueLength = Integer.valueOf(tempLength, 16).intValue();
				i = valueEnd;
			} else {
				// Single-byte tag: same length handling, with the length byte right after the two
				// tag characters.
				tagEnd = tagStart + 2;
				String tag = CDOL.substring(tagStart, tagEnd);
				valueStart = tagEnd + 2;
				String tempLengthByte = CDOL.substring(tagEnd, valueStart);
				if (getBit(tempLengthByte, 1, 8) == 0) {
					tempLength = CDOL.substring(tagEnd, valueStart);
					valueEnd = valueStart;
				} else if (getBit(tempLengthByte, 1, 8) == 1) {
					valueEnd = (Integer.valueOf(tempLengthByte, 16).intValue() & 0X7F) * 2
							+ valueStart;
					tempLength = CDOL.substring(valueStart, valueEnd);
				}
				tempValue = formatTagValue(tagMap, tag, tempLength);
				dolData += tempValue;
				valueLength = Integer.valueOf(tempLength, 16).intValue();
				i = valueEnd;
			}
		}
		return dolData;
	}

	/**
	 * GAC响应报文组装
	 * 
	 * @param responseData
	 *            GENERATE AC 响应数据
	 */
	public static void parseResponseData(Map<String, TagLengthValue> tagMap,
			String responseData) {

		// Collects the template-77 objects, re-encoded as tag, length and value, for the
		// FormatACResData entry; it stays empty for a format-80 reply.
		String formatedRes = "";
		if (responseData == null || responseData.equals("")) {
			return;
		} else {
			// The first byte selects the reply format: 80 is a fixed layout, 77 a list of tagged
			// objects; any other start stores only an empty FormatACResData.
			String start = responseData.substring(0, 2);
			if (start.equals("80")) {
				// Fixed positions after 80 and a one-byte length: 9F27 at characters 4-6, 9F36 at
				// 6-10, 9F26 at 10-26, and any remainder before the last four characters, the
				// status word, as 9F10.
				tagMap.put("9F27", new TagLengthValue("01", responseData
						.substring(4, 6), "b")); // cryptogram
				tagMap.put("9F36", new TagLengthValue("02", responseData
						.substring(6, 10), "b"));// atc
				tagMap.put("9F26", new TagLengthValue("08", responseData
						.substring(10, 26), "b"));
				if (26 < responseData.length() - 4)
					tagMap.put("9F10", new TagLengthValue("13", responseData
							.substring(26, responseData.length() - 4), "var|b"));// iad
			} else if (start.equals("77")) {
				int startIndex = 0;
				int valueStart = 0, valueEnd = 0, valueLength = 0;
				String temp = "";
				String tempLength = "";
				String tempValue = "";

				// Skips the template's own length: short form leaves the objects at character 4,
				// while long form adds the counted bytes, e.g. "7781A0" starts them at character
				// 6.
				String firstLengthByte = responseData.substring(2, 4);
				if (getBit(firstLengthByte, 1, 8) == 1) {
					String tag = hexToBinary(firstLengthByte);
					startIndex = 4
							+ Integer.valueOf(tag.substring(1, 8), 2)
									.intValue() * 2;
				} else if (getBit(firstLengthByte, 1, 8) == 0) {
					startIndex = 4;
				} else {
					startIndex = 2;
				}

				// Stops four characters before the end so the trailing status word is not read as
				// a tag; each pass moves i past one value, e.g. "9F36020041" moves it by 10.
				for (int i = startIndex; i < responseData.length() - 4;) {
					// 此处只支持一级tag
					int tagStart = i, tagEnd = 0;

					// 获取tag
					if (hexToBinary(responseData.substring(tagStart,
							tagStart + 2)).substring(3, 8).equals("11111")) {
						tagEnd = tagStart + 4;
						String tag = responseData.substring(tagStart, tagEnd);
						valueStart = tagEnd + 2;
						String tempLengthByte = responseData.substring(tagEnd,
								valueStart);
						// Long-form length: the low seven bits give how many length bytes follow,
						// and those bytes give the value length; only those bytes, without the 81
						// or 82 byte, are stored as the length.
						if (getBit(tempLengthByte, 1, 8) == 1) {
							valueEnd = Integer.valueOf(
									hexToBinary(tempLengthByte).substring(1, 8),
									2).intValue()
									* 2 + valueStart;
							tempLength = responseData.substring(valueStart,
									valueEnd);
							temp = responseData.substring(valueEnd, valueEnd
									+ Integer.valueOf(tempLength, 16).intValue()
									* 2);
							valueLength = Integer.valueOf(tempLength, 16)
									.intValue();
							i = valueEnd + valueLength * 2;
							tempValue = temp;
							tagMap.put(tag, new TagLengthValue(tempLength,
									tempValue, "b"));
						} else if (getBit(tempLengthByte, 1, 8) == 0) {
							tempLength = responseData.substring(tagEnd,
									valueStart);
							temp = responseData.substring(valueStart,
									valueStart + Integer.valueOf(tempLength, 16)
											.intValue() * 2);
							valueLength = Integer.valueOf(tempLength, 16)
									.intValue();
							i = valueStart + valueLength * 2;
							tempValue = temp;
							tagMap.put(tag, new TagLengthValue(tempLength,
									tempValue, "b"));
						} else {
							i = tagEnd;
						}
						// Each object except 9F4B is put in front of the earlier ones, so
						// formatedRes lists the objects in reverse order of their appearance in
						// the reply.
						if (!tag.equals("9F4B"))
							formatedRes = tag + tempLength + tempValue
									+ formatedRes;
					} else {
						tagEnd = tagStart + 2;
						String tag = responseData.substring(tagStart, tagEnd);
						valueStart = tagEnd + 2;
						String tempLengthByte = responseData.substring(tagEnd,
								valueStart);

						if (getBit(tempLengthByte, 1, 8) == 1) {
							valueEnd = Integer.valueOf(
									hexToBinary(tempLengthByte).substring(1, 8),
									2).intValue()
									* 2 + valueStart;
							tempLength = responseData.substring(valueStart,
									valueEnd);
							temp = responseData.substring(valueEnd, valueEnd
									+ Integer.valueOf(tempLength, 16).intValue()
									* 2);
							valueLength = Integer.valueOf(tempLength, 16)
									.intValue();
							i = valueEnd + valueLength * 2;
							tempValue = temp;
							tagMap.put(tag, new TagLengthValue(tempLength,
									tempValue, "b"));
						} else if (getBit(tempLengthByte, 1, 8) == 0) {
							tempLength = responseData.substring(tagEnd,
									valueStart);
							temp = responseData.substring(valueStart,
									valueStart + Integer.valueOf(tempLength, 16)
											.intValue() * 2);
							valueLength = Integer.valueOf(tempLength, 16)
									.intValue();
							i = valueStart + valueLength * 2;
							tempValue = temp;
							tagMap.put(tag, new TagLengthValue(tempLength,
									tempValue, "b"));
						} else {
							i = tagEnd;
						}
						if (!tag.equals("9F4B"))
							formatedRes = tag + tempLength + tempValue
									+ formatedRes;
					}
				}
			}

			// Written for both formats, replacing any earlier value under this key.
			tagMap.put("FormatACResData", new TagLengthValue("", formatedRes,
					"b"));
		}
	}

	/** 将16进制字符串转成二进制字符串 */
	public static String hexToBinary(String hex) {
		// Each hex digit becomes four binary digits, left-padded with zeros, e.g. "9F" gives
		// "10011111"; callers take substring(1, 8) or (3, 8) of this, so the padding fixes the bit
		// positions.
		String bin = "";
		for (int i = 0; i < hex.length(); i++) {
			String temp;
			temp = Integer.toBinaryString(Integer.valueOf(hex.substring(i, i + 1), 16));
				int z = temp.length();
				if (hex.substring(i, i + 1).length() < 4) {
					for (int j = 0; j < (4 - z); j++)
						temp = "0" + temp;
				}
			bin += temp;
		}
		return bin;
	}

	/**
	 * Builds count copies of needUse and puts source after them when location is 0 or before them
	 * when location is 1, e.g. ("12", "0", 0, 4) gives "000012"; any other location returns the
	 * padding alone.
	 */
	private static String padString(String source, String needUse,
			int location, int count) {
		String printString = "";
		for (int i = 0; i < count; i++)
			printString += needUse;
		if (location == 0)
			printString += source;
		else if (location == 1)
			printString = source + printString;
		return printString;
	}

	/**
	 * 格式化数据域
	 * 
	 * @param tagMap
	 *            tag数据
	 * @param tag
	 *            tag
	 * @param length
	 *            要求长度(16进制)
	 * @return 格式化后的值
	 */
	private static String formatTagValue(Map<String, TagLengthValue> tagMap,
			String tag, String length) {
		// The value is fitted to the length the DOL asks for, except in the "an" branch, which
		// returns the hex of the characters without fitting.
		String tempTagValue = getTagValue(tag, tagMap);
		// A required length of "06" becomes 12 hex characters.
		int lengthInt = Integer.valueOf(length, 16).intValue() * 2;// 要求数据长度(16进制方式)

		if (tag.equals("8A"))
			LogHelper.AppLog.log("8A = " + tempTagValue);

		// A tag missing from the map, or one whose first byte has bit 6 (0x20) set, the BER-TLV
		// constructed flag as in 70 or 77, is sent as zeros of the required length.
		if (tagMap.get(tag) == null || getBit(tag, 1, 6) == 1) {
			String value = "";
			value = padString(value, "0", 0, lengthInt);
			return value;
		} else if (!getDefaultValue(tag).equals("")) {
			return getDefaultValue(tag);
		} else {
			// 若长度不够，则自动填充
			int tempTagValueLength = getTagValue(tag, tagMap).length();
			String dataType = tagMap.get(tag).getDataType();
			String value = getTagValue(tag, tagMap);

			// Too long: numeric ("n") values lose leading digits, all others lose trailing
			// characters, e.g. n value "0000001000" for length 04 keeps "00001000".
			if (lengthInt < tempTagValueLength) {// 去掉多余的字符
				if (dataType.startsWith("n"))
					value = trimString(value, 0, tempTagValueLength - lengthInt);
				else
					value = trimString(value, 1, tempTagValueLength - lengthInt);
			} else if (lengthInt > tempTagValueLength) {// 填充字符
				// Too short: "n" left-pads with 0 (amount "100" for length 06 becomes
				// "000000000100"), "cn" right-pads with F, "an" becomes the hex of its bytes in
				// the platform charset, any other type right-pads with 0.
				if (dataType.startsWith("n"))
					value = padString(value, "0", 0, lengthInt
							- tempTagValueLength);
				else if (dataType.startsWith("cn"))
					value = padString(value, "F", 1, lengthInt
							- tempTagValueLength);
				else if (dataType.startsWith("an")) {
					value = HexUtils.bytesToHex(value.getBytes());
					LogHelper.AppLog.log("tag: " + tag + "value = " + value);
				} else
					value = padString(value, "0", 1, lengthInt
							- tempTagValueLength);
				LogHelper.AppLog
						.log("GENERATE AC 数据格式化   填充  tag=[" + tag + "],填充长度=["
								+ (lengthInt - tempTagValueLength) + "],填充结果=["
								+ value + "]");
			}
			// A value already of the required length comes back unchanged.
			return value;
		}
	}

	/**
	 * Fixed zero values for the listed tags; the table is rebuilt on each call, and "" means the
	 * tag has no default, which is what formatTagValue tests for.
	 */
	private static String getDefaultValue(String tag) {
		String value = "";
		Map<String, TagLengthValue> defaultValueTags = new HashMap<String, TagLengthValue>();
		defaultValueTags.put("9F52", new TagLengthValue("02", "0000", "b"));
		defaultValueTags.put("9F72", new TagLengthValue("01", "00", "b"));
		defaultValueTags.put("9F53", new TagLengthValue("01", "00", "b"));
		defaultValueTags.put("9F54", new TagLengthValue("06", "000000000000",
				"n12"));
		defaultValueTags.put("9F75", new TagLengthValue("06", "000000000000",
				"n12"));
		defaultValueTags.put("9F5C", new TagLengthValue("06", "000000000000",
				"n12"));
		defaultValueTags
				.put("9F73", new TagLengthValue("04", "00000000", "n8"));
		defaultValueTags.put("9F56", new TagLengthValue("01", "00", "b"));
		defaultValueTags.put("5F28", new TagLengthValue("02", "0000", "n3"));
		defaultValueTags.put("9F14", new TagLengthValue("01", "00", "b"));
		defaultValueTags.put("9F58", new TagLengthValue("01", "00", "b"));
		defaultValueTags.put("9F76", new TagLengthValue("02", "0000", "n3"));
		
		if (defaultValueTags.containsKey(tag)) {
			value = getTagValue(tag, defaultValueTags);
		}
		return value;
	}

	/**
	 * Removes count characters from the start when location is 0 or from the end when location is
	 * 1; null, empty input, a count of zero or less, or another location return source as given.
	 */
	private static String trimString(String source, int location, int count) {
		if (source == null || source.equals(""))
			return source;
		if (location == 0 && count > 0)
			source = source.substring(count, source.length());
		else if (location == 1 && count > 0)
			source = source.substring(0, source.length() - count);

		return source;
	}

	/**
	 * Maps a tag to its data-type string, such as "n6", "cn1" or "var|cn|0-19", from a table
	 * rebuilt on each call; tags not in the table give "".
	 */
	public static String getDataType2(String tag) {
		String dataType = "";
		Map<String, TagLengthValue> tagLengthValueMap = new HashMap<String, TagLengthValue>();
		tagLengthValueMap.put("57", new TagLengthValue("", "", "n3")); // 57
																		// Track
		tagLengthValueMap.put("9F61", new TagLengthValue("", "", "an40"));
		tagLengthValueMap.put("9F62", new TagLengthValue("", "", "cn1"));
		tagLengthValueMap.put("5F20",
				new TagLengthValue("", "", "var|ans|2-26")); // 5F20 CardHolder
																// Name
		tagLengthValueMap.put("5F24", new TagLengthValue("", "", "n6"));// 5F24
																		// Application
																		// Expiry
																		// Date
		tagLengthValueMap.put("5A", new TagLengthValue("", "", "var|cn|0-19")); // 5A
																				// Application
																				// Primary
																				// Account
																				// Number
		tagLengthValueMap.put("9F07", new TagLengthValue("", "", "b"));// 9F07
																		// Application
																		// Usage
																		// Control
		tagLengthValueMap.put("8E", new TagLengthValue("", "",
				"var|b|0-252"));// 8E CVM List
		tagLengthValueMap.put("9F0D", new TagLengthValue("", "", "b"));// 9F0D
																		// Issuer
																		// Action
																		// Code
																		// Default
		tagLengthValueMap.put("9F0E", new TagLengthValue("", "", "b"));// 9F0E
																		// Issuer
																		// Action
																		// Code
																		// Denial
		tagLengthValueMap.put("9F0F", new TagLengthValue("", "", "b"));// 9F0F
																		// Issuer
																		// Action
																		// Code
																		// Online
		tagLengthValueMap.put("5F28", new TagLengthValue("", "", "n3"));// 5F28
																		// Issuer
																		// Country
																		// Code
		tagLengthValueMap.put("93", new TagLengthValue("", "", "b"));// 93 SDA
																		// Signature
		tagLengthValueMap.put("9F4A", new TagLengthValue("", "", "b"));// 9F4A
																		// Static
																		// Data
																		// Authentication
																		// Tag
																		// List
		tagLengthValueMap.put("9F74", new TagLengthValue("", "", "a"));
		tagLengthValueMap.put("9F46", new TagLengthValue("", "", "b"));// 9F46
																		// ICC
																		// Public
																		// Key
																		// Certificate
		tagLengthValueMap.put("9F47", new TagLengthValue("", "", "b"));// 9F47
																		// ICC
																		// Public
																		// Key
																		// Exponent
		tagLengthValueMap.put("9F48", new TagLengthValue("", "", "b"));// 9F48
																		// ICC
																		// Public
																		// Key
																		// Remainder
		tagLengthValueMap.put("5F34", new TagLengthValue("", "", "n2"));// 5F34
																		// Application
																		// Pan
																		// Sequence
																		// Number
		tagLengthValueMap.put("8C", new TagLengthValue("", "",
				"var|b|0-252"));// 8C CDOL 1
		tagLengthValueMap.put("8D", new TagLengthValue("", "", "b"));// 8D CDOL 2
		tagLengthValueMap.put("5F30", new TagLengthValue("", "", "n3"));// 5F30
																		// Service
																		// Code
		tagLengthValueMap.put("9F08", new TagLengthValue("", "", "b"));// 9F08
																		// Application
																		// Version
																		// Number
		tagLengthValueMap.put("9F49", new TagLengthValue("", "",
				"var|b|0-252"));// 9F49 DDOL
		tagLengthValueMap.put("9F63", new TagLengthValue("", "", "b"));

		tagLengthValueMap.put("90", new TagLengthValue("", "", "b"));// 90 Issuer
																		// PK
																		// Certificate
		tagLengthValueMap.put("9F32", new TagLengthValue("", "", "b"));// 9F32
																		// Issuer
																		// PK
																		// Exponent
		tagLengthValueMap.put("92", new TagLengthValue("", "", "b"));// 92 Issuer
																		// PK
																		// Remainder
		tagLengthValueMap.put("5F25", new TagLengthValue("", "", "n6"));// 5F25
																		// AppEffectiveDate
		tagLengthValueMap.put("8F", new TagLengthValue("", "", "b"));// 8F CA
																		// Public
																		// Key
																		// Index
		if (tagLengthValueMap.containsKey(tag)) {
			dataType = tagLengthValueMap.get(tag).getDataType();
		}
		return dataType;
	}

	/**
	 * 获取系统日期 YYMMdd
	 * 
	 * @return 系统日期
	 */
	public static String getCurrentDate() {
		// Calendar.getInstance uses the JVM's default time zone and locale.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1.
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		// Last two digits of the four-digit year, then month and day each zero-padded to two
		// digits, so month 3, day 5 appends "0305".
		String strDate = Integer.toString(year).substring(2, 4);
		if (month < 10) {
			if (date < 10)
				strDate += ("0" + month + "0" + date);
			else
				strDate += ("0" + month + date);
		} else {
			if (date < 10)
				strDate += (month + "0" + date);
			else
				strDate += (month + "" + date);
		}
		return strDate;
	}

	/**
	 * 获取系统时间 HHmmss
	 * 
	 * @return 系统时间
	 */
	public static String getCurrentTime() {
		String strHour;
		String strMin;
		String strSec;
		String strTime;
		Calendar c = Calendar.getInstance();
		// HOUR_OF_DAY is the 24-hour clock; each field is zero-padded to two digits, so 9:05:07
		// becomes "090507". All three fields come from one Calendar snapshot.
		if (c.get(Calendar.HOUR_OF_DAY) < 10)
			strHour = "0" + c.get(Calendar.HOUR_OF_DAY);
		else
			strHour = c.get(Calendar.HOUR_OF_DAY) + "";
		if (c.get(Calendar.MINUTE) < 10)
			strMin = "0" + c.get(Calendar.MINUTE);
		else
			strMin = c.get(Calendar.MINUTE) + "";
		if (c.get(Calendar.SECOND) < 10)
			strSec = "0" + c.get(Calendar.SECOND);
		else
			strSec = c.get(Calendar.SECOND) + "";
		strTime = strHour + strMin + strSec;
		return strTime;
	}

	public static String formatAmount(String amount) {
		String formatedString = "";
		// A null or empty amount gives twelve zeros.
		if (amount == null || amount.equals("")) {
			formatedString = "000000000000";
			return formatedString;
		} else {
			// Drops the decimal point and copies the digits one by one; a single decimal digit
			// gets a trailing 0, so "12.5" becomes "1250".
			int index = amount.indexOf(".");
			if (index == -1) {
				for (int i = amount.length(); i > 0; i--)
					formatedString = amount.substring(i - 1, i) + formatedString;
			} else {
				String decimals = amount.substring(index + 1, amount.length());
				String integral = amount.substring(0, index);
				for (int i = decimals.length(); i > 0; i--) {
					formatedString = decimals.substring(i - 1, i) + formatedString;
				}
				if (decimals.length() == 1)
					formatedString += "0";
				for (int i = integral.length(); i > 0; i--) {
					formatedString = integral.substring(i - 1, i) + formatedString;
				}

			}
			int length = formatedString.length();
			// Left-pads with zeros to 12 digits: "1250" becomes "000000001250"; a string of 12 or
			// more characters is returned as it is.
			if (formatedString.length() != 12) {
				for (int i = 0; i < 12 - length; i++) {
					formatedString = "0" + formatedString;
				}
			}
			return formatedString;
		}
	}

	/**
	 * 检查 9F33 第3字节第5位与 82 第1字节第1位是否均为1
	 */
	public static boolean isTerminalSupported(
			Map<String, TagLengthValue> tagMap9F33) {
		String tag9F33 = getTagValue("9F33", tagMap9F33);
		String tag82 = getTagValue("82", tagMap9F33);
		// Both tags come from the same map; a missing or too-short tag makes getBit return -1, so
		// the result is false.
		if (getBit(tag9F33, 3, 5) == 1
				&& getBit(tag82, 1, 1) == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断两个字符串中，是否存在同一个bit为1
	 * 
	 * @return 存在返回0，否则返回-1
	 */
	public static int hasCommonBit(String first, String second) {

		if (first.equals("") || second.equals("")) {
			return -1;
		}
		// Checks byte by byte over the length of first; positions past the end of second give -1
		// and never match. Example: "80" and "C0" share bit 8 of byte 1, so 0 is returned.
		for (int i = 1; i <= first.length() / 2; i++) {
			for (int j = 1; j <= 8; j++) {
				if (getBit(first, i, j) == 1 && getBit(second, i, j) == 1) {

					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Splits a host reply into top-level TLV objects and stores each under its tag with an empty
	 * data type; unlike parseResponseData it reads to the end of the string, with no status word
	 * skipped.
	 */
	public static void parseOnlineResponse(Map<String, TagLengthValue> tagMap,
			String onlineResponseData) {
		String tag = "";
		String length = "";
		String value = "";
		if ((onlineResponseData == null) || (onlineResponseData.equals(""))) {
			return;
		} else {
			int i = 0;
			// Each pass reads one tag, its length and value and sets i past the value, e.g.
			// "8A023030" stores 8A with length "02" and value "3030" and moves i by 8.
			while (i < onlineResponseData.length()) {
				int tagStart = i, tagEnd = 0, lenStart = 0, lenEnd = 0;
				// 获取tag,对于双字节tag的第二个字节和三字节tag的第二三字节没有处理，如果要处理的话，修改这个判断
				tagEnd = tagStart + 2;
				tag = onlineResponseData.substring(tagStart, tagEnd);

				// Low five bits 11111 in the first byte mark a two-byte tag, as in buildDolData.
				if (hexToBinary(tag).subSequence(3, 8).equals("11111")) {
					tagEnd = tagStart + 4; // 更新tag结束索引
					tag = onlineResponseData.substring(tagStart, tagEnd);
					i = tagEnd + 0;
					lenStart = i;
					lenEnd = lenStart + 2;
					length = onlineResponseData.substring(lenStart, lenEnd);
					// Long form: realLength holds only the length bytes after the 81 or 82 byte,
					// and that is what is stored.
					if (getBit(length, 1, 8) == 1) {
						int valueStart = lenEnd
								+ Integer.valueOf(
										hexToBinary(length).substring(1, 8), 2)
										.intValue() * 2;
						String realLength = onlineResponseData.substring(
								lenEnd, valueStart);
						i = valueStart
								+ Integer.valueOf(realLength, 16).intValue()
								* 2;
						value = onlineResponseData.substring(valueStart, i);
						tagMap.put(tag, new TagLengthValue(realLength, value,
								""));
						LogHelper.AppLog.log("commonHandle"
								+ ",parseOnLineResponseData,tag=[" + tag
								+ "],value=[" + value + "]");
					} else if (getBit(length, 1, 8) == 0) {
						i = lenEnd
								+ Integer.valueOf(length, 16).intValue() * 2;
						value = onlineResponseData.substring(lenEnd, i);
						tagMap.put(tag, new TagLengthValue(length, value, ""));
						LogHelper.AppLog.log("commonHandle"
								+ ",parseOnLineResponseData,tag=[" + tag
								+ "],value=[" + value + "]");
					}
				} else {
					i = tagEnd;
					lenStart = i;
					lenEnd = lenStart + 2;
					length = onlineResponseData.substring(lenStart, lenEnd);

					if (getBit(length, 1, 8) == 1) {
						int valueStart = lenEnd
								+ Integer.valueOf(
										hexToBinary(length).substring(1, 8), 2)
										.intValue() * 2;
						String realLength = onlineResponseData.substring(
								lenEnd, valueStart);
						i = valueStart
								+ Integer.valueOf(realLength, 16).intValue()
								* 2;
						value = onlineResponseData.substring(valueStart, i);
						tagMap.put(tag, new TagLengthValue(realLength, value,
								""));
						LogHelper.AppLog.log("commonHandle"
								+ ",parseOnLineResponseData,tag=[" + tag
								+ "],value=[" + value + "]");
					} else if (getBit(length, 1, 8) == 0) {
						i = lenEnd
								+ Integer.valueOf(length, 16).intValue() * 2;
						value = onlineResponseData.substring(lenEnd, i);
						tagMap.put(tag, new TagLengthValue(length, value, ""));
						LogHelper.AppLog.log("commonHandle"
								+ ",parseOnLineResponseData,tag=[" + tag
								+ "],value=[" + value + "]");
					}
				}
			}
		}
	}

	/**
	 * 内部认证
	 * 
	 * @throws Exception
	 */
	public static String internalAuthenticate(PBOC emvpboc,
			Map<String, TagLengthValue> InAuthTag9F49) throws Exception {
		// The DDOL (9F49) and the data it lists come from the same map.
		String ddol = getTagValue("9F49", InAuthTag9F49);
		// 在这一步获取真实的ltv
		String dol = buildDolData(InAuthTag9F49, ddol);
		// INTERNAL AUTHENTICATE layout: CLA 00, INS 88, P1 and P2 00, Lc, the DDOL data, Le 00.
		String apdu = "00880000" + String.format("%1$02x", dol.length() / 2)
				+ dol + "00";
		LogHelper.AppLog.log("内部认证，请求： " + apdu);
		String internal_auth = emvpboc.RunScript(apdu);
		// Only the value inside a format-80 reply is returned; any other reply gives "".
		String iad = parseInternalAuthResponse(internal_auth);
		LogHelper.AppLog.log("InternalAuthentication    APDU=[" + apdu
				+ "],    response=[" + iad + "]");
		return iad;
	}

	/**
	 * 解析内部认证返回的字符串
	 */
	private static String parseInternalAuthResponse(String internalAuth) {
		String iad = "";
		// Accepts only a reply that starts with template 80 and ends with status word 9000.
		if (internalAuth == null || internalAuth.equals(""))
			return iad;
		else if (!internalAuth.startsWith("80") || !internalAuth.endsWith("9000"))
			return iad;

		String length = internalAuth.substring(2, 4);
		int offset = 4;
		// Long-form example: "8181" followed by "90" means one length byte, 0x90 = 144 bytes, so
		// the value starts at character 6 and spans 288 characters.
		if (getBit(length, 1, 8) == 1) {// 长度字段为多字节
			String tmp = internalAuth.substring(offset, offset
					+ Integer.valueOf(hexToBinary(length).substring(1, 8), 2)
							.intValue() * 2);
			offset += Integer.valueOf(hexToBinary(length).substring(1, 8), 2)
					.intValue() * 2;
			length = tmp;
			iad = internalAuth.substring(offset, offset + Integer.valueOf(length, 16).intValue() * 2);				
		} else {
			iad = internalAuth.substring(offset, offset + Integer.valueOf(length, 16).intValue() * 2);	
		}
		return iad;
	}

	private String lengthHex(String length) {
		// Byte count of a hex string as at least two lowercase hex digits, e.g. a 20-character
		// string gives "0a".
		String LengthHex = String.format("%1$02x", length.length() / 2);
		return LengthHex;
	}

	/**
	 * 获取tag的值
	 * 
	 * @return tag的值，不存在时返回空串
	 */
	public static String getTagValue(String tag,
			Map<String, TagLengthValue> dataMap) {
		// The "" for a missing tag is what lets buildDolData treat an absent DOL as nothing to
		// fill and makes getBit return -1 in isTerminalSupported.
		if (dataMap != null) {
			if (dataMap.get(tag) != null)
				return dataMap.get(tag).getValue();
			else
				return "";
		} else {
			return "";
		}
	}

	/**
	 * 获取tag的长度
	 * 
	 * @return tag的长度，不存在时返回空串
	 */
	public static String getTagLength(String tag,
			Map<String, TagLengthValue> dataMap) {
		// Returns the stored length string, which the parsers set to the hex byte count, e.g. "08"
		// for 9F26.
		if (dataMap != null) {
			if (dataMap.get(tag) != null)
				return dataMap.get(tag).getLength();
			else
				return "";
		} else {
			return "";
		}
	}
	
	public static int compareDate(String strDate)
	{
		// Both dates are compared as YYMMDD integers, which orders them correctly within one
		// century: 0 when equal, 1 when today is later than strDate, 2 when earlier. strDate must
		// be decimal digits or Integer.valueOf throws NumberFormatException.
		int sysDate = Integer.valueOf(getCurrentDate());
		int expTdate = Integer.valueOf(strDate);
		if(sysDate == expTdate)
			return 0;
		else if(sysDate > expTdate)
			return 1;
		else if(sysDate < expTdate)
			return 2;
		else
			return -1;
	}	
	
	public static double parseAmount(String amount){
		double dWholeMoney = 0.0;
		if(amount == null){
			return dWholeMoney;
		}
		else if(amount.equals("")){
			return dWholeMoney;
		}
		else{
			// The last two digits are the minor units: "000000001250" splits into bills
			// "0000000012" and coins "50".
			String strCoins = amount.substring(amount.length() - 2, amount.length());
			String strBills = amount.substring(0, amount.length() - 2);
			String strWholeMoney = "";
			strWholeMoney += ".";
			for(int i = 0; i < strCoins.length(); i++)
			{
				strWholeMoney += strCoins.substring(i, i + 1);
			}
			// Cuts the bills at the first zero followed by a non-zero digit, so "0000000012"
			// becomes "12" and the string "12.50" parses to 12.5.
			for(int i = 0; i < strBills.length(); i ++)
			{
				if(i < strBills.length() - 2)
				{
					if(strBills.substring(i, i + 1).equals("0") 
							&& !strBills.substring(i + 1, i + 2).equals("0"))
					{
						strBills = strBills.substring(i + 1, strBills.length());
						break;
					}
				}
				
				if(strBills.substring(i, i + 1).equals("0"))
				{
					strBills = amount.substring(0, amount.length() - 2);
				}
				
			}
			
			for(int i = strBills.length(); i > 0; i--)
			{
				strWholeMoney = strBills.substring(i-1, i) + strWholeMoney;
			}
			
			dWholeMoney = Double.valueOf(strWholeMoney);
		}
		
		return dWholeMoney;
	}
	
	public static String stripPadF(String strSource) {
		if (strSource == null || strSource.equals(""))
			return "";
		
		// Cuts at the first F, dropping the F padding and everything after it, e.g. "1234FFF"
		// becomes "1234"; a string with no F comes back unchanged.
		int nTmp = strSource.indexOf("F");
		if (nTmp != -1)
			strSource = strSource.substring(0, nTmp);
		return strSource;
	}	
	
	public static String stripPadD(String strSource) {
		if (strSource == null || strSource.equals(""))
			return "";
		
		// Same cut at the first D, e.g. "1234D5678" becomes "1234".
		int nTmp = strSource.indexOf("D");
		if (nTmp != -1)
			strSource = strSource.substring(0, nTmp);
		return strSource;
	}	
}
