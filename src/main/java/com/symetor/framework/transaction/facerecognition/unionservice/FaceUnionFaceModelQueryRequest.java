package com.symetor.framework.transaction.facerecognition.unionservice;

import com.symetor.framework.transaction.TransactionRequest;
import com.symetor.framework.transaction.facerecognition.unionservice.base.FaceUnionServiceBaseResponse;
import com.symetor.framework.transaction.securityserver.SecurityServerTxRouteResponse;

/** Asks the union face service whether the customer has a face model. The gateway code of this query is
 * not in the code (blank). */
public class FaceUnionFaceModelQueryRequest extends TransactionRequest<SecurityServerTxRouteResponse> {
	public FaceUnionFaceModelQueryRequest() {
		super("", FaceUnionServiceBaseResponse.class);
	}
}
