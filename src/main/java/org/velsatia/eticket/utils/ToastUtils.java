package org.velsatia.eticket.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

	static Toast toast;

	public static void show(Context context, String text) {

		Looper.prepare();

		Toast.makeText(context, text, Toast.LENGTH_LONG).show();

		Looper.loop();

	}
	
	public static void showOld(Context context, String text) {
		try {
			if (toast != null) {
				toast.setText(text);
			} else {
				toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
			}

			toast.show();
		} catch (Exception e) {
			Looper.prepare();

			Toast.makeText(context, text, Toast.LENGTH_LONG).show();

			Looper.loop();
		}
	}

}
