package com.symetor.framework.transaction.facerecognition.unionservice;

/** Whether the customer's face data lives with the union face service rather than the security server. */
public class FaceRequestControllerUtils {
	public static boolean unionService = false;

	public static boolean isUserBelongs2UnionService() {
		return unionService;
	}
}
