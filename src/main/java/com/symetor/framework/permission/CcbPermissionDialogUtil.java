package com.symetor.framework.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class CcbPermissionDialogUtil {
	private static final CcbPermissionDialogUtil INSTANCE = new CcbPermissionDialogUtil();
	/** The request code CcbRequestPermissionAct waits for. */
	private static final int REQUEST_CODE = 0xff00;

	public static CcbPermissionDialogUtil getInstance() {
		return INSTANCE;
	}

	/** Opens the system setting that lets this app install packages; the result returns to the activity. */
	public void jumpInstallApkPermissionSetting(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
				Uri.parse("package:" + activity.getPackageName()));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
