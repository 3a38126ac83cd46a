package com.lorvatix.mobile.signutil;

/**
 * Provides methods to sign and verify sign with SM2 algorithm.
 * <p>
 * It can also get version of SignUtil SDK.
 * </p>
 *
 * <pre>
 *         byte[] sm2Signature;
 *
 *         // SM2 sign start
 *         try {
 *             sm2Signature = SignUtil.sm2Sign(message, privateKeyString);
 *         } catch (SignException e) {
 *             e.printStackTrace();
 *             switch (e.getErrorCode()) {
 *                 case ERROR_PLAIN_EMPTY:
 *                    // plain empty
 *                    break;
 *                 case ERROR_KEY_INVALID:
 *                    // key invalid
 *                    break;
 *                 case ERROR_DIGEST:
 *                    // digest error
 *                    break;
 *                 case ERROR_SIGN:
 *                    // sign error
 *                    break;
 *             }
 *         }
 *         // SM2 sign end
 * </pre>
 *
 */
@Keep
public final class SignUtil {

    @Keep
    public static final int ERROR_PLAIN_EMPTY = 0x21620001;
    @Keep
    public static final int ERROR_KEY_INVALID = 0x21620002;
    @Keep
    public static final int ERROR_SIGN        = 0x21620004;
    @Keep
    public static final int ERROR_DIGEST      = 0x21620005;

    private SignUtil() {
    }

    /**
     * sign with SM2 algorithm.
     *
     * @param plain the message to sign
     * @param private_key_b64 the private key to sign. the length must be 192.
     * @return sm2 sign of the message
     * @throws SignException throw if other exceptions occur during sign
     */
    @Keep
    public static byte[] sm2Sign(byte[] plain, String private_key_b64) throws SignException {
        checkPlainNotEmpty(plain);
        // The key string must be exactly 192 characters. Null or any other length fails with
        // ERROR_KEY_INVALID before the native call.
        if (private_key_b64 == null || private_key_b64.length() != 192) {
            throw createException(ERROR_KEY_INVALID);
        }

        JniResult<byte[]> result = hdd38cf6b8d09b3ce0f837fa2decbc82dee19808c(plain, private_key_b64);
        // Any nonzero code is passed through unchanged as the exception's error code. A code
        // outside the four constants gets the message "Unknown error".
        boolean success = result.code == 0;

        if (success) {
            return result.value;
        } else {
            throw createException(result.code);
        }
    }

    /**
     * verify SM2 signature of the message.
     *
     * @param plain the message to verify
     * @param sm2r the 'r' of sm2 signature
     * @param sm2s the 's' of sm2 signature
     * @return returns true if verification succeeds; returns false if verification fails; otherwise returns false, too.
     */
    @Keep
    public static boolean verifySm2Signature(byte[] plain, byte[] sm2r, byte[] sm2s) {
        // Invalid input returns false instead of throwing, so callers cannot tell malformed
        // arguments from a signature that did not verify.
        try {
            checkPlainNotEmpty(plain);
            // r and s must each be exactly 64 bytes. The codes thrown here are never seen outside
            // this method.
            if(sm2r == null || sm2r.length != 64){
                throw createException(ERROR_KEY_INVALID);
            }
            if(sm2s == null || sm2s.length != 64){
                throw createException(-1);
            }
        } catch (SignException e) {
            return false;
        }

        return hbc1b63ba5874d9034811958ee84a1d81bc96040d(plain, sm2r, sm2s);
    }

    private static void checkPlainNotEmpty(byte[] plain) throws SignException {
        // Null and zero-length messages are both rejected with the same code.
        if (plain == null || plain.length == 0) {
            throw createException(ERROR_PLAIN_EMPTY);
        }
    }

    private static SignException createException(int errorCode) {
        return new SignException(errorCode, getErrorMessage(errorCode));
    }

    private static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case ERROR_PLAIN_EMPTY:
                return "Plain is empty";
            case ERROR_KEY_INVALID:
                return "Key is invalid";
            case ERROR_DIGEST:
                return "Digest failed";
            case ERROR_SIGN:
                return "Sign failed";
            default:
                return "Unknown error";
        }
    }

    /**
     * Get version of the library
     *
     * @return returns current version
     */
    @Keep
    public static String getVersion() {
        return "1.0.1.2";
    }

    private static native JniResult<byte[]> hdd38cf6b8d09b3ce0f837fa2decbc82dee19808c(byte[] plain, String private_key_b64);

    private static native boolean hbc1b63ba5874d9034811958ee84a1d81bc96040d(byte[] plain, byte[] sm2r, byte[] sm2s);

    static {
        // Runs when the class is first initialised, and both native methods need it. If the
        // library cannot be loaded, the first use of SignUtil throws an Error.
        System.loadLibrary("gmsign");
    }
}
