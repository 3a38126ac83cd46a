/*
 * Asks the server whether the current user has a stored face model and reports the answer through
 * a listener. The request type depends on whether the user belongs to the union service. The
 * response's return code alone picks exist or notExist. Error dialogs from the send go through the
 * listener's showErrMsgDialog, so a caller can replace the default consult-code dialog.
 */
package com.symetor.framework.transaction.facerecognition.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import Utils.LogHelper;
import com.symetor.framework.transaction.RunUiThreadResultListener;
import com.symetor.framework.transaction.facerecognition.SsrFaceModelQueryRequest;
import com.symetor.framework.transaction.facerecognition.unionservice.FaceRequestControllerUtils;
import com.symetor.framework.transaction.facerecognition.unionservice.FaceUnionFaceModelQueryRequest;
import com.symetor.framework.transaction.securityserver.SecurityServerTxRouteResponse;
import com.symetor.framework.ui.widget.CcbDialogUtil;

public class FaceModelExistRequestUtils {
    private static final String TAG = "FaceModelExistRequestUtils";

    /**
     * An abstract class rather than an interface, so that it can supply the default error dialog;
     * subclasses must implement exist and notExist.
     */
    public static abstract class IFaceModelExistListener {
        /**
         * The default shows the consult-code dialog with an empty title.
         */
        public void showErrMsgDialog(Context ctx, String consultCode, String errMsg) {
            CcbDialogUtil.showConsultCodeDialog(ctx, "", errMsg, consultCode);
        }

        public abstract void exist();

        public abstract void notExist();
    }

    public static void isModelExist(Context context, @NonNull IFaceModelExistListener listener) {
        LogHelper.AppLog.info(String.format("isModelExist() context = %s, listener = %s,", context, listener));
        // A null listener is logged and no request is sent, even though the parameter is marked
        // NonNull.
        if (listener == null) {
            LogHelper.AppLog.warn("listener is null, return.");
            return;
        }
        (!FaceRequestControllerUtils.isUserBelongs2UnionService()
                ? new SsrFaceModelQueryRequest()
                : new FaceUnionFaceModelQueryRequest())
                .send(new RunUiThreadResultListener<SecurityServerTxRouteResponse>(context) {

            // Users outside the union service send SsrFaceModelQueryRequest and the others send
            // FaceUnionFaceModelQueryRequest; both answers arrive here as a
            // SecurityServerTxRouteResponse.
            @Override
            public void onResult(SecurityServerTxRouteResponse response, Exception e) {
                // Only these two return codes lead to notExist. Every other code, whether success
                // or some other failure, calls exist, and the exception argument is not consulted.
                if ("XDBTS0040100".equals(response.getReturnCode())
                        || "XDBTS1001453".equals(response.getReturnCode())) {
                    //不存在模板
                    modelNoExist();
                } else {
                    //其他返回码均视为存在模板
                    modelExist();
                }
            }

            private void modelExist() {
                LogHelper.AppLog.info("modelExist()");
                listener.exist();
            }

            private void modelNoExist() {
                LogHelper.AppLog.info("modelNoExist()");
                listener.notExist();
            }

            @Override
            protected void showErrDialog(Context ctx, String consultCode, String errMsg) {
                LogHelper.AppLog.info(String.format("showErrDialog() context = %s, consult = %s, content = %s,", ctx, consultCode, errMsg));
                listener.showErrMsgDialog(ctx, consultCode, errMsg);
            }
        });
    }
}
