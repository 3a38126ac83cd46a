package stub.qrsdk;

import com.google.gson.JsonObject;

import java.security.KeyPair;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the app backend's side of the ride-code platform (the merchant): it holds the
 * merchant key whose public half is registered with {@link QrSdkServer#registerApp}, and signs the
 * SDK's session sign-in as the backend's openapi/emetro/auth/str does. The answer's keys
 * (authStr, signature, signType) are those the app's signer reads.
 */
public class QrSdkMerchant {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final KeyPair keys = QrSdkCrypto.rsaKeyPair(2048);

    /** The merchant public key (X.509, Base64) to register with the platform. */
    public String publicKey() {
        return QrSdkCrypto.publicKey(keys);
    }

    /**
     * authStr = {"user_id","timestamp" (yyyyMMddHHmmss),"nonce","random"} signed with the merchant key
     * (RSA2). The sequence and version only go into the nonce's log line of a real backend; here the
     * nonce is fresh.
     */
    public Map<String, String> signAuth(String random, String sequence, String version, String userId, String appId) {
        JsonObject auth = new JsonObject();
        auth.addProperty("user_id", userId);
        auth.addProperty("timestamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        auth.addProperty("nonce", Long.toHexString(RANDOM.nextLong()));
        auth.addProperty("random", random);
        String authStr = auth.toString();
        Map<String, String> answer = new HashMap<>();
        answer.put("authStr", authStr);
        answer.put("signature", QrSdkCrypto.sign(authStr, keys.getPrivate(), "RSA2"));
        answer.put("signType", "RSA2");
        return answer;
    }
}
