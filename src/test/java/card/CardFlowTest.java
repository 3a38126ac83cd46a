/*
 * Runs the bracelet card flows under Robolectric against the CardImage in HMCCBWristBand.card,
 * whose FCIs, records keyed SFI:record, GPO answer, data objects and AC key supply what the card
 * returns. setUp puts a fresh debitCard there before each test, and a test that needs another card
 * or extra records changes it first. Results are checked by reading tags out of the field 55
 * string with field, and arpc computes the issuer's answer so the online step can run end to end.
 */
package card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Utils.AppConfig;
import Utils.Constants;
import Utils.CryptoUtils;
import Utils.TransactionCache;
import Utils.WristBandUtils;
import Utils.WristCardInfo;

import android.content.Context;

import cn.com.xm.HMCCBWristBand;

import com.symetor.bean.BlueDevice;
import com.symetor.bean.CardInfo;
import com.symetor.framework.transaction.CcbRequestCache;
import com.symetor.framework.transaction.TransactionResponse;
import com.symetor.framework.transaction.facerecognition.SsrFaceModelQueryRequest;
import com.symetor.pboc.PBOCBSP;
import com.symetor.pboc.PBOCDEVICE;
import com.symetor.pboc.SDPbocBsp;
import com.symetor.pboc.SDTSP;
import com.symetor.pboc.SmartSDLib;
import com.symetor.request.braceletDownLoadCardRequest;

import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.card.CardImage;

/** The bracelet card flows: scan (GPO, READ RECORD, GENERATE AC), completion, log, channel key, TSM XML. */
@RunWith(RobolectricTestRunner.class)
public class CardFlowTest {
	static final String AID = "A000000333010101";
	static final String KEY = "404142434445464748494A4B4C4D4E4F";
	static final String PAN = "6217000010001234";
	private Context context;
	private final BlueDevice band = new BlueDevice("band", "C8:0F:10:00:00:01");

	static String tlv(String tag, String value) {
		// Tag, then the value's byte count as two hex digits, then the value: tlv("88", "01")
		// gives 880101, so values must stay under 256 bytes.
		return tag + String.format("%02X", value.length() / 2) + value;
	}

	static String ascii(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			sb.append(String.format("%02X", (int) c));
		}
		return sb.toString();
	}

	/** A debit application listed in the contact directory, read by AFL, online-capable. */
	static CardImage debitCard() {
		CardImage card = new CardImage();
		String pse = ascii("1PAY.SYS.DDF01");
		card.fci.put(pse, tlv("6F", tlv("84", pse) + tlv("A5", tlv("88", "01"))));
		card.records.put("1:1", tlv("70", tlv("61", tlv("4F", AID) + tlv("87", "01"))));
		card.fci.put(AID, tlv("6F", tlv("84", AID) + tlv("A5", tlv("50", ascii("DEBIT")) + tlv("9F38", "9F7A019F0206"))));
		// Format 1 GPO: AIP 7C00 and two AFL entries whose first byte is the SFI shifted left
		// three bits, 10 for SFI 2 and 18 for SFI 3. Each reads record 1 to 1, which is why
		// records 2:1 and 3:1 exist below.
		card.gpo = tlv("80", "7C00" + "10010100" + "18010100");
		card.records.put("2:1", tlv("70", tlv("57", PAN + "D28122010000000000F")));
		card.records.put("3:1", tlv("70", tlv("5A", PAN) + tlv("5F24", "281231") + tlv("5F25", "200101")
				+ tlv("5F34", "01") + tlv("9F07", "FF00") + tlv("9F08", "0020")
				+ tlv("8C", "9F02069F03069F1A0295055F2A029A039C019F3704")
				+ tlv("8D", "8A029F02069F03069F1A0295055F2A029A039C019F3704")));
		// Read back by the scan as ewalletbalance 25.0, with the last two digits as decimals.
		card.data.put("9F79", "000000002500");
		card.acKey = KEY;
		return card;
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AppConfig.appContext = context;
		HMCCBWristBand.card = debitCard();
	}

	/** The value of a tag in field 55 (tag, one length byte, value). */
	private static String field(String de55, String tag) {
		int i = 0;
		while (i < de55.length()) {
			// A first tag byte with its low five bits all set opens a two-byte tag: 0x9F & 0x1F is
			// 0x1F, so 9F27 spans four hex digits, while 0x95 & 0x1F is 0x15 and 95 spans two.
			// Lengths are one byte only, and a tag that is not found gives null.
			int tagLength = (Integer.parseInt(de55.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
			String t = de55.substring(i, i + tagLength);
			int len = Integer.parseInt(de55.substring(i + tagLength, i + tagLength + 2), 16);
			String value = de55.substring(i + tagLength + 2, i + tagLength + 2 + len * 2);
			if (t.equals(tag)) {
				return value;
			}
			i += tagLength + 2 + len * 2;
		}
		return null;
	}

	@Test
	public void scanReadsTheCardAndGetsAnArqc() {
		List<WristCardInfo> cards = WristBandUtils.scanCards(context, band);
		assertEquals(1, cards.size());
		CardInfo info = cards.get(0).getCardInfo();
		assertEquals(AID, cards.get(0).getAid());
		assertTrue(cards.get(0).isDefaultCard());
		assertEquals(PAN, info.accNo);
		assertEquals(Integer.valueOf(Constants.TRANS_SALE), info.cardType);
		assertEquals("25.0", info.ewalletbalance);
		// floor limit 0: the TVR says "exceeds floor limit" and the card goes online
		assertEquals("0000008000", field(info.fivefive, "95"));
		assertEquals("80", field(info.fivefive, "9F27"));
		assertEquals("0001", field(info.fivefive, "9F36"));
	}

	@Test
	public void issuerDenialCodeGivesAnAac() {
		// Record 3:2 adds an issuer denial code equal to the TVR this scan produces, and the AFL
		// entry 18010200 now reads SFI 3 records 1 to 2 so the scan sees it. The matched bit makes
		// GENERATE AC return an AAC, CID 00.
		HMCCBWristBand.card.records.put("3:2", tlv("70", tlv("9F0E", "0000008000")));
		HMCCBWristBand.card.gpo = tlv("80", "7C00" + "10010100" + "18010200");
		CardInfo info = WristBandUtils.scanCards(context, band).get(0).getCardInfo();
		assertEquals("00", field(info.fivefive, "9F27"));
	}

	/** ARPC method 1 as the issuer host computes it. */
	private static String arpc(String arqc, String arc) {
		// ARC 3030 is padded with six zero bytes to eight, XORed with the ARQC and 3DES-encrypted
		// under KEY, the same key the card image holds as acKey.
		String x = String.format("%016X", Long.parseUnsignedLong(arqc, 16) ^ Long.parseUnsignedLong(arc + "000000000000", 16));
		return CryptoUtils.desEdeEncryptHex(KEY, x);
	}

	@Test
	public void onlineResponseAuthenticatesTheIssuerAndRunsTheScript() throws Exception {
		CardInfo first = WristBandUtils.scanCards(context, band).get(0).getCardInfo();
		PBOCBSP pboc = WristBandUtils.initPboc(context);
		// The 86 command's data holds the new 9F79 value 000000010000; the asserts below show the
		// card stored it and reported a script result ending in the 9F18 identifier 00000001.
		String script = tlv("9F18", "00000001") + tlv("86", "04DA9F790A" + "000000010000" + "11223344");
		String host = tlv("91", arpc(field(first.fivefive, "9F26"), "3030") + "3030") + tlv("8A", "3030") + tlv("72", script);
		assertEquals(Integer.valueOf(Constants.RESULT_SUCCESS), pboc.onLineResponseAfter(Constants.PHASE_INIT, host));
		assertEquals("2000000001", pboc.getScriptret("9F5B"));
		assertEquals("000000010000", HMCCBWristBand.card.data.get("9F79"));

		// a wrong ARPC: issuer authentication fails (TVR byte 5 bit 7) and the card declines
		first = WristBandUtils.scanCards(context, band).get(0).getCardInfo();
		host = tlv("91", "0000000000000000" + "3030") + tlv("8A", "3030");
		assertEquals(Integer.valueOf(Constants.RESULT_FAIL), pboc.onLineResponseAfter(Constants.PHASE_INIT, host));
		// TVR byte 4 keeps 80 from the floor-limit check, and byte 5 now has 40.
		assertEquals("0000008040", field(pboc.cardInfo.fivefive, "95"));
		assertEquals("00", field(pboc.cardInfo.fivefive, "9F27"));
	}

	@Test
	public void logOfTheDefaultCardIsRead() {
		CardImage card = new CardImage();
		String ppse = ascii("2PAY.SYS.DDF01");
		// The AID FCI's 9F4D entry 0B0A names SFI 0x0B, which is why the log records are keyed
		// 11:1 and 11:2.
		card.fci.put(ppse, tlv("6F", tlv("84", ppse) + tlv("A5", tlv("BF0C", tlv("61", tlv("4F", AID) + tlv("87", "01"))))));
		card.fci.put(AID, tlv("6F", tlv("84", AID) + tlv("A5", tlv("9F38", "9F66049F0206")
				+ tlv("BF0C", tlv("9F4D", "0B0A")))));
		card.gpo = tlv("77", tlv("82", "7C00") + tlv("57", PAN + "D2812201") + tlv("9F36", "0003"));
		// The log format 9A (3 bytes), 9F21 (3), 9F02 (6), 9C (1) makes each record 13 bytes:
		// 230115, 103000, 000000001234 and 00 turn into 2023.01.15 10:30 and amount 12.34.
		card.data.put("9F4F", "9A039F21039F02069C01");
		card.records.put("11:1", "230115" + "103000" + "000000001234" + "00");
		card.records.put("11:2", "230201" + "081500" + "000000050000" + "00");
		HMCCBWristBand.card = card;

		List<WristCardInfo> cards = WristBandUtils.readCardLog(context, band);
		assertEquals(PAN, cards.get(0).getCardInfo().accNo);
		assertEquals(2, TransactionCache.cardAppList.size());
		assertEquals("2023.01.15 10:30", TransactionCache.cardAppList.get(0).getDateTime());
		assertEquals("12.34", TransactionCache.cardAppList.get(0).getAmount());
		assertEquals("2023.02.01 08:15", TransactionCache.cardAppList.get(1).getDateTime());
	}

	@Test
	public void encryptedChannelNeedsTheBraceletsKey() {
		HMCCBWristBand.card.fci.put("A000000151000000", tlv("6F", tlv("84", "A000000151000000")));
		HMCCBWristBand.commKey = KEY;
		// The check value is the first three bytes of a zero block encrypted under the key.
		String kcv = CryptoUtils.desEdeEncryptHex(KEY, "0000000000000000").substring(0, 6);
		assertTrue(WristBandUtils.verifyCommKey(context, KEY, kcv));
		assertFalse(WristBandUtils.verifyCommKey(context, KEY, "000000"));
		String other = "505152535455565758595A5B5C5D5E5F";
		// A different key with its own correct check value still fails, since the bracelet's
		// commKey is KEY.
		assertFalse(WristBandUtils.verifyCommKey(context, other,
				CryptoUtils.desEdeEncryptHex(other, "0000000000000000").substring(0, 6)));
	}

	@Test
	public void tsmRequestCarriesHeaderAndBodyButNoSignatureWithoutTheSecureElement() {
		braceletDownLoadCardRequest request = new braceletDownLoadCardRequest();
		request.setSEID("SE0001");
		request.setPhoneNo("13800000000");
		LinkedHashMap<String, String> header = request.TSMP_Header_Map("11A", "ICMP03", "");
		// The 11-digit phone number is padded on the right with zeros to 20 characters.
		assertEquals("13800000000000000000", header.get("terminalID"));
		assertEquals("1003", header.get("transCode"));
		assertEquals("0", header.get("optionCode"));
		assertEquals("SE0001", header.get("payment_carrier"));

		LinkedHashMap<String, String> content = request.createTransContent("<tsm/>", "ICMP03");
		assertEquals("ICMP03", content.get("TX_CODE"));
		assertEquals("<CURCODE>0156</CURCODE><AMOUNT>0.00</AMOUNT><POS_PKG>PHRzbS8+</POS_PKG><REM1></REM1><REM2></REM2>",
				content.get("TX_INFO"));
		assertEquals("", content.get("SIGN_INFO"));
		assertNull(request.createTransContent("<tsm/>", "ICMP03", "SE0001", "00"));
	}

	@Test
	public void sdCardReadFailsWithoutACardAndItsSessionLetsTheDeviceSleep() throws Exception {
		AppConfig.powerManager = null;
		SmartSDLib.card = null;
		SDPbocBsp sd = new SDPbocBsp(new PBOCDEVICE(0));
		sd.init(context);
		assertFalse(sd.readCardBasicInfo(AID));

		SmartSDLib.card = debitCard();
		SDTSP tsp = new SDTSP();
		assertTrue(tsp.initDevice());
		assertTrue(tsp.initDevice()); // again, as sendApdu does after a failed command
		tsp.disconnect();
		// Two initDevice calls are followed by one disconnect, and the wake lock must not remain
		// held afterwards.
		assertFalse(AppConfig.wakeLock.isHeld());
		SmartSDLib.card = null;
	}

	@Test
	public void requestCacheDropsTheOldestAnswersPastFourMebibytes() {
		CcbRequestCache cache = CcbRequestCache.getInstance();
		TransactionResponse answer = new TransactionResponse();
		// Each answer has a 1024-character ERRMSG, so the 5000 extra entries hold over five
		// million characters, above four mebibytes (4,194,304) even at one byte each. The first
		// entry, stored under the SsrFaceModelQueryRequest class name, is the oldest and must be
		// gone.
		answer.ERRMSG = new String(new char[1024]).replace('\0', 'x');
		cache.putCacheResponse(SsrFaceModelQueryRequest.class.getName(), answer);
		for (int i = 0; i < 5000; i++) {
			cache.putCacheResponse("answer#" + i, answer);
		}
		assertNull(cache.getCacheResponse(new SsrFaceModelQueryRequest()));
		cache.clearAllCache();
	}
}
