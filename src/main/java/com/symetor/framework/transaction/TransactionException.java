package com.symetor.framework.transaction;

/** A transaction the bank's gateway (or the way to it) refused, with the gateway's error code. */
public class TransactionException extends Exception {
	private final String code;

	public TransactionException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
