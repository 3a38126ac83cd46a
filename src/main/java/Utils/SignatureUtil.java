/*
 * Builds a Base64 PKCS#7 signed-data structure from a certificate and signature bytes that
 * CertUtils supplies for a given payload. signPayload hex-encodes the GBK bytes of the payload and
 * gets back hex text for the certificate and the signature. It parses the certificate with the
 * BouncyCastle X.509 factory and hands both to generateSignature for packaging.
 */
package Utils;

import android.util.Base64;

import com.symetor.hce.PBOCHCE.sign.PKCS7SignedData;
import com.symetor.hce.PBOCHCE.sign.PKCS7SignedDataGenerater;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SignatureUtil {
	static {
		// Registers BouncyCastle once when the class loads, because signPayload asks for the X.509
		// factory from provider BC by name.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}
	
	public static String signPayload(String payload) throws NoSuchProviderException {
		HashMap<String, String> certMap = null;
		try{
			certMap = CertUtils.getCertCommonName(CryptoUtils.bytesToHexAll(payload.getBytes("GBK")));
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			LogHelper.AppLog.info(e.toString());
		}
		if (certMap == null) {
			LogHelper.AppLog.info("digitalSinature为空！");
			// A null map here means either the GBK encoding failed or CertUtils returned no map.
			return null;
		}
		try {
			LogHelper.AppLog.info("digitalSignature cert length is = \n" + CryptoUtils.asciiToBcd(certMap.get("cerString")).length);
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
			ByteArrayInputStream fis = new ByteArrayInputStream(
					CryptoUtils.asciiToBcd(certMap.get("cerString")));
			CertPath certPath = cf.generateCertPath(fis, "PKCS7");
			List<X509Certificate> certs = (List<X509Certificate>) certPath.getCertificates();
			// Only the first certificate in the PKCS7 path is used.
			X509Certificate cert = certs.get(0);
			String digitalSinature = generateSignature(CryptoUtils.asciiToBcd(certMap.get("signData")),
					cert, false);
			LogHelper.AppLog.info("签名完成");
			return digitalSinature;
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String generateSignature(byte[] data, X509Certificate cert,
			boolean signDetached) {
		PKCS7SignedData sig = new PKCS7SignedData();
		// The digest OID is SHA-1 and the encryption OID is RSA. data is set as the finished
		// signature value, so nothing is signed here; the method only packages an existing
		// signature with its certificate.
		sig.setDigestAlgOid("1.3.14.3.2.26");
		sig.setDigestEncryptionAlgOid("1.2.840.113549.1.1.1");
		sig.setSignCertIssuerSubjectDer(cert.getIssuerX500Principal()
				.getEncoded());
		sig.setSignCertSN(cert.getSerialNumber());
		sig.setSignature(data);
		X509Certificate[] certs = new X509Certificate[1];
		certs[0] = cert;
		sig.setCerts(certs);
		PKCS7SignedDataGenerater pPkcs7SignGen = new PKCS7SignedDataGenerater(
				sig);
		byte[] b;
		try {
			b = pPkcs7SignGen.generatePKCS7SignedData();
		} catch (CertificateEncodingException e) {
			// Errors come back in the same String as a success, as a code prefix followed by the
			// exception message, so callers must tell them apart from Base64 output.
			return new StringBuilder("20009001").append(e.getMessage())
					.toString();

		} catch (IOException e) {
			return new StringBuilder("20009002").append(e.getMessage())
					.toString();
		}

		// NO_WRAP keeps the Base64 text on one line.
		String result = new String(Base64.encode(b, Base64.NO_WRAP)).toString();
		return result;
	}
}
