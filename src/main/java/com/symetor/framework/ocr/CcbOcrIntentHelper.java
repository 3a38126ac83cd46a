/*
 * Starts the capture activity for one ID-card side and keeps the caller's listener until the
 * activity reports back. Only one listener is held at a time, so a second start made before the
 * first result arrives replaces the first listener.
 */
package com.symetor.framework.ocr;

import android.app.Activity;
import android.content.Intent;

import com.symetor.framework.ocr.ocrentity.OcrBaseEntity;

/** Starts the ID-card capture screen for one side and hands its result to the listener. */
public class CcbOcrIntentHelper {
	private static final CcbOcrIntentHelper INSTANCE = new CcbOcrIntentHelper();
	private OcrIntentListener listener;

	public interface OcrIntentListener {
		void onSuccess(OcrBaseEntity entity);
	}

	public static CcbOcrIntentHelper getInstance() {
		return INSTANCE;
	}

	public void startOcrIDcardSideFront(Activity activity, OcrIntentListener listener) {
		start(activity, listener, true);
	}

	public void startOcrIDcardSideBack(Activity activity, OcrIntentListener listener) {
		start(activity, listener, false);
	}

	private void start(Activity activity, OcrIntentListener listener, boolean front) {
		this.listener = listener;
		activity.startActivity(new Intent(activity, CcbOcrIntentActivity.class).putExtra(CcbOcrIntentActivity.EXTRA_FRONT, front));
	}

	/**
	 * Package-private, so CcbOcrIntentActivity can call it. The listener is cleared after one
	 * call, so each start yields at most one callback, and a result that arrives with no listener
	 * waiting is dropped.
	 */
	void deliver(OcrBaseEntity entity) {
		if (listener != null) {
			listener.onSuccess(entity);
			listener = null;
		}
	}
}
