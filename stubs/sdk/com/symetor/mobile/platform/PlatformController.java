// Stand-in for the CCB mobile platform's PlatformController, which forwards an interface call to the bank's
// servers from inside the CCB app. Outside that app no platform is there: every call finishes unsuccessfully.
package com.symetor.mobile.platform;

import android.app.Activity;

import java.util.HashMap;

public class PlatformController {

	public interface Callback {
		void onFinished(boolean isOk, Object responseData);
	}

	public static void callInterface(Activity activity, HashMap<String, String> params, String interfaceName,
			Callback callback) {
		callback.onFinished(false, null);
	}
}
