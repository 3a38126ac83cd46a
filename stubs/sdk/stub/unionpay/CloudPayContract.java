// Stand-in for the UnionPay (云闪付) app's auto-pay contract page, which can't be had here. There the
// user signs the contract; the UnionPay platform tells the backend the contract code (the backend
// stand-in's POST stub/pay/contract) and hands the app that code with a one-time auth code. Like a
// phone without the UnionPay app it signs nothing; only a test's own call (userSigned) stands for a
// contract the user signed there.
package stub.unionpay;

import android.app.Activity;

import java.util.UUID;

public final class CloudPayContract {
	public interface Callback {
		void onSigned(String authCode, String contractCode);
	}

	private static String signedContractCode;

	private CloudPayContract() {
	}

	/** Test hook: the user signed the contract whose code the platform sent the backend. */
	public static void userSigned(String contractCode) {
		signedContractCode = contractCode;
	}

	/** Opens the contract page; false when the UnionPay app is missing, else the signed contract's codes, once. */
	public static boolean sign(Activity activity, Callback callback) {
		String contractCode = signedContractCode;
		if (contractCode == null) return false;
		signedContractCode = null;
		callback.onSigned(UUID.randomUUID().toString().replace("-", ""), contractCode);
		return true;
	}
}
