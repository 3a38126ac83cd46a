/*
 * Checks permissions against the application context stored in AppConfig. That context must be set
 * first, through the SDK's Utils.setContext, or every check reports false.
 */
package com.symetor.framework.util;

import Utils.AppConfig;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class CcbUtils {
	/** Whether the app holds the permission; installing packages is its own setting from Android 8. */
	public static boolean hasAppPermission(String permission) {
		Context context = AppConfig.appContext;
		if (context == null) {
			return false;
		}
		if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return context.getPackageManager().canRequestPackageInstalls();
		}
		// Every other permission, and package installs before Android 8, use the ordinary runtime
		// grant check.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
