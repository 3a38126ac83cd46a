package com.symetor.framework.bluenet.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/** The app's name and icon for the authorization dialog. */
public class AppUtils {

	public static String getAppName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		return String.valueOf(context.getPackageManager().getApplicationLabel(info));
	}

	public static Drawable getAppIcon(Context context) {
		return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
	}

	/** The icon a caller passes as a Base64 picture; the app's icon when it is empty or unreadable. */
	public static Drawable getAppIcon(Context context, String labelIcon) {
		try {
			byte[] bytes = Base64.decode(labelIcon, Base64.DEFAULT);
			Bitmap bitmap = bytes.length > 0 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
			if (bitmap != null) {
				return new BitmapDrawable(context.getResources(), bitmap);
			}
		} catch (Exception e) {
			// not a picture: the app's own icon below
		}
		return getAppIcon(context);
	}
}
