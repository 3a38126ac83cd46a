/*
 * Runs RSA with PKCS#1 padding through the "BC" provider. The key is the public key of an X.509
 * certificate read from the app's assets. Each method opens and parses the certificate itself, so
 * no state is shared and the methods can be called in any order. The two decrypt methods apply
 * that public key in decrypt mode: one takes a single block, the other splits long input into
 * 128-byte blocks. The third method encrypts with the same key.
 */
package com.unionpay.mobile.android.hce.service;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

public class CertRsaUtil {
	public static byte[] decryptWithCert(Context ctx, byte[] encryptedBytes)
			throws Exception {
		CertificateFactory b = CertificateFactory.getInstance("X.509");
		InputStream caInput = null;
		Certificate cer = null;
		// The asset stream is closed in the finally block even when parsing fails, and any parse
		// or I/O error is thrown to the caller.
		caInput = ctx.getAssets().open("acp_test_verify_sign_new.cer");

		try {
			cer = b.generateCertificate(caInput);
		} finally {
			caInput.close();
		}

		PublicKey publicKey = cer.getPublicKey();
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		// doFinal treats the whole input as one RSA block, so input longer than the key's modulus
		// makes the cipher throw rather than return partial output.
		byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
		return decryptedBytes;
	}

	// 这个函数适用于大于128字节的字符串
	public static byte[] decryptLongWithCert(Context ctx, byte[] encryptedBytes)
			throws Exception {
		CertificateFactory b = CertificateFactory.getInstance("X.509");
		InputStream caInput = null;
		Certificate cer = null;
		caInput = ctx.getAssets().open("acp_test_verify_sign_new.cer");
		try {
			cer = b.generateCertificate(caInput);
		} finally {
			caInput.close();
		}

		PublicKey publicKey = cer.getPublicKey();
		// Uses the same mode and padding as the other two
		// methods.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		int modulusSize = encryptedBytes.length;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int i = 0;
		int blockCount = 0;
		while (modulusSize - i > 0) {
			byte[] arrayOfByte;
			// Blocks are 128 bytes, the ciphertext size of a 1024-bit RSA key. For example, 300
			// input bytes are handled as 128, 128 and 44 bytes at offsets 0, 128 and 256. Empty
			// input skips the loop and returns an empty array. Each doFinal resets the cipher, so
			// it can be reused for the next block.
			if (modulusSize - i > 128)
				arrayOfByte = cipher.doFinal(encryptedBytes, i, 128);
			else
				arrayOfByte = cipher.doFinal(encryptedBytes, i, modulusSize - i);
			outputStream.write(arrayOfByte, 0, arrayOfByte.length);
			blockCount++;
			i = blockCount * 128;
		}

		byte[] decryptedBytes = outputStream.toByteArray();
		outputStream.close();
		return decryptedBytes;
	}

	public static byte[] encryptWithCert(Context ctx, byte[] encryptedBytes)
			throws Exception {
		CertificateFactory b = CertificateFactory.getInstance("X.509");
		InputStream caInput = null;
		Certificate cer = null;
		caInput = ctx.getAssets().open("acp_test_verify_sign_new.cer");

		try {
			cer = b.generateCertificate(caInput);
		} finally {
			caInput.close();
		}

		PublicKey publicKey = cer.getPublicKey();

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] b2 = cipher.doFinal(encryptedBytes);
		return b2;
	}
}
