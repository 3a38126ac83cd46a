/*
 * The base callback for transactions. TransactionRequest.send calls deliver from its worker
 * thread, and deliver posts to the main looper, so onResult or handleTransException always runs on
 * the UI thread.
 */
package com.symetor.framework.transaction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.symetor.framework.ui.widget.CcbDialogUtil;

/** Receives a transaction's answer on the main thread; errors show the gateway's message by default. */
public abstract class RunUiThreadResultListener<T> {
	protected final Context context;

	public RunUiThreadResultListener(Context context) {
		this.context = context;
	}

	public abstract void onResult(T result, Exception transException);

	/**
	 * The default error path: a TransactionException supplies the gateway code and any other
	 * exception an empty code, while the message fills the dialog. Override this to handle errors
	 * differently.
	 */
	public void handleTransException(Exception transException) {
		String code = transException instanceof TransactionException ? ((TransactionException) transException).getCode() : "";
		showErrDialog(context, code, transException.getMessage());
	}

	/** title is the gateway's error (consult) code. */
	protected void showErrDialog(Context context, String title, String message) {
		CcbDialogUtil.showConsultCodeDialog(context, "", message, title);
	}

	void deliver(final T result, final Exception error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// On error onResult is never called, so subclasses see failures only through
				// handleTransException.
				if (error == null) {
					onResult(result, null);
				} else {
					handleTransException(error);
				}
			}
		});
	}
}
