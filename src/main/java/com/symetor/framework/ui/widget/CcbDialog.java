/*
 * Builds AlertDialogs with up to two buttons and shows them immediately. Both public methods pass
 * through show, which sets the title, message, cancelability and buttons and returns the dialog
 * already shown. The BlueNet variant first adds an icon and joins content, the optional subContent
 * and tips into one message.
 */
package com.symetor.framework.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/** The framework's two-button dialogs. */
public class CcbDialog {

	public interface OnClickListenerDelegate {
		void clickDelegate(Dialog dialog);
	}

	public static Dialog showDialog(Context context, String title, String message, String leftText,
			OnClickListenerDelegate left, String rightText, OnClickListenerDelegate right) {
		// Dialogs from this method are always cancelable.
		return show(new AlertDialog.Builder(context), title, message, leftText, left, rightText, right, true);
	}

	/** The BlueNet consent dialog: the asking app's icon, the request and the data it wants (tips). */
	public static Dialog showDialogWithBlueNetAuhorize(Context context, String title, String content, String subContent,
			String leftText, OnClickListenerDelegate left, String rightText, OnClickListenerDelegate right,
			Drawable icon, String tips, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(icon);
		StringBuilder message = new StringBuilder(content);
		if (!TextUtils.isEmpty(subContent)) {
			message.append('\n').append(subContent);
		}
		// tips is always appended after a newline, even when subContent is empty.
		message.append('\n').append(tips);
		return show(builder, title, message.toString(), leftText, left, rightText, right, cancelable);
	}

	private static Dialog show(AlertDialog.Builder builder, String title, String message, String leftText,
			final OnClickListenerDelegate left, String rightText, final OnClickListenerDelegate right,
			boolean cancelable) {
		// An empty title leaves the dialog without a title bar text.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message).setCancelable(cancelable);
		// The click handlers are created before the dialog exists, so this one-element array lets
		// them reach it once create fills it. Clicks can only come after show, so dialog[0] is set
		// by then.
		final AlertDialog[] dialog = new AlertDialog[1];
		// A null delegate leaves out that button whatever its text, and an empty text falls back
		// to 取消 or 确定.
		if (left != null) {
			builder.setNegativeButton(TextUtils.isEmpty(leftText) ? "取消" : leftText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					left.clickDelegate(dialog[0]);
				}
			});
		}
		if (right != null) {
			builder.setPositiveButton(TextUtils.isEmpty(rightText) ? "确定" : rightText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					right.clickDelegate(dialog[0]);
				}
			});
		}
		dialog[0] = builder.create();
		dialog[0].show();
		return dialog[0];
	}
}
