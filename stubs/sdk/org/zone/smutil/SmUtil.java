// Stand-in for the SM-crypto ride-QR library org.zone.smutil.SmUtil (not served). It makes the ride
// code from the seed and key the backend issues, with the SM2 signature over an SM3 digest
// (BouncyCastle): code = HEX( seed | now (4 bytes, seconds, big-endian) | SM2 signature r|s (64 bytes) ),
// signed with the key as the SM2 private scalar (32 bytes, big-endian) and the default SM2 user id.
package org.zone.smutil;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

public class SmUtil {
    private ECDomainParameters mDomain;
    private SecureRandom mRandom;

    /** Sets up the SM2 curve (sm2p256v1). */
    public void a() {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        mDomain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
        mRandom = new SecureRandom();
    }

    /** The ride-QR content for this seed, signed now with key. */
    public String a(byte[] key, byte[] seed) {
        if (mDomain == null) a();
        if (key == null || key.length == 0 || seed == null || seed.length == 0) {
            throw new IllegalArgumentException("empty key or seed");
        }
        BigInteger d = new BigInteger(1, key);
        if (d.signum() == 0 || d.compareTo(mDomain.getN()) >= 0) {
            throw new IllegalArgumentException("key is not an SM2 private key");
        }
        byte[] data = ByteBuffer.allocate(seed.length + 4).put(seed)
                .putInt((int) (System.currentTimeMillis() / 1000)).array();
        SM2Signer signer = new SM2Signer(new PlainDSAEncoding());
        signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(d, mDomain), mRandom));
        signer.update(data, 0, data.length);
        try {
            byte[] signature = signer.generateSignature();
            return Hex.toHexString(ByteBuffer.allocate(data.length + signature.length).put(data).put(signature).array())
                    .toUpperCase();
        } catch (CryptoException e) {
            throw new IllegalStateException("SM2 signing failed", e);
        }
    }
}
