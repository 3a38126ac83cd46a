package com.symetor.pboc;

import java.util.HashMap;
import java.util.Map;

/** Messages the kernel steps register for their result codes, for the logs. */
public class ErrorCodeProjection {
	private static final ErrorCodeProjection ECP = new ErrorCodeProjection();
	private final Map<String, String> messages = new HashMap<String, String>();

	public static ErrorCodeProjection getecp() {
		return ECP;
	}

	public synchronized void setValue(String code, String message) {
		messages.put(code, message);
	}

	/** The message registered for code, or the code itself when none was. */
	public synchronized String getErrorMessage(String code) {
		String message = messages.get(code);
		return message == null ? code : message;
	}
}
