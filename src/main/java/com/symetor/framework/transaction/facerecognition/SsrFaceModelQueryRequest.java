package com.symetor.framework.transaction.facerecognition;

import com.symetor.framework.transaction.TransactionRequest;
import com.symetor.framework.transaction.securityserver.SecurityServerTxRouteResponse;

/** Asks the security server whether the customer has a face model. The gateway code of this query is not
 * in the code (blank). */
public class SsrFaceModelQueryRequest extends TransactionRequest<SecurityServerTxRouteResponse> {
	public SsrFaceModelQueryRequest() {
		super("", SecurityServerTxRouteResponse.class);
	}
}
