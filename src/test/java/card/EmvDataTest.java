/*
 * Exercises the EMV kernel helpers on the plain JVM with no card or device: DOL building, TLV
 * parsing of card and host answers, processing restrictions, 3DES and SHA-1, DDA and the response
 * XML. Tags travel as maps from tag to TagLengthValue, which the code under test reads and updates
 * in place. For DDA the test builds its own certificate chain with fresh RSA keys and answers card
 * commands through a Proxy of PBOC.
 */
package card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Utils.CardApduHelper;
import Utils.CryptoUtils;
import Utils.DdaAuthenticator;
import Utils.EmvParamStore;
import Utils.EmvRecordReader;
import Utils.HexUtils;
import Utils.PbocUtils;
import Utils.ResponseParser;
import Utils.Tlv;
import Utils.TlvParser;

import com.symetor.pboc.ErrorCodeProjection;
import com.symetor.pboc.HandleRestriction;
import com.symetor.pboc.PBOC;
import com.symetor.pboc.TagLengthValue;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Plain-JVM kernel logic: TLV/DOL, processing restrictions, 3DES/SHA-1, response XML. */
public class EmvDataTest {

	private static TagLengthValue tlv(String len, String value, String type) {
		return new TagLengthValue(len, value, type);
	}

	@Test
	public void dolDataIsBuiltFromTheTagsInDolOrder() {
		Map<String, TagLengthValue> tags = new HashMap<String, TagLengthValue>();
		tags.put("9F02", tlv("06", "1234", "n12"));        // n: zeros on the left
		tags.put("5A", tlv("08", "62170000123", "cn"));      // cn: F on the right
		tags.put("8A", tlv("02", "00", "an2"));               // an: the text's bytes
		tags.put("9F37", tlv("04", "AABBCCDDEE", "b"));       // too long b: cut on the right
		// Each DOL entry is a tag and a one-byte length. 9F1A and 9F52 are missing from the map
		// and become zero bytes of their length, and the 11 digits of 5A need five F to fill its 8
		// bytes.
		String dol = "9F0206" + "5A08" + "8A02" + "9F3704" + "9F1A02" + "9F5202";
		assertEquals("000000001234" + "62170000123FFFFF" + "3030" + "AABBCCDD" + "0000" + "0000",
				PbocUtils.buildDolData(tags, dol));

		ArrayList<Tlv.TagInfo> list = Tlv.TagInfo.parseList(HexUtils.hexStringToBytes("9A039F21039F02069C01"));
		assertEquals(4, list.size());
		assertEquals(0x9F21, list.get(1).tag.getId());
		assertEquals(6, list.get(2).getLength());
		// READ RECORD puts the SFI shifted left three bits, with 4 set, in P2: 0x0B << 3 | 4 is
		// 0x5C.
		assertEquals("00B2015C00", EmvRecordReader.buildReadCommand(0x0B, 1));
	}

	@Test
	public void cardAndHostResponsesAreParsedIntoTags() {
		Map<String, TagLengthValue> tags = new HashMap<String, TagLengthValue>();
		// GENERATE AC format 1: CID, ATC, AC, issuer application data
		PbocUtils.parseResponseData(tags, "801280" + "0007" + "1122334455667788" + "07010103A000009000");
		// Length 0x12 is 1 + 2 + 8 + 7 bytes, so 9F10 gets seven bytes and the trailing 9000
		// status word is left out.
		assertEquals("80", tags.get("9F27").getValue());
		assertEquals("0007", tags.get("9F36").getValue());
		assertEquals("1122334455667788", tags.get("9F26").getValue());
		assertEquals("07010103A00000", tags.get("9F10").getValue());
		// format 2 template
		PbocUtils.parseResponseData(tags, "770F9F2701409F360200089F2603A1B2C39000");
		// Length 0x0F covers TLVs of 4, 5 and 6 bytes; they overwrite 9F27 and 9F26 from the first
		// answer in the same map.
		assertEquals("40", tags.get("9F27").getValue());
		assertEquals("A1B2C3", tags.get("9F26").getValue());
		// host answer: issuer authentication data, response code and a long-form script template
		String script = "9F1804000000018681" + "05" + "8418000000";
		// 81 marks a long-form length with one length byte following, and the 15-byte script nests
		// 86 in the same form. The 10 bytes of 91 are eight bytes of ARPC plus the ARC 3030.
		String host = "910A11223344556677883030" + "8A023030" + "7281" + String.format("%02X", script.length() / 2) + script;
		PbocUtils.parseOnlineResponse(tags, host);
		assertEquals("11223344556677883030", tags.get("91").getValue());
		assertEquals("3030", tags.get("8A").getValue());
		assertEquals(script, tags.get("72").getValue());

		Map<String, TagLengthValue> fci = new HashMap<String, TagLengthValue>();
		// A5 has bit 0x20 of its first byte set, so it is constructed, and its inner 50 and 9F38
		// are stored as entries of their own.
		TlvParser.parseTlvs(HexUtils.hexStringToBytes("A50C500450424F439F38039F6604"), fci);
		assertEquals("50424F43", fci.get("50").getValue());
		assertEquals("9F6604", fci.get("9F38").getValue());
	}

	private static String yymmdd(int monthsFromNow) {
		Calendar c = Calendar.getInstance();
		// Dates are set relative to now, so the effective and expiry cases keep their outcome on
		// any day the test runs.
		c.add(Calendar.MONTH, monthsFromNow);
		return new SimpleDateFormat("yyMMdd").format(c.getTime());
	}

	private static Map<String, TagLengthValue> restrictionTags() {
		// A passing baseline: empty TVR, equal application versions in 9F09 and 9F08, transaction
		// type 00 and country 0156.
		Map<String, TagLengthValue> tags = new HashMap<String, TagLengthValue>();
		tags.put("95", tlv("05", "0000000000", "b"));
		tags.put("9F09", tlv("02", "0020", "b"));
		tags.put("9F08", tlv("02", "0020", "b"));
		tags.put("9C", tlv("01", "00", "n2"));
		tags.put("9F1A", tlv("02", "0156", "n3"));
		return tags;
	}

	@Test
	public void processingRestrictionsSetTvrAndCodes() throws Exception {
		Map<String, TagLengthValue> tags = restrictionTags();
		// Success returns 40 and leaves the TVR alone. Each failure returns 40 plus a two-digit
		// reason and sets one bit of TVR byte 2: 80 for version, 10 for usage control, 20 for not
		// yet effective and 40 for expired.
		assertEquals("40", new HandleRestriction(null, tags).performHandleRestriction());
		assertEquals("0000000000", tags.get("95").getValue());

		tags.put("9F08", tlv("02", "0030", "b"));                 // other application version
		assertEquals("4001", new HandleRestriction(null, tags).performHandleRestriction());
		assertEquals("0080000000", tags.get("95").getValue());

		tags = restrictionTags();                                   // purchase not allowed domestically
		tags.put("9F07", tlv("02", "C100", "b"));
		// An issuer country equal to the terminal country in 9F1A makes this purchase domestic.
		tags.put("5F28", tlv("02", "0156", "n3"));
		assertEquals("4002", new HandleRestriction(null, tags).performHandleRestriction());
		assertEquals("0010000000", tags.get("95").getValue());

		tags = restrictionTags();                                   // domestic goods and services only
		tags.put("9F07", tlv("02", "2900", "b"));
		tags.put("5F28", tlv("02", "0156", "n3"));
		assertEquals("40", new HandleRestriction(null, tags).performHandleRestriction());

		tags = restrictionTags();                                   // not yet effective
		tags.put("5F25", tlv("03", yymmdd(2), "n6"));
		assertEquals("4003", new HandleRestriction(null, tags).performHandleRestriction());
		assertEquals("0020000000", tags.get("95").getValue());
		assertEquals(true, ErrorCodeProjection.getecp().getErrorMessage("4003").contains("生效日期"));

		tags = restrictionTags();                                   // expired
		tags.put("5F24", tlv("03", yymmdd(-2), "n6"));
		assertEquals("4004", new HandleRestriction(null, tags).performHandleRestriction());
		assertEquals("0040000000", tags.get("95").getValue());
		assertEquals(true, ErrorCodeProjection.getecp().getErrorMessage("4004").contains("失效日期"));
	}

	@Test
	public void tripleDesAndSha1() throws Exception {
		// with K1 = K2 the 3DES result is single DES: the FIPS 81 example "Now is t" under 0123456789ABCDEF
		byte[] key = HexUtils.hexStringToBytes("0123456789ABCDEF0123456789ABCDEF");
		byte[] plain = "Now is t".getBytes("US-ASCII");
		byte[] enc = CryptoUtils.desEdeEncrypt(plain, key);
		assertEquals("3FA40E8A984D4815", HexUtils.bytesToHexUpper(enc));
		assertArrayEquals(plain, CryptoUtils.desEdeDecrypt(enc, key));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D",
				HexUtils.bytesToHexUpper(CryptoUtils.sha1("abc".getBytes("US-ASCII"))));
		assertArrayEquals(CryptoUtils.sha1("abc".getBytes("US-ASCII")), CardApduHelper.sha1Digest("abc".getBytes("US-ASCII")));
		// Trimmed hex drops the leading zero nibble and is lower case: 0A B0 gives ab0.
		assertEquals("ab0", HexUtils.bytesToHexTrimmed(new byte[] { 0x0A, (byte) 0xB0 }));
	}

	private static RSAPrivateKey rsaKey(int bits) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(new RSAKeyGenParameterSpec(bits, RSAKeyGenParameterSpec.F0));
		return (RSAPrivateKey) generator.generateKeyPair().getPrivate();
	}

	private static String hex(BigInteger value, int bytes) {
		String hex = value.toString(16).toUpperCase();
		while (hex.length() < bytes * 2) {
			hex = "0" + hex;
		}
		return hex;
	}

	/** EMV recovery layout: 6A, the body (format byte first), SHA-1 over body and hashed, BC; signed with key. */
	private static String sign(RSAPrivateKey key, String body, String hashed) throws Exception {
		String hash = HexUtils.bytesToHexUpper(CryptoUtils.sha1(HexUtils.hexStringToBytes(body + hashed)));
		// The result is padded to the modulus length: 128 bytes for the 1024-bit CA and issuer
		// keys, and 96 for the 768-bit card key.
		return hex(new BigInteger("6A" + body + hash + "BC", 16).modPow(key.getPrivateExponent(), key.getModulus()),
				key.getModulus().bitLength() / 8);
	}

	@Test
	public void ddaPassesOnlyWhenTheCardSignsTheTerminalsNumber() throws Exception {
		RSAPrivateKey ca = rsaKey(1024), issuer = rsaKey(1024), icc = rsaKey(768);
		// The CA key is registered under the first five bytes of AID 84 and the index in 8F, with
		// exponent 3 to match the F0 keys.
		EmvParamStore.addCaPublicKey("A000000333", "01", ca.getModulus(), BigInteger.valueOf(3));
		String issuerKey = hex(issuer.getModulus(), 128), iccKey = hex(icc.getModulus(), 96);
		final Map<String, TagLengthValue> tags = new HashMap<String, TagLengthValue>();
		tags.put("84", tlv("08", "A000000333010101", "b"));
		tags.put("8F", tlv("01", "01", "b"));
		tags.put("5A", tlv("08", "6222001234567890", "cn"));
		// Under the 128-byte CA key the recovered issuer certificate body is 128 - 22 = 106 bytes,
		// since 6A, SHA-1 and BC take 22. It holds a 14-byte header plus the first 92 bytes of the
		// issuer modulus; the other 36 bytes (0x24) go in tag 92 and are hashed with exponent 03.
		tags.put("90", tlv("80", sign(ca, "02" + "62220012" + "1249" + "000001" + "0101" + "80" + "01"
				+ issuerKey.substring(0, 184), issuerKey.substring(184) + "03"), "b"));
		tags.put("92", tlv("24", issuerKey.substring(184), "b"));
		tags.put("9F32", tlv("01", "03", "b"));
		// The same 106-byte body under the issuer key holds a 20-byte header with the full PAN,
		// then the first 86 bytes of the 96-byte (0x60) card modulus, leaving 10 bytes (0x0A) for
		// 9F48.
		tags.put("9F46", tlv("80", sign(issuer, "04" + "6222001234567890FFFF" + "1249" + "000001" + "0101" + "60" + "01"
				+ iccKey.substring(0, 172), iccKey.substring(172) + "03"), "b"));
		tags.put("9F48", tlv("0A", iccKey.substring(172), "b"));
		tags.put("9F47", tlv("01", "03", "b"));
		tags.put("9F49", tlv("03", "9F3704", "b"));
		tags.put("9F37", tlv("04", "11223344", "b"));
		// The card key is 96 bytes, so the signed dynamic data body is 96 - 22 = 74 bytes: six
		// header bytes and 68 bytes of BB padding. Its hashed part is 11223344, the 9F37 value
		// named by the DDOL 9F49, so the signature fits only that unpredictable number.
		StringBuilder pad = new StringBuilder();
		while (pad.length() < 68 * 2) {
			pad.append("BB");
		}
		final String signedData = sign(icc, "05" + "01" + "03" + "021234" + pad, "11223344");
		// a card that answers INTERNAL AUTHENTICATE (00 88) with its signature over the unpredictable number
		final boolean[] signs = { true };
		// Only a command starting 00880000, while signs[0] is true, gets template 80 with 0x60 =
		// 96 bytes, the signature's length; any other command gets 6D00.
		PBOC card = (PBOC) Proxy.newProxyInstance(PBOC.class.getClassLoader(), new Class<?>[] { PBOC.class },
				(proxy, method, args) -> ((String) args[0]).toUpperCase().startsWith("00880000") && signs[0]
						? "8060" + signedData + "9000" : "6D00");
		assertEquals("0000", new DdaAuthenticator(card, tags).performDdaAuthentication());
		assertEquals(null, tags.get("95"));

		signs[0] = false; // valid certificates, but no dynamic signature
		// The same map is reused; without the signature the result is an empty string, and a new
		// TVR appears with 08 in byte 1.
		assertEquals("", new DdaAuthenticator(card, tags).performDdaAuthentication());
		assertEquals("0800000000", tags.get("95").getValue());
	}

	@Test
	public void responseXmlGivesTheInnerPackageOnlyOnSuccess() {
		String inner = "<TX><statusCode>0000</statusCode><dpan>6217</dpan></TX>";
		// POS_PKG carries the inner XML in Base64, and with RETURN_CODE 0000 the map holds the
		// inner package's fields.
		String pkg = Base64.getEncoder().encodeToString(inner.getBytes());
		Map<String, String> ok = ResponseParser.parseResponse(
				"<?xml version=\"1.0\"?><TX><RETURN_CODE>0000</RETURN_CODE><POS_PKG>" + pkg + "</POS_PKG></TX>");
		assertEquals("6217", ok.get("dpan"));
		assertEquals("0000", ok.get("statusCode"));
		assertNull(ResponseParser.parseResponse("<TX><RETURN_CODE>E001</RETURN_CODE><POS_PKG>" + pkg + "</POS_PKG></TX>"));
		assertNull(ResponseParser.parseResponse("<TX><RETURN_CODE>0</RETURN_CODE></TX>"));
	}
}
