package com.symetor.WristBand;

import android.content.Context;

/**
 * A bank bracelet holding card applications, reached over Bluetooth. Calls answer through the callback:
 * errorCode 0 is success.
 */
public interface CCBWristBandInterface {

	class WristBandDevice {
		public String devMac;
		public String devName;
		public String devSerial;
		public String devType;
	}

	interface OnSafeCallback {
		void onResult(int errorCode, Object result);
	}

	/** Whether a bracelet is connected. */
	boolean isConnected();

	/**
	 * Sends one APDU (hex) to the bracelet's secure element; the result is the response hex with its status
	 * word. With encrypted set, both travel enciphered under the channel key.
	 */
	void sendAPDU(Context context, String apdu, boolean encrypted, OnSafeCallback callback);

	void disconnect(Context context, WristBandDevice device, OnSafeCallback callback);
}
