/*
 * Shows a one-button dialog whose button only dismisses it. A non-empty consult code is appended
 * in parentheses on its own line: message Timeout with code 500 shows Timeout, then (500) on the
 * next line.
 */
package com.symetor.framework.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

/** Error dialogs that carry the gateway's consult code. */
public class CcbDialogUtil {

	public static void showConsultCodeDialog(Context context, String title, String message, String consultCode) {
		String text = TextUtils.isEmpty(consultCode) ? message : message + "\n(" + consultCode + ")";
		CcbDialog.showDialog(context, title, text, null, null, "确定", new CcbDialog.OnClickListenerDelegate() {
			@Override
			public void clickDelegate(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}
}
