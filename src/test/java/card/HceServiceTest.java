/*
 * Drives the bank service bound from a Robolectric-created HCEUnionpayService through a wallet
 * session. setUp seeds the service's database with a triple-DES key row, a self-signed certificate
 * row and two card rows, then binds to the service. Each test first calls getCardInfo with a
 * timestamp signed by an RSA key. When the key is the one behind the stored certificate, the
 * returned session key is unwrapped with the seeded key and unlocks the card list and pay data
 * that arrive through the Recorder callback. A refusal comes back as null plus an error message.
 */
package card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Utils.HexUtils;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.symetor.hce.PBOCHCE.bean.UnionTagInfo;
import com.symetor.hce.PBOCHCE.db.HceDatabase;
import com.unionpay.mobile.android.hce.service.HCEUnionpayService;
import com.unionpay.mobile.android.hce.service.HceBankService;
import com.unionpay.mobile.android.hce.service.HceCallback;
import com.unionpay.mobile.android.hce.service.HceCrypto;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The HCE bank service as the UnionPay wallet binds it: signed-timestamp check, card list, pay data. */
@RunWith(RobolectricTestRunner.class)
public class HceServiceTest {
	/**
	 * The 48 hex characters parse to 24 bytes, a three-key DESede key. setUp stores the ASCII
	 * bytes of this hex text, while sessionKey parses the same text as hex, so the two must stay
	 * in step.
	 */
	static final String DES_KEY = "0123456789ABCDEFFEDCBA987654321089ABCDEF01234567";
	/**
	 * The 16 hex characters give the 8-byte CBC vector DESede needs, one cipher block.
	 */
	static final String IV = "1122334455667788";
	private KeyPair unionpay;
	private HceBankService service;
	private final Recorder callback = new Recorder();

	/**
	 * Collects callbacks in blocking queues, so a test can wait with a timeout for replies that
	 * may arrive on another thread.
	 */
	static class Recorder extends HceCallback.CallbackStub {
		final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

		@Override
		public void onMessage(String message) {
			messages.add(message);
		}

		/**
		 * Only tradeType is kept, and the tests decrypt it as the payload, so the encrypted card
		 * list and pay data travel in that argument; tradeEvent is dropped.
		 */
		@Override
		public void onEvent(String tradeType, String tradeEvent) {
			events.add(tradeType);
		}
	}

	/**
	 * Builds one card-table row. The track-2 value is the PAN plus a fixed suffix, which the
	 * pay-data test expects back whole under tag 57. ATC starts at 0, so the first payment should
	 * report 0001.
	 */
	private static ContentValues card(String token, String pan, String kind) {
		ContentValues v = new ContentValues();
		v.put("TOKEN", token);
		v.put("AID", "A0000003330101");
		v.put("CARDNO_5A", pan);
		v.put("CARDKIND", kind);
		v.put("TRACK2_57", pan + "D2812201");
		v.put("PANSEQ_5F34", "01");
		v.put("AIP_82", "0080");
		v.put("IAD_9F10", "07010103A00000");
		v.put("PDOL_9F38", "9F66049F02069F03069F1A0295055F2A029A039C019F3704");
		v.put("ATC", 0);
		v.put("ACKEY", "404142434445464748494A4B4C4D4E4F");
		return v;
	}

	@Before
	public void setUp() throws Exception {
		// Registers Bouncy Castle so the certificate can be generated with the BC provider below;
		// adding it again in a later setUp leaves the provider list unchanged.
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		unionpay = kpg.generateKeyPair();
		// The certificate is self-signed: issuer and subject match, and it is signed by the same
		// key pair whose private half later signs timestamps. It is valid from one day (86400000
		// ms) before now to one day after.
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber(BigInteger.ONE);
		gen.setIssuerDN(new X500Principal("CN=UnionPay HCE"));
		gen.setSubjectDN(new X500Principal("CN=UnionPay HCE"));
		gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		gen.setPublicKey(unionpay.getPublic());
		gen.setSignatureAlgorithm("SHA256withRSA");
		X509Certificate cert = gen.generate(unionpay.getPrivate(), "BC");
		// The stored form is the Base64 of the DER certificate followed by the uppercase hex SHA-1
		// of that Base64 text, 40 extra characters.
		String body = Base64.getEncoder().encodeToString(cert.getEncoded());
		String stored = body + HexUtils.bytesToHexUpper(MessageDigest.getInstance("SHA-1").digest(body.getBytes("UTF-8")));

		// setupService creates the service. The database is written and closed before onBind, so
		// the binder works on rows that are already committed.
		HCEUnionpayService svc = Robolectric.setupService(HCEUnionpayService.class);
		SQLiteDatabase db = new HceDatabase(svc).getWritableDatabase();
		ContentValues key = new ContentValues();
		key.put("TYPE", "UNIONPAY_DESKEY");
		key.put("DESKEY", DES_KEY.getBytes("US-ASCII"));
		key.put("VECTOR", IV.getBytes("US-ASCII"));
		db.insert("network", null, key);
		ContentValues certRow = new ContentValues();
		certRow.put("TYPE", "UNIONPAY_CERT");
		certRow.put("DESKEY", stored.getBytes("US-ASCII"));
		db.insert("network", null, certRow);
		// The two cards have different kinds, and only the kind 01 card is expected in the card
		// list.
		db.insert("card", null, card("TOKEN1", "6217000010001234", "01"));
		db.insert("card", null, card("TOKEN3", "6217000010009999", "03"));
		db.close();
		service = HceBankService.HceBankServiceStub.asInterface(svc.onBind(new Intent()));
	}

	/**
	 * Formats the time as 14 digits in the default time zone, signs those bytes with
	 * SHA256withRSA, and wraps the timestamp and the uppercase hex signature in hand-built JSON. A
	 * 1024-bit key gives a 128-byte signature, which is 256 hex characters.
	 */
	private static String signedTimestamp(long millis, PrivateKey key) throws Exception {
		String ts = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(key);
		s.update(ts.getBytes());
		return "{\"timestamp\":\"" + ts + "\",\"signature\":\"" + HexUtils.bytesToHexUpper(s.sign()) + "\"}";
	}

	/**
	 * Undoes the service's session-key wrapping with the seeded key and vector. NoPadding means
	 * the input must be a whole number of 8-byte blocks, and the result is returned as uppercase
	 * hex for HceCrypto to use as its key.
	 */
	private static String sessionKey(String encrypted) throws Exception {
		Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexUtils.hexStringToBytes(DES_KEY), "DESede"),
				new IvParameterSpec(HexUtils.hexStringToBytes(IV)));
		return HexUtils.bytesToHexUpper(c.doFinal(HexUtils.hexStringToBytes(encrypted)));
	}

	@Test
	public void signedTimestampOpensTheCardListAndPayData() throws Exception {
		// A current timestamp signed by the certificate's own key is accepted, and the call
		// returns the wrapped session key.
		String encryptedKey = service.getCardInfo(signedTimestamp(System.currentTimeMillis(), unionpay.getPrivate()), "", callback);
		assertNotNull(encryptedKey);
		String key = sessionKey(encryptedKey);
		// The card list arrives as an event, encrypted under the session key; poll gives null if
		// nothing comes within five seconds.
		String cards = HceCrypto.decrypt(callback.events.poll(5, TimeUnit.SECONDS), key);
		assertTrue(cards.contains("6217000010001234"));
		assertFalse(cards.contains("6217000010009999"));

		// Terminal data for the payment, one field per tag that the card row's PDOL names.
		UnionTagInfo tags = new UnionTagInfo();
		tags.tag_9F66 = "26000080";
		tags.tag_9F02 = "000000001000";
		tags.tag_9F03 = "000000000000";
		tags.tag_9F1A = "0156";
		tags.tag_95 = "0000000000";
		tags.tag_5F2A = "0156";
		tags.tag_9A = "261216";
		tags.tag_9C = "00";
		tags.tag_9F37 = "A1B2C3D4";
		// The token and the tag JSON are each encrypted under the same session key before they
		// cross the binder.
		service.getPayInfo(HceCrypto.encrypt("TOKEN1", key), HceCrypto.encrypt(new Gson().toJson(tags), key), "", callback);
		Map<?, ?> pay = new Gson().fromJson(HceCrypto.decrypt(callback.events.poll(5, TimeUnit.SECONDS), key), Map.class);
		assertEquals("6217000010001234D2812201", pay.get("57"));
		// ATC was stored as 0, so the first payment reports 0001 as four hex digits.
		assertEquals("0001", pay.get("9F36"));
		assertEquals("000000001000", pay.get("9F02"));
		// 16 hex characters make the 8-byte application cryptogram.
		assertEquals(16, ((String) pay.get("9F26")).length());
	}

	@Test
	public void staleOrForeignTimestampIsRefused() throws Exception {
		// Subtracting 600000 ms puts the timestamp ten minutes in the past. The call returns null
		// and posts errCode 01 as a message.
		assertNull(service.getCardInfo(signedTimestamp(System.currentTimeMillis() - 600000L, unionpay.getPrivate()), "", callback));
		assertEquals("{\"errCode\":\"01\"}", callback.messages.poll(1, TimeUnit.SECONDS));
		// A fresh key pair signs a current timestamp, so only the signature fails to match the
		// stored certificate.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		assertNull(service.getCardInfo(signedTimestamp(System.currentTimeMillis(), kpg.generateKeyPair().getPrivate()), "", callback));
		assertEquals("{\"errCode\":\"01\"}", callback.messages.poll(1, TimeUnit.SECONDS));
		// Neither refusal produced a card-list event.
		assertTrue(callback.events.isEmpty());
	}
}
