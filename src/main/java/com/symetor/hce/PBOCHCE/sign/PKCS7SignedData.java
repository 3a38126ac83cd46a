/*
 * Holds the pieces of a one-signer PKCS#7 SignedData for PKCS7SignedDataGenerater, which reads
 * these package-private fields directly; each setter only stores its argument.
 */
package com.symetor.hce.PBOCHCE.sign;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

/** The parts of a PKCS#7 SignedData whose signature was made elsewhere (on the secure element). */
public class PKCS7SignedData {
	String digestAlgOid;
	String digestEncryptionAlgOid;
	byte[] signCertIssuerSubjectDer;
	BigInteger signCertSN;
	byte[] signature;
	/**
	 * The generator loops over this array to fill the certificates set, so it must be set to a
	 * non-null array before generating.
	 */
	X509Certificate[] certs;

	public void setDigestAlgOid(String oid) {
		this.digestAlgOid = oid;
	}

	public void setDigestEncryptionAlgOid(String oid) {
		this.digestEncryptionAlgOid = oid;
	}

	public void setSignCertIssuerSubjectDer(byte[] der) {
		this.signCertIssuerSubjectDer = der;
	}

	public void setSignCertSN(BigInteger sn) {
		this.signCertSN = sn;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public void setCerts(X509Certificate[] certs) {
		this.certs = certs;
	}
}
