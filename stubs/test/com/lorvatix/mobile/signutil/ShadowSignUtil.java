// Stand-in for libgmsign, the native SM2 library behind com.lorvatix.mobile.signutil.SignUtil (the .so
// can't be had). SignUtil binds it through two hashed JNI methods; a Java class can't stand in for a
// System.loadLibrary library, so this is a Robolectric shadow of exactly those two native methods,
// registered for every run in src/test/resources/robolectric.properties (shadows=) — Robolectric is
// the host that runs the app here and turns the loadLibrary call into a no-op. It lives in SignUtil's
// package because the native method returns the package-private JniResult. The SM2 work is done by
// BouncyCastle (curve sm2p256v1, SM3, default user id).
// Formats, worked out from SignUtil's callers:
// - key: 192 characters. The only caller (CCBQRCodeMaker) passes the seed answer's "KeyHex": 192 hex
//   digits = 96 bytes = private d (32) || public X (32) || public Y (32).
// - signature: verifySm2Signature takes r and s as 64 bytes each, i.e. each as 64 hex digits; so the
//   signature is hex(r) || hex(s) in ASCII, 128 bytes (CCBQRCodeMaker appends it to seed || time).
// - verifying takes no key: it uses the public key of the last key that signed (false before any).
package com.lorvatix.mobile.signutil;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

@Implements(value = SignUtil.class, isInAndroidSdk = false)
public class ShadowSignUtil {
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    private static volatile ECPublicKeyParameters lastPublicKey;

    /** sm2Sign's native part: code 0 and the signature, or ERROR_KEY_INVALID / ERROR_SIGN. */
    @Implementation
    protected static JniResult<byte[]> hdd38cf6b8d09b3ce0f837fa2decbc82dee19808c(byte[] plain, String key) {
        ECPrivateKeyParameters priv;
        ECPublicKeyParameters pub;
        try {
            byte[] k = Hex.decodeStrict(key);
            BigInteger d = new BigInteger(1, Arrays.copyOfRange(k, 0, 32));
            ECPoint q = CURVE.getCurve().createPoint(new BigInteger(1, Arrays.copyOfRange(k, 32, 64)),
                    new BigInteger(1, Arrays.copyOfRange(k, 64, 96)));
            if (d.signum() == 0 || d.compareTo(DOMAIN.getN()) >= 0 || !q.isValid()
                    || !DOMAIN.getG().multiply(d).normalize().equals(q.normalize())) {
                return new JniResult<>(SignUtil.ERROR_KEY_INVALID, null);
            }
            priv = new ECPrivateKeyParameters(d, DOMAIN);
            pub = new ECPublicKeyParameters(q, DOMAIN);
        } catch (RuntimeException e) {
            return new JniResult<>(SignUtil.ERROR_KEY_INVALID, null);
        }
        try {
            SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
            signer.init(true, new ParametersWithRandom(priv, new SecureRandom()));
            signer.update(plain, 0, plain.length);
            byte[] rs = signer.generateSignature();
            lastPublicKey = pub;
            return new JniResult<>(0, Hex.toHexString(rs).toUpperCase().getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            return new JniResult<>(SignUtil.ERROR_SIGN, null);
        }
    }

    /** verifySm2Signature's native part. */
    @Implementation
    protected static boolean hbc1b63ba5874d9034811958ee84a1d81bc96040d(byte[] plain, byte[] r, byte[] s) {
        ECPublicKeyParameters pub = lastPublicKey;
        if (pub == null) {
            return false;
        }
        try {
            byte[] rs = Hex.decodeStrict(new String(r, StandardCharsets.US_ASCII) + new String(s, StandardCharsets.US_ASCII));
            SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
            signer.init(false, pub);
            signer.update(plain, 0, plain.length);
            return signer.verifySignature(rs);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
