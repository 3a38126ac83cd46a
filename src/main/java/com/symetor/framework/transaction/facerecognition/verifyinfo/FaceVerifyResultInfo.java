package com.symetor.framework.transaction.facerecognition.verifyinfo;

/** The face verification result a listener keeps. */
public class FaceVerifyResultInfo {
}
