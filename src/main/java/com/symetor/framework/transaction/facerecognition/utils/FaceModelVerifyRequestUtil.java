/*
 * Declares the types used by the face-model verify flow; this code sends no request itself.
 * ErrType gives error categories whose code and message can be changed at run time. ErrMsgDetail
 * gives fixed parse-failure codes. VerifySuccessResult holds the fields of a successful
 * verification, and the listener carries a FaceVerifyResultInfo along with its hooks. A caller
 * must implement success and may override the error dialog and the request-parameter hook.
 */
package com.symetor.framework.transaction.facerecognition.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.symetor.framework.transaction.facerecognition.verifyinfo.FaceVerifyResultInfo;
import com.symetor.framework.transaction.facerecognition.verifyinfo.IFaceVerifyRequestInterface;
import com.symetor.framework.ui.widget.CcbDialogUtil;

public class FaceModelVerifyRequestUtil {
    private static final String TAG = "FaceModelVerifyRequestUtil";

    /**
     * Enum constants are single shared instances, so a value set through setErrCode or setErrMsg
     * is seen by every later user in the process until it is set again.
     */
    public enum ErrType {
        TransParseResultErr("", "解析失败，请联系555-0100。"),
        AuthScoreTooLow("MCLWa13012000", "您的脸部信息不匹配。"),//分数过低
        /**
         * Starts with an empty code and message, which only the setters can change.
         */
        ErrorFromTrans("", ""),
        ;

        private String errCode;
        private String errMsg;

        ErrType(String errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }

        public String getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrCode(String errCode) {
            this.errCode = errCode;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }
    }

    /**
     * Unlike ErrType, these fields are final, so the codes and messages never change.
     */
    public enum ErrMsgDetail {
		/**
			MCLWa130120XX 末两位为分类码：

			01：返回结果为空
			02: 无认证明细信息
			03: 无认证加密结果

			消息描述写死
		 */
        ParseErrFull("MCLWa13012001", "解析失败，请联系555-0100. (Response is null)"),
        /**
         * Per the comment above, the last two digits 02 mark a missing auth detail, following 01
         * for a null response; AuthScoreTooLow uses the same prefix with 00.
         */
        ParseErrAuthDetailInfoNull("MCLWa13012002", "解析失败，请联系555-0100. (AuthDetailInfo is null)"),
        ParseErrAuthEncodeResultNull("MCLWa13012003", "解析失败，请联系555-0100. (AuthEncodeResult is null)"),
        ;

        private final String mErrCode;
        private final String mErrMsg;

        ErrMsgDetail(String errCode, String errMsg) {
            this.mErrCode = errCode;
            this.mErrMsg = errMsg;
        }

        public String getErrCode() {
            return mErrCode;
        }

        public String getErrMsg() {
            return mErrMsg;
        }
    }

    /**
     * All fields start as "" rather than null, so reading an unset field yields empty text.
     */
    public static class VerifySuccessResult {
        public String Cmp_Rslt_Ind = "";
        public String Rslt_Ret_Inf = "";
        public String Smlr_Dgr_Cmnt = "";
        public String Sys_Trans_Flow = "";
        public String Comm_Auth_Fields = "";

        @Override
        public String toString() {
            // Prints only Sys_Trans_Flow and Comm_Auth_Fields with no separator between them, e.g.
            // "VerifySuccessResult{Sys_Trans_Flow=abcComm_Auth_Fields=xyz}".
            return "VerifySuccessResult{" +
                    "Sys_Trans_Flow=" + Sys_Trans_Flow +
                    "Comm_Auth_Fields=" + Comm_Auth_Fields +
                    '}';
        }
    }

    public static abstract class IFaceModelVerifyResultListener {
        /**
         * Null until setFaceVerifyResultInfo is called; the listener only holds this value and
         * never reads it itself.
         */
        private FaceVerifyResultInfo mFaceVerifyResultInfo;

        // 显示错误信息，可由调用者处理此错误
        public void showErrMsgDialog(Context ctx, String consultCode, String errMsg) {
            // Passes an empty title, with the consult code shown alongside the message.
            CcbDialogUtil.showConsultCodeDialog(ctx, "", errMsg, consultCode);
        }

        public FaceVerifyResultInfo getFaceVerifyResultInfo() {
            return mFaceVerifyResultInfo;
        }

        public void setFaceVerifyResultInfo(FaceVerifyResultInfo faceVerifyResultInfo) {
            this.mFaceVerifyResultInfo = faceVerifyResultInfo;
        }

        // 可在此方法中修改发送的参数
        public void callOnRequestOverrideParam(IFaceVerifyRequestInterface faceVerifyRequestInterface) {

        }

        /**
         * The only method a subclass must implement; the bean passed in is marked NonNull.
         */
        public abstract void success(@NonNull VerifySuccessResult successBean);
    }
}
