package com.symetor.ccbwalletsdk;

/** Receives the SDK's result as JSON text. */
public interface CCBWalletSDKResultListener {
	void onResult(String result);
}
