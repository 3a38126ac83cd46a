package com.symetor.framework.transaction.facerecognition.verifyinfo;

/** A face verification request whose parameters a listener may change before it is sent. */
public interface IFaceVerifyRequestInterface {
}
