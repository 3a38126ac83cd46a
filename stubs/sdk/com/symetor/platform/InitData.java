// Stand-in for the CCB mobile platform's InitData, which loads the platform configuration before a call.
package com.symetor.platform;

import android.app.Activity;

public class InitData {

	public InitData(Activity activity) {
	}

	public void iniConfig(Activity activity) {
	}
}
