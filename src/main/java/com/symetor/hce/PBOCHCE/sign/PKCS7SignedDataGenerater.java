/*
 * Builds a DER PKCS#7 SignedData from a PKCS7SignedData whose signature already exists: the
 * algorithm identifiers, certificates and signer identity are assembled into one SignerInfo, then
 * wrapped in ContentInfo structures.
 */
package com.symetor.hce.PBOCHCE.sign;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

/** DER encoding of a detached PKCS#7 SignedData (RFC 2315) with one signer and its certificates. */
public class PKCS7SignedDataGenerater {
	private final PKCS7SignedData data;

	public PKCS7SignedDataGenerater(PKCS7SignedData data) {
		this.data = data;
	}

	public byte[] generatePKCS7SignedData() throws CertificateEncodingException, IOException {
		// Both algorithm identifiers carry an explicit NULL parameter; the same digest identifier
		// also fills the SignedData digestAlgorithms set.
		AlgorithmIdentifier digest = new AlgorithmIdentifier(new ASN1ObjectIdentifier(data.digestAlgOid), DERNull.INSTANCE);
		AlgorithmIdentifier encryption = new AlgorithmIdentifier(new ASN1ObjectIdentifier(data.digestEncryptionAlgOid),
				DERNull.INSTANCE);
		ASN1EncodableVector certs = new ASN1EncodableVector();
		// Each certificate is re-parsed from its DER encoding; getEncoded can throw
		// CertificateEncodingException, which propagates to the caller.
		for (X509Certificate cert : data.certs) {
			certs.add(Certificate.getInstance(cert.getEncoded()));
		}
		// The DER must parse as an X.500 Name, since X500Name.getInstance reads it; together with
		// the serial number it names the signing certificate.
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(X500Name.getInstance(data.signCertIssuerSubjectDer),
				data.signCertSN);
		// Version 1 with no authenticated or unauthenticated attributes, so under RFC 2315 the
		// signature stands for the content digest itself.
		SignerInfo signer = new SignerInfo(new ASN1Integer(1), issuer, digest, null, encryption,
				new DEROctetString(data.signature), null);
		// The inner ContentInfo of type data has no content, which makes the signature detached;
		// the CRL field is left out.
		SignedData signed = new SignedData(new ASN1Integer(1), new DERSet(digest),
				new ContentInfo(PKCSObjectIdentifiers.data, null), new DERSet(certs), null, new DERSet(signer));
		return new ContentInfo(PKCSObjectIdentifiers.signedData, signed).getEncoded(ASN1Encoding.DER);
	}
}
