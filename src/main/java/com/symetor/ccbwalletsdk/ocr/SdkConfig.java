package com.symetor.ccbwalletsdk.ocr;

import Utils.AppConfig;

public class SdkConfig {
	/** Debug builds log the OCR engine's fingerprint. */
	public static boolean debug = false;

	public static boolean isDebug() {
		return debug;
	}

	/** The SDK's root folder: the app's files folder. */
	public static String getRootPath() {
		return AppConfig.appContext == null ? "" : AppConfig.appContext.getFilesDir().getPath();
	}
}
