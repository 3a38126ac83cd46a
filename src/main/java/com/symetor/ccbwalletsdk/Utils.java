package com.symetor.ccbwalletsdk;

import Utils.AppConfig;

import android.content.Context;

public class Utils {
	/** The SDK keeps the application context for the bank components. */
	public static void setContext(Context context) {
		AppConfig.appContext = context.getApplicationContext();
	}
}
