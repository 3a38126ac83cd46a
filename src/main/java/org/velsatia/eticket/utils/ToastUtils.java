/*
 * Shows long toasts, either posted to the main looper or through one reused static Toast.
 */
package org.velsatia.eticket.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

	static Toast toast;

	public static void show(final Context context, final String text) {

		// Posting to the main looper lets callers on any thread show a toast.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});

	}
	
	public static void showOld(Context context, String text) {
		try {
			// The first call creates the Toast from the given context, and later calls only
			// replace its text; any exception falls back to show.
			if (toast != null) {
				toast.setText(text);
			} else {
				toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
			}

			toast.show();
		} catch (Exception e) {
			show(context, text);
		}
	}

}
