/*
 * Runs a customer authorization flow against a remote service and then reports a footprint. It has
 * a plain-parameter path and an "encrypt" path that takes opaque parameter strings. Each flow is a
 * chain of asynchronous callbacks: an NPP001 check decides whether the customer is already
 * authorized. If not, the customer is asked through a dialog or silently, and the NPP002 request
 * is sent. On permit, an NPP003 footprint is recorded, and the outcome reaches the caller's
 * listener. The singleton holds no per-call state, so every value a step needs is captured by the
 * anonymous listeners that chain the steps.
 */
package com.symetor.framework.bluenet.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import Utils.LogHelper;
import com.symetor.framework.bluenet.BlueNetRequestUtils;
import com.symetor.framework.transaction.RunUiThreadResultListener;
import com.symetor.framework.transaction.TransactionException;
import com.symetor.framework.transaction.bluenet.MbsNPP001Response;
import com.symetor.framework.transaction.bluenet.MbsNPP002Response;
import com.symetor.framework.transaction.bluenet.MbsNPP003Response;
import com.symetor.framework.ui.widget.CcbDialog;

/**
 * 授权流程控制类
 */
public class AuthorizationController  {

    /**
     * Private so that instances come only from getInstance.
     */
    private AuthorizationController() {
    }

    /**
     * Lazily created; stays null until the first getInstance call.
     */
    private static AuthorizationController instance;

    /**
     * Synchronized so that two threads calling at once cannot each see null and create separate
     * instances.
     */
    public static synchronized AuthorizationController getInstance() {
        if(instance == null){
            instance = new AuthorizationController();
        }
        return instance;
    }

    /**
     * 获取授权并向服务器上报足迹
     * @param context
     * @param Cst_Nm
     * @param Crdt_TpCd
     * @param Crdt_No
     * @param Ctfn_TpCd
     * @param CoPlf_ID
     * @param Pltfrm_Nm
     * @param authorizationAndFootprintListener
     */
    public void startAuthorizationAndFootprint(final Context context, @NonNull String Cst_Nm, @NonNull String Crdt_TpCd, @NonNull String Crdt_No, @NonNull String Ctfn_TpCd, @NonNull String CoPlf_ID, @NonNull String Pltfrm_Nm,
                                               final AuthorizationAndFootprintListener authorizationAndFootprintListener) {
        // Chains check, then request, then record, and reports exactly one success or fail per
        // path through these callbacks.
        checkAuthorized(context, Cst_Nm, Crdt_TpCd, Crdt_No, Ctfn_TpCd, CoPlf_ID, new CheckAuthorizedListener() {
            @Override
            public void isCustomerAuthorized() {
                // An already-authorized customer succeeds straight away; no footprint is recorded
                // on this branch.
                authorizationAndFootprintListener.success();
            }

            @Override
            public void isCustomerUnauthorized() {
                // The same customer fields captured by this method are reused for the
                // authorization request, so the check and the request describe the same customer.
                startRequestCustomerAuthorize(context, Cst_Nm, Crdt_TpCd, Crdt_No, Ctfn_TpCd, CoPlf_ID, Pltfrm_Nm, new RequestCustomerAuthorizeListener() {
                    @Override
                    public void permit() {
                        // A footprint is recorded only after a fresh permit, and the record
                        // outcome decides between success and fail.
                        recordFootPrint(context, Cst_Nm, Crdt_TpCd, Crdt_No, Ctfn_TpCd, CoPlf_ID, Pltfrm_Nm, new RecodeFootPrintListener() {
                            @Override
                            public void isRecordSuccess(boolean isRecordSuccess) {
                                if (isRecordSuccess) {
                                    authorizationAndFootprintListener.success();
                                } else {
                                    authorizationAndFootprintListener.fail();
                                }
                            }
                        });
                    }

                    @Override
                    public void deny() {
                        // A refused or failed authorization request ends the flow without
                        // recording a footprint.
                        authorizationAndFootprintListener.fail();
                    }
                });
            }

            @Override
            public void isPlatformUnauthorized() {
                // A platform-level refusal fails at once, with no dialog shown to the customer.
                authorizationAndFootprintListener.fail();
            }
        });
    }

    /**
     * 获取密文授权并向服务器上报足迹
     * @param context
     * @param ccbParam0
     * @param ccbParam1
     * @param checkParam 授权检测使用的密文参数
     * @param ccbParam2 请求授权使用的密文参数
     * @param ccbParam3 足迹上报使用的密文参数
     * @param labelIcon
     * @param labelName
     * @param Ctfn_TpCd
     * @param authorizationAndFootprintListener
     */
    public void startAuthorizationAndFootprintForEncrypt(final Context context, @NonNull String ccbParam0, @NonNull String ccbParam1, @NonNull String checkParam, @NonNull String ccbParam2, @NonNull String ccbParam3, @NonNull String labelIcon, @NonNull String labelName, @NonNull String Ctfn_TpCd,
                                                         final AuthorizationAndFootprintListener authorizationAndFootprintListener) {
        // The secret parameters are split by step: checkParam goes to the NPP001 check, ccbParam2
        // to the NPP002 request, and ccbParam3 to the NPP003 footprint, while ccbParam0 and
        // ccbParam1 go to all three.
        checkAuthorizedForEncrypt(context, ccbParam0, ccbParam1, checkParam, Ctfn_TpCd, new CheckAuthorizedListener() {
            @Override
            public void isCustomerAuthorized() {
                authorizationAndFootprintListener.success();
            }

            @Override
            public void isCustomerUnauthorized() {
                // labelIcon and labelName replace the host app's own icon and name in the consent
                // dialog.
                startRequestCustomerAuthorizeForEncrypt(context, ccbParam0, ccbParam1, ccbParam2, labelIcon, labelName, Ctfn_TpCd, new RequestCustomerAuthorizeListener() {
                    @Override
                    public void permit() {
                        // ccbParam3 is the footprint parameter, so passing a different one here
                        // would send the record with the check or request parameters.
                        recordFootPrintForEncrypt(context, ccbParam0, ccbParam1, ccbParam3, new RecodeFootPrintListener() {
                            @Override
                            public void isRecordSuccess(boolean isRecordSuccess) {
                                if (isRecordSuccess) {
                                    authorizationAndFootprintListener.success();
                                } else {
                                    authorizationAndFootprintListener.fail();
                                }
                            }
                        });
                    }

                    @Override
                    public void deny() {
                        authorizationAndFootprintListener.fail();
                    }
                });
            }

            @Override
            public void isPlatformUnauthorized() {
                authorizationAndFootprintListener.fail();
            }
        });
    }

    /**
     * 获取授权并向服务器上报足迹结果回调
     */
    public static abstract class AuthorizationAndFootprintListener {
        /**
         * Called once the whole chain succeeds, whether by an existing authorization or by a fresh
         * permit followed by a recorded footprint.
         */
        public abstract void success();

        public abstract void fail();

    }

    /**
     * 用户是否已授权检测
     * @param context
     * @param Cst_Nm
     * @param Crdt_TpCd
     * @param Crdt_No
     * @param Ctfn_TpCd
     * @param CoPlf_ID
     * @param checkAuthorizedListener
     */
    public void checkAuthorized(final Context context, @NonNull String Cst_Nm, @NonNull String Crdt_TpCd, @NonNull String Crdt_No, @NonNull String Ctfn_TpCd, @NonNull String CoPlf_ID, final CheckAuthorizedListener checkAuthorizedListener) {
        // Sends the customer fields plus the fixed argument "3" to NPP001, and on the UI thread
        // turns the reply into one of the three CheckAuthorizedListener outcomes.
        BlueNetRequestUtils.getInstance().requestMbsNPP001(context, Cst_Nm, Crdt_TpCd, Crdt_No, Ctfn_TpCd, CoPlf_ID, "3", new RunUiThreadResultListener<MbsNPP001Response>(context) {
            @Override
            public void onResult(MbsNPP001Response result, Exception transException) {
                // Authorized means some CTFN_GROUP entry matches the requested Ctfn_TpCd ignoring
                // case and has strtUsInd equal to "1". For example, with entries {"a","0"} and
                // {"A","1"} and a request for "a", the second entry matches and the loop returns
                // early.
                if (result.CTFN_GROUP != null && result.CTFN_GROUP.size() != 0) {
                    for (MbsNPP001Response.CTFN_GROUP ctfn_group : result.CTFN_GROUP) {
                        if (ctfn_group.Ctfn_TpCd.equalsIgnoreCase(Ctfn_TpCd) && "1".equalsIgnoreCase(ctfn_group.strtUsInd)) {
                            checkAuthorizedListener.isCustomerAuthorized();
                            return;
                        }
                    }
                    // Reached when the list has entries but none matches both conditions, which is
                    // the same outcome as a null or empty list.
                    checkAuthorizedListener.isCustomerUnauthorized();
                } else {
                    checkAuthorizedListener.isCustomerUnauthorized();
                }
            }

            @Override
            public void handleTransException(Exception transException) {
                // A TransactionException whose code equals the literal compared here is mapped to
                // platform-unauthorized. Any other exception goes to the base handler, and this
                // override calls no CheckAuthorizedListener method for it.
                if (transException instanceof TransactionException) {
                    if (((TransactionException) transException).getCode().equalsIgnoreCase("")) {
                        checkAuthorizedListener.isPlatformUnauthorized();
                    } else {
                        super.handleTransException(transException);
                    }
                } else {
                    super.handleTransException(transException);
                }
            }
        });
    }

    /**
     * Mirrors checkAuthorized but sends the three opaque parameters instead of customer fields.
     * The parameter named ccbParam2 here receives the caller's checkParam.
     */
    public void checkAuthorizedForEncrypt(final Context context, @NonNull String ccbParam0, @NonNull String ccbParam1, @NonNull String ccbParam2, @NonNull String Ctfn_TpCd, final CheckAuthorizedListener checkAuthorizedListener) {
        // The returned CTFN_GROUP is still matched against the plain Ctfn_TpCd, which is why it is
        // passed separately from the encrypted parameters.
        BlueNetRequestUtils.getInstance().requestMbsNPP001ForEncrypt(context, ccbParam0, ccbParam1, ccbParam2, new RunUiThreadResultListener<MbsNPP001Response>(context) {
            @Override
            public void onResult(MbsNPP001Response result, Exception transException) {
                if (result.CTFN_GROUP != null && result.CTFN_GROUP.size() != 0) {
                    for (MbsNPP001Response.CTFN_GROUP ctfn_group : result.CTFN_GROUP) {
                        if (ctfn_group.Ctfn_TpCd.equalsIgnoreCase(Ctfn_TpCd) && "1".equalsIgnoreCase(ctfn_group.strtUsInd)) {
                            checkAuthorizedListener.isCustomerAuthorized();
                            return;
                        }
                    }
                    checkAuthorizedListener.isCustomerUnauthorized();
                } else {
                    checkAuthorizedListener.isCustomerUnauthorized();
                }
            }

            @Override
            public void handleTransException(Exception transException) {
                if (transException instanceof TransactionException) {
                    // Same mapping as the plain check: only the matching TransactionException code
                    // becomes isPlatformUnauthorized, and everything else is left to the base
                    // handler.
                    if (((TransactionException) transException).getCode().equalsIgnoreCase("")) {
                        checkAuthorizedListener.isPlatformUnauthorized();
                    } else {
                        super.handleTransException(transException);
                    }
                } else {
                    super.handleTransException(transException);
                }
            }
        });
    }

    /**
     * 用户授权检测结果回调
     */
    public static abstract class CheckAuthorizedListener {
        public abstract void isCustomerAuthorized();//用户已授权

        public abstract void isCustomerUnauthorized();//用户未授权

        public abstract void isPlatformUnauthorized();//平台未授权

    }

    /**
     * 请求用户授权
     * @param context
     * @param Cst_Nm
     * @param Crdt_TpCd
     * @param Crdt_No
     * @param Ctfn_TpCd
     * @param CoPlf_ID
     * @param Pltfrm_Nm
     * @param requestCustomerAuthorizeListener
     */
    public void startRequestCustomerAuthorize(final Context context, @NonNull String Cst_Nm, @NonNull String Crdt_TpCd, @NonNull String Crdt_No, @NonNull String Ctfn_TpCd, @NonNull String CoPlf_ID, @NonNull String Pltfrm_Nm,
                                              final RequestCustomerAuthorizeListener requestCustomerAuthorizeListener) {

        //判断认证类型是否支持
        if (!BlueNetConstants.certTypeMap.containsKey(Ctfn_TpCd)) {
            // A certificate type missing from certTypeMap is denied before any dialog or request,
            // so the customer never sees a prompt for it.
            requestCustomerAuthorizeListener.deny();
            return;
        }

        final String appName = AppUtils.getAppName(context);
        final Drawable appIcon = AppUtils.getAppIcon(context);
        // The map value is the display text placed inside the tips line of the dialog.
        final String certTypeText = BlueNetConstants.certTypeMap.get(Ctfn_TpCd);

        String content = appName + "申请获取权限";
        String tips = "·" + "使用身份验证信息（" + certTypeText + "）";


        // The first delegate only dismisses the dialog and denies. The second dismisses it and
        // sends the authorization request. The trailing false is passed through to CcbDialog
        // unchanged.
        CcbDialog.showDialogWithBlueNetAuhorize(context, "蓝网认证", content, "", "拒绝", new CcbDialog.OnClickListenerDelegate() {
            @Override
            public void clickDelegate(Dialog dialog) {
                dialog.dismiss();
                requestCustomerAuthorizeListener.deny();
            }
        }, "允许", new CcbDialog.OnClickListenerDelegate() {
            @Override
            public void clickDelegate(Dialog dialog) {
                // The dialog is closed before the request starts, so a second tap cannot fire
                // another request from the same dialog.
                dialog.dismiss();

                // NPP002 is sent with the same customer fields as the check, plus Pltfrm_Nm and
                // the fixed argument "1".
                BlueNetRequestUtils.getInstance().requestMbsNPP002(context, Cst_Nm, Crdt_TpCd, Crdt_No, Ctfn_TpCd, CoPlf_ID, Pltfrm_Nm, "1", new RunUiThreadResultListener<MbsNPP002Response>(context) {
                    @Override
                    public void onResult(MbsNPP002Response result, Exception transException) {
                        // Any delivered result counts as permit; the response fields are not
                        // inspected.
                        requestCustomerAuthorizeListener.permit();
                    }

                    @Override
                    protected void showErrDialog(Context context, String title, String message) {
                        // The base error dialog is shown first, and then the flow is denied, so
                        // the caller's fail runs after the error is presented.
                        super.showErrDialog(context, title, message);
                        requestCustomerAuthorizeListener.deny();
                    }
                });
            }
        }, appIcon, tips, false);
    }

    /**
     * 静默请求授权
     * @param context
     * @param Cst_Nm
     * @param Crdt_TpCd
     * @param Crdt_No
     * @param Ctfn_TpCd
     * @param CoPlf_ID
     * @param pltfrmNm
     * @param requestCustomerAuthorizeListener
     */
    public void startRequestCustomerAuthorizeForSlient(final Context context, @NonNull String Cst_Nm, @NonNull String Crdt_TpCd, @NonNull String Crdt_No,
                                                       @NonNull String Ctfn_TpCd,@NonNull String CoPlf_ID,@NonNull String pltfrmNm,
                                                       final RequestCustomerAuthorizeListener requestCustomerAuthorizeListener) {

        //判断认证类型是否支持
        if (!BlueNetConstants.certTypeMap.containsKey(Ctfn_TpCd)) {
            // Uses the same certificate-type gate as the dialog path, so an unsupported type is
            // denied without any request being sent.
            requestCustomerAuthorizeListener.deny();
            return;
        }

        final String appName = AppUtils.getAppName(context);
        final Drawable appIcon = AppUtils.getAppIcon(context);
        final String certTypeText = BlueNetConstants.certTypeMap.get(Ctfn_TpCd);

        String content = appName + "申请获取权限";
        String tips = "·" + "使用身份验证信息（" + certTypeText + "）";


        // Sends NPP002 straight away with no consent dialog; permit and deny follow the same rules
        // as in the dialog path.
        BlueNetRequestUtils.getInstance().requestMbsNPP002(context, Cst_Nm, Crdt_TpCd, Crdt_No, Ctfn_TpCd, CoPlf_ID, pltfrmNm, "1", new RunUiThreadResultListener<MbsNPP002Response>(context) {
            @Override
            public void onResult(MbsNPP002Response result, Exception transException) {
                requestCustomerAuthorizeListener.permit();
            }

            @Override
            protected void showErrDialog(Context context, String title, String message) {
                super.showErrDialog(context, title, message);
                requestCustomerAuthorizeListener.deny();
            }
        });
    }


    /**
     * 请求用户授权结果回调
     */
    public static abstract class RequestCustomerAuthorizeListener {
        public abstract void permit();

        public abstract void deny();

    }

    /**
     * 加密请求用户授权
     */
    public void startRequestCustomerAuthorizeForEncrypt(final Context context, @NonNull String ccbParam0, @NonNull String ccbParam1, @NonNull String ccbParam2, @NonNull String labelIcon, @NonNull String labelName, @NonNull String Ctfn_TpCd,
                                                        final RequestCustomerAuthorizeListener requestCustomerAuthorizeListener) {

        //判断认证类型是否支持
        if (!BlueNetConstants.certTypeMap.containsKey(Ctfn_TpCd)) {
            requestCustomerAuthorizeListener.deny();
            return;
        }

        // The icon is looked up from the labelIcon string rather than from the host app.
        final Drawable appIcon = AppUtils.getAppIcon(context, labelIcon);
        final String certTypeText = BlueNetConstants.certTypeMap.get(Ctfn_TpCd);

        // labelName takes the place of the app name used by the plain request.
        String content = labelName + "申请获取权限";
        String tips = "·" + "使用身份验证信息（" + certTypeText + "）";


        CcbDialog.showDialogWithBlueNetAuhorize(context, "蓝网认证", content, "", "拒绝", new CcbDialog.OnClickListenerDelegate() {
            @Override
            public void clickDelegate(Dialog dialog) {
                dialog.dismiss();
                requestCustomerAuthorizeListener.deny();
            }
        }, "允许", new CcbDialog.OnClickListenerDelegate() {
            @Override
            public void clickDelegate(Dialog dialog) {
                dialog.dismiss();

                // Only the three opaque parameters are sent; Ctfn_TpCd is used locally for the
                // gate and the tips text.
                BlueNetRequestUtils.getInstance().requestMbsNPP002ForEncrypt(context, ccbParam0, ccbParam1, ccbParam2, new RunUiThreadResultListener<MbsNPP002Response>(context) {
                    @Override
                    public void onResult(MbsNPP002Response result, Exception transException) {
                        requestCustomerAuthorizeListener.permit();
                    }

                    @Override
                    protected void showErrDialog(Context context, String title, String message) {
                        super.showErrDialog(context, title, message);
                        requestCustomerAuthorizeListener.deny();
                    }
                });
            }
        }, appIcon, tips, false);
    }


    /**
     * 向服务器上报足迹
     *
     * @param context
     * @param Cst_Nm
     * @param Crdt_TpCd
     * @param Crdt_No
     * @param Ctfn_TpCd
     * @param CoPlf_ID
     * @param Pltfrm_Nm
     * @param recodeFootPrintListener
     */
    public void recordFootPrint(Context context, @NonNull String Cst_Nm, @NonNull String Crdt_TpCd, @NonNull String Crdt_No, @NonNull String Ctfn_TpCd, @NonNull String CoPlf_ID, @NonNull String Pltfrm_Nm, final RecodeFootPrintListener recodeFootPrintListener) {
        // Any result reports true; only a call that reaches showErrDialog reports false.
        BlueNetRequestUtils.getInstance().requestMbsNPP003(context, Cst_Nm, Crdt_TpCd, Crdt_No, Ctfn_TpCd, CoPlf_ID, Pltfrm_Nm, new RunUiThreadResultListener<MbsNPP003Response>(context) {
            @Override
            public void onResult(MbsNPP003Response result, Exception transException) {
                recodeFootPrintListener.isRecordSuccess(true);
            }

            @Override
            protected void showErrDialog(Context context, String title, String message) {
                super.showErrDialog(context, title, message);
                // The listener learns of the failure after the base error dialog has been shown.
                recodeFootPrintListener.isRecordSuccess(false);
            }
        });
    }

    /**
     * 静默交易向服务器上报足迹
     * @param context
     * @param pltfrmId
     * @param Cst_Nm
     * @param Crdt_No
     * @param CoPlf_ID
     * @param recodeFootPrintListener
     */
    public void recordFootPrintForSilent(Context context, @NonNull String pltfrmId, @NonNull String Cst_Nm ,@NonNull String Crdt_No ,@NonNull String CoPlf_ID, final RecodeFootPrintListener recodeFootPrintListener) {
        // Reports false if starting the request throws. A blank Cst_Nm, Crdt_No or CoPlf_ID
        // returns early without calling the listener at all.
        try {
            if(TextUtils.isEmpty(Cst_Nm) || TextUtils.isEmpty(Crdt_No) || TextUtils.isEmpty(CoPlf_ID)){
                //上报请求参数为空，终止静默蓝网足迹上报
                LogHelper.AppLog.debug("客户信息为空，足迹记录终止");
                return;
            }
            //客户信息均不为空，调用足迹上报接口
            BlueNetRequestUtils.getInstance().requestMbsNPP003ForSilent(context, Cst_Nm, Crdt_No, CoPlf_ID, pltfrmId,"1", "示例机构", new RunUiThreadResultListener<MbsNPP003Response>(context) {
                // The fixed arguments "1" and the institution literal are sent on every silent
                // record, next to the caller's pltfrmId.
                @Override
                public void onResult(MbsNPP003Response result, Exception transException) {
                    recodeFootPrintListener.isRecordSuccess(true);
                }

                @Override
                protected void showErrDialog(Context context, String title, String message) {
                    // Does not call super, so no base error dialog is shown from this override;
                    // only false is reported.
                    recodeFootPrintListener.isRecordSuccess(false);
                }
            });
        }catch (Exception e){
            // Covers exceptions thrown while building or sending the request, not failures that
            // come back later through the callback.
            e.printStackTrace();
            recodeFootPrintListener.isRecordSuccess(false);
        }
    }

    /**
     * Takes ccbParam3, the footprint parameter of the encrypt flow, along with the shared
     * ccbParam0 and ccbParam1, and reports true on any result and false after the base error
     * dialog.
     */
    public void recordFootPrintForEncrypt(Context context, @NonNull String ccbParam0, @NonNull String ccbParam1, @NonNull String ccbParam3, final RecodeFootPrintListener recodeFootPrintListener) {
        BlueNetRequestUtils.getInstance().requestMbsNPP003ForEncrypt(context, ccbParam0, ccbParam1, ccbParam3, new RunUiThreadResultListener<MbsNPP003Response>(context) {
            @Override
            public void onResult(MbsNPP003Response result, Exception transException) {
                recodeFootPrintListener.isRecordSuccess(true);
            }

            @Override
            protected void showErrDialog(Context context, String title, String message) {
                super.showErrDialog(context, title, message);
                recodeFootPrintListener.isRecordSuccess(false);
            }
        });
    }

    /**
     * 向服务器上报足迹结果回调
     */
    public static abstract class RecodeFootPrintListener {
        /**
         * Called once per record attempt, with true on a delivered result and false after an
         * error. The silent blank-field guard is the only path that never calls it.
         */
        public abstract void isRecordSuccess(boolean isRecordSuccess);
    }
}
