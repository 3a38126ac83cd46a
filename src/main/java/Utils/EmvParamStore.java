package Utils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Terminal EMV parameters: the certification authority public keys, by RID (5 bytes hex) and index (tag 8F).
 * The terminal loads them from its parameter download; none is built in.
 */
public class EmvParamStore {
	private static final Map<String, BigInteger[]> CA_KEYS = new HashMap<String, BigInteger[]>();

	public static void addCaPublicKey(String rid, String index, BigInteger modulus, BigInteger exponent) {
		CA_KEYS.put((rid + index).toUpperCase(), new BigInteger[] { modulus, exponent });
	}

	/** {modulus, exponent} or null when the terminal holds no such key. */
	public static BigInteger[] getCaPublicKey(String rid, String index) {
		return CA_KEYS.get((rid + index).toUpperCase());
	}
}
