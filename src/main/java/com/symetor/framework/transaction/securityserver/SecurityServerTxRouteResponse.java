package com.symetor.framework.transaction.securityserver;

import com.symetor.framework.transaction.TransactionResponse;

/** Answer routed through the security server: its return code, and an encoded JSON sub-answer. */
public class SecurityServerTxRouteResponse extends TransactionResponse {
	public String RETURN_CODE = "";

	public String getReturnCode() {
		return RETURN_CODE;
	}

	/** Base of the beans a sub-answer decodes into. */
	public static class BaseEnCodeJsonBean {
	}
}
