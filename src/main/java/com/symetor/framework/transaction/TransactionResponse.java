package com.symetor.framework.transaction;

/** The gateway's JSON answer: SUCCESS "true", or ERRCODE and ERRMSG. */
public class TransactionResponse {
	public String SUCCESS = "";
	public String ERRCODE = "";
	public String ERRMSG = "";

	public boolean isSuccess() {
		return "true".equalsIgnoreCase(SUCCESS);
	}
}
