/*
 * Runs one of three face or payment flows chosen by the ACTION_TYPE extra, and reports the outcome
 * back to the caller through finishWithResult. Action 1 registers a face: it tries a token first
 * and falls back to a liveness capture if needed. Action 2 queries sign-up status, then chains an
 * agreement screen and a password screen. Action 3 captures a live face and sends it as an update.
 * validateIntent must succeed before dispatchAction runs. Later steps come back through
 * onActivityResult, keyed by request codes 200, 201, 202 and 204, and share the host, port,
 * credentials and liveness instance stored in fields.
 */
package org.velsatia.eticket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.symetor.metrosdk.metrosdk.R;
import com.google.gson.Gson;
import com.brivono.liveness.impl.LivenessInstance;
import com.brivono.liveness.impl.LivenessInterface;

import java.util.List;
import java.util.UUID;

import org.velsatia.eticket.bean.Bean;
import org.velsatia.eticket.bean.FaceStorageReqParams;
import org.velsatia.eticket.bean.UpdateImageInfoReqParams;
import org.velsatia.eticket.bean.YFW001ReqParams;
import org.velsatia.eticket.bean.YFW001RespParams;
import org.velsatia.eticket.bean.YFWParams;
import org.velsatia.eticket.utils.Constants;
import org.velsatia.eticket.utils.EticketApiClient;
import org.velsatia.eticket.utils.LogUtil;

/**
 * Every request to EticketApiClient carries the same credentials, host and port, plus a fresh
 * millisecond timestamp and a random UUID made for that single call.
 */
public class MaskActivity extends BaseActivity {
    /**
     * These start from Constants and are replaced only when the CCB_KEY or KEY_SECRET extra is
     * non-empty, so a missing or empty extra keeps the default.
     */
    private String ccbKey = Constants.ccbKey;
    private String keySecret = Constants.keySecret;
    private String ccbHost;
    private String ccbPort;
    /**
     * Holds this activity so that it can be cast back to Activity for the liveness SDK and used as
     * the Intent context inside the anonymous callbacks.
     */
    private Context activityContext;
    /**
     * Assigned just before each liveness launch. The 200 and 202 branches of onActivityResult read
     * images and error messages from it, so they depend on that launch having happened in this
     * instance.
     */
    private LivenessInterface livenessInstance = null;
    /**
     * After validateIntent succeeds this is 1, 2 or 3. A missing extra gives 0, which is rejected.
     */
    private int actionType;
    /**
     * Read for every action type, but only action 2 rejects a null value. It is forwarded
     * unchanged to VerifyPasswordActivity under the same extra key.
     */
    private YFWParams paymentConfirmParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask);
        activityContext = this;
        // validateIntent has already finished the activity on failure, so returning here stops the
        // dispatch. Every switch branch dismisses the progress dialog shown next before doing its
        // own work.
        if (!validateIntent()) return;
        showProgressDialog("查询中");
        dispatchAction();
    }

    /**
     * 校验输入参数
     */
    private boolean validateIntent() {
        // Anything outside 1 to 3, including the default 0 for a missing extra, ends the activity
        // with result 0 and error code 0001.
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        paymentConfirmParams = (YFWParams) getIntent().getParcelableExtra("PAYMENT_CONFIRM_PARAMS");
        if (actionType != 1 && actionType != 2 && actionType != 3) {
            Toast.makeText(MaskActivity.this, "传入类型值不支持", Toast.LENGTH_SHORT).show();
            finishWithResult(0, "", "0001", "传入类型值不支持");
            return false;
        }
        // Each extra is read twice, once for the emptiness test and once for the assignment.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("CCB_KEY"))) this.ccbKey = getIntent().getStringExtra("CCB_KEY");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("KEY_SECRET")))
            this.keySecret = getIntent().getStringExtra("KEY_SECRET");

        if (TextUtils.isEmpty(getIntent().getStringExtra("CCB_HOST"))) {
            Toast.makeText(MaskActivity.this, "IP地址不能为空", Toast.LENGTH_SHORT).show();
            finishWithResult(0, "", "0001", "IP地址不能为空");
            return false;
        }
        this.ccbHost = getIntent().getStringExtra("CCB_HOST");
        if (!ccbHost.startsWith("http://") && !ccbHost.startsWith("https://")) {
            Toast.makeText(MaskActivity.this, "协议不支持", Toast.LENGTH_SHORT).show();
            finishWithResult(0, "", "0001", "协议不支持");
            return false;
        }

        // The port is only checked for presence. It is kept as a string and never parsed here.
        if (TextUtils.isEmpty(getIntent().getStringExtra("CCB_PORT"))) {
            Toast.makeText(MaskActivity.this, "端口号不能为空", Toast.LENGTH_SHORT).show();
            finishWithResult(0, "", "0001", "端口号不能为空");
            return false;
        }
        this.ccbPort = getIntent().getStringExtra("CCB_PORT");
        return true;
    }

    /**
     * 根据actionType分发业务
     */
    private void dispatchAction() {
        // There is no default branch, because validateIntent has already limited actionType to 1,
        // 2 or 3.
        switch (actionType) {
            case 1:
                dismissDialog();
                // When the params exist and have no token, liveness starts at once with request
                // 200. When the params are null, or a token is present, registerWithToken runs
                // instead. It reports null params as invalid input and falls back to the same
                // liveness request when the server rejects the token.
                YFWParams faceRegisterParams = getIntent().getParcelableExtra("FACE_REGIST_PARAMS");
                // 缺少参数时交给registerWithToken处理
                if (faceRegisterParams != null && TextUtils.isEmpty(faceRegisterParams.getToken())) {
                    livenessInstance = LivenessInstance.getInstance();
                    livenessInstance.startLivenessActivityForResult((Activity) activityContext, 200, 2, false, new int[]{0, 3});
                } else {
                    registerWithToken(faceRegisterParams);
                }
                break;
            case 2:
                dismissDialog();
                // The payment flow needs the params captured in validateIntent. Without them it
                // ends with result 0 and error code 0001.
                if (paymentConfirmParams == null) {
                    Toast.makeText(MaskActivity.this, "请输入有效数据", Toast.LENGTH_SHORT).show();
                    finishWithResult(0, "", "0001", "请输入有效数据");
                    return;
                }
                LogUtil.log("TAG", "payType:" + paymentConfirmParams.getPay_Type());
                // Copies the merchant, terminal, branch, credential and phone fields from the
                // caller's params. TXCODE is always fixed to YFW001, whatever the input holds.
                YFW001ReqParams payment = new YFW001ReqParams();
                payment.setCCBTraceId(paymentConfirmParams.getCCBTraceId());
                payment.setMERCHANTID(paymentConfirmParams.getMERCHANTID());
                payment.setPOSID(paymentConfirmParams.getPOSID());
                payment.setBRANCHID(paymentConfirmParams.getBRANCHID());
                payment.setTXCODE("YFW001");
                payment.setTxn_Fcn_No(paymentConfirmParams.getTxn_Fcn_No());
                payment.setCrdt_TpCd(paymentConfirmParams.getCrdt_TpCd());
                payment.setCrdt_No(paymentConfirmParams.getCrdt_No());
                payment.setCst_AccNo_ShrtNm(paymentConfirmParams.getCst_AccNo_ShrtNm());
                payment.setSign_MblPh_No(paymentConfirmParams.getSign_MblPh_No());

                Gson gson = new Gson();
                String jsonString = gson.toJson(payment);
                LogUtil.log("TAG", "签约信息查询-请求-httpBody:" + jsonString);
                showProgressDialog("查询中");
                // The timestamp is epoch milliseconds turned into a decimal string, and the UUID
                // is random for each request.
                String timestamp = System.currentTimeMillis() + "";
                String uuidFlag = UUID.randomUUID().toString();
                EticketApiClient.querySignInfo(ccbKey, keySecret, timestamp, uuidFlag, ccbHost, ccbPort, jsonString, new EticketApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(String str) {
                        LogUtil.log("TAG", "签约信息查询-返回");
                        YFW001RespParams vo = new Gson().fromJson(str, YFW001RespParams.class);
                        String resultCode = vo.getERRORCODE();
                        String msg = vo.getERRORMSG();
                        String personSign = vo.getCst_Tp();
                        dismissDialog();
                        // Outcomes: a non-success code gives 700 with the server message. STATUS 0
                        // gives 708. STATUS 1 with Cst_Tp 1 opens the agreement screen. STATUS 1
                        // with Cst_Tp 2 gives 708. Any other STATUS or Cst_Tp gives 707.
                        if ("000000000000".equals(resultCode)) {
                            LogUtil.log("TAG", "签约信息查询-应答成功");
                            String status = vo.getSTATUS();
                            if ("0".equals(status)) {
                                LogUtil.log("TAG", "签约信息查询-显示未开通-需弹出钱包客户类型开户界面");
                                finishWithResult(708, "您不是建设银行龙支付客户，请开通龙支付后再尝试", "0006", "您不是建设银行龙支付客户，请开通龙支付后再尝试");
                            } else if ("1".equals(status)) {
                                LogUtil.log("TAG", "签约信息查询-显示已开通");
                                if ("1".equals(personSign)) {
                                    LogUtil.log("TAG", "龙支付用户客户类型需弹出密码输入界面");
                                    // Request 204 returns through onActivityResult. On RESULT_OK
                                    // it chains the password screen as request 201, so the
                                    // activity stays open until that finishes.
                                    Intent intent = new Intent(activityContext, PayXieYiActivity.class);
                                    startActivityForResult(intent, 204);
                                } else if ("2".equals(personSign)) {
                                    LogUtil.log("TAG", "钱包客户类型需直接进行通知");
                                    finishWithResult(708, "您不是建设银行龙支付客户，请开通龙支付后再尝试", "0006", "您不是建设银行龙支付客户，请开通龙支付后再尝试");
                                } else {
                                    finishWithResult(707, "未知状态", resultCode, msg);
                                }
                            } else {
                                finishWithResult(707, "未知状态", resultCode, msg);
                            }
                        } else {
                            LogUtil.log("TAG", "签约信息查询-应答失败");
                            finishWithResult(700, msg, resultCode, msg);
                        }
                    }

                    @Override
                    public void onError(String resultCode, String msg, Throwable e) {
                        LogUtil.log("TAG", "签约信息查询-失败");
                        dismissDialog();
                        // Communication failures share result 700 with server rejections, but
                        // their message is prefixed and carries the client-side code.
                        finishWithResult(700, "通讯失败" + resultCode + ":" + msg, resultCode, msg);
                    }
                });
                break;
            case 3:
                dismissDialog();
                // Action 3 goes straight to liveness with request 202. The update params are only
                // read from the intent after a successful capture.
                livenessInstance = LivenessInstance.getInstance();
                livenessInstance.startLivenessActivityForResult((Activity) activityContext, 202, 2, false, new int[]{0, 3});
                break;
        }
    }

    /**
     * token注册失败，发起活体注册
     */
    private void startLivenessRegistration() {
        // Reached only when the token registration gets a reply with a non-success code. It reuses
        // request 200, so the captured face goes through the same registration branch as action 1.
        LogUtil.log("TAG", "===使用token注册失败继续使用活体注册===");
        livenessInstance = LivenessInstance.getInstance();
        livenessInstance.startLivenessActivityForResult((Activity) activityContext, 200, 2, false, new int[]{0, 3});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request-code blocks are separate if statements. Each known code matches exactly one
        // block, and unknown codes match none.
        if (200 == requestCode) {
            // The dialog appears before the result code is checked. The cancel and liveness-error
            // branches dismiss it again.
            showProgressDialog("注册中");
            FaceStorageReqParams faceStorageReq;
            // -1 and 0 are the values of Activity.RESULT_OK and RESULT_CANCELED. Any other code is
            // treated as a liveness error, and its text is looked up through the SDK.
            if (-1 == resultCode) {
                // Only the first returned image is sent to the server.
                List<byte[]> byteArrayList = livenessInstance.getLivenessResultImages(data, 100);
                byte[] byteArray = byteArrayList.get(0);
                // Base64.DEFAULT wraps the output with line breaks, and that text goes into the
                // JSON as it is.
                String faceBase64Str = Base64.encodeToString(byteArray, Base64.DEFAULT);
                // The params are read from the intent again here, because dispatchAction kept its
                // copy only in a local variable.
                YFWParams faceRegisterParams = getIntent().getParcelableExtra("FACE_REGIST_PARAMS");
                if (faceRegisterParams == null) {
                    Toast.makeText(MaskActivity.this, "请输入有效数据", Toast.LENGTH_SHORT).show();
                    finishWithResult(0, "", "0001", "请输入有效数据");
                    return;
                }

                faceStorageReq = new FaceStorageReqParams();
                faceStorageReq.setChannelID(faceRegisterParams.getChannelID());
                faceStorageReq.setCustId(faceRegisterParams.getCustid());
                faceStorageReq.setCommonSite(faceRegisterParams.getCommonSite());
                faceStorageReq.setMobile(faceRegisterParams.getSign_MblPh_No());
                faceStorageReq.setImage(faceBase64Str);
                // The liveness path sends the image with an empty token. registerWithToken does
                // the opposite and sends the token with an empty image.
                faceStorageReq.setToken("");
                String signType = faceRegisterParams.getSignType();
                faceStorageReq.setSignType(signType);
                // signType 1 adds name and ID. signType 0 also adds the debt and white flags. Any
                // other value sends only the channel, customer, site, mobile and image fields.
                if ("1".equals(signType)) {
                    faceStorageReq.setCustName(faceRegisterParams.getCustName());
                    faceStorageReq.setIdType(faceRegisterParams.getIdType());
                    faceStorageReq.setIdNo(faceRegisterParams.getIdNo());
                } else if ("0".equals(signType)) {
                    faceStorageReq.setCustName(faceRegisterParams.getCustName());
                    faceStorageReq.setIdType(faceRegisterParams.getIdType());
                    faceStorageReq.setIdNo(faceRegisterParams.getIdNo());
                    faceStorageReq.setPaySign(faceRegisterParams.getDebt_flag());
                    faceStorageReq.setWhiteSign(faceRegisterParams.getWhite_flag());
                }
                Gson gson = new Gson();
                String jsonString = gson.toJson(faceStorageReq);
                LogUtil.log("TAG", "人脸注册-httpBody:" + jsonString);
                String timestamp = System.currentTimeMillis() + "";
                String uuidFlag = UUID.randomUUID().toString();

                EticketApiClient.registerFace(ccbKey, keySecret, timestamp, uuidFlag, ccbHost, ccbPort, jsonString, new EticketApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(String str) {
                        Bean.responseDate noderegistration = new Gson().fromJson(str, Bean.responseDate.class);
                        String resultCode = noderegistration.getCode();
                        String msg = noderegistration.getMsg();
                        LogUtil.log("TAG", "人脸注册应答：" + str);
                        dismissDialog();
                        if ("000000000000".equals(resultCode)) {
                            LogUtil.log("TAG", "人脸注册成功");
                            // Success reports -1, the RESULT_OK value, to the caller. A rejected
                            // transaction and a communication failure both report 100.
                            finishWithResult(-1, "人脸注册成功", resultCode, msg);
                        } else {
                            LogUtil.log("TAG", "人脸注册交易失败");
                            finishWithResult(100, "人脸注册交易失败：" + msg, resultCode, msg);
                        }
                    }

                    @Override
                    public void onError(String resultCode, String msg, Throwable e) {
                        dismissDialog();
                        LogUtil.log("TAG", "人脸注册通讯失败：" + msg);
                        finishWithResult(100, "人脸注册通讯失败", resultCode, msg);
                    }
                });
            } else if (resultCode == 0) {
                dismissDialog();
                finishWithResult(0, "", "", "");
            } else {
                dismissDialog();
                // The liveness error is shown to the caller with result 99 and fixed error code
                // 0002.
                String msg = livenessInstance.getLivenessErrorMessage(resultCode);
                LogUtil.log("TAG", "resultCode=" + resultCode + ",msg=" + msg);
                finishWithResult(99, "活体检测失败：" + resultCode + ":" + msg, "0002", "活体检测失败");
            }
        }
        // Mirrors the registration handling, but the request goes to updateFace and failures
        // report 400 instead of 100.
        if (202 == requestCode) {
            showProgressDialog("更新中");
            if (-1 == resultCode) {
                List<byte[]> byteArrayList = livenessInstance.getLivenessResultImages(data, 100);
                byte[] byteArray = byteArrayList.get(0);
                String faceBase64Str = Base64.encodeToString(byteArray, Base64.DEFAULT);
                UpdateImageInfoReqParams faceUpdateParams = getIntent().getParcelableExtra("FACE_UPDATE_PARAMS");
                if (faceUpdateParams == null) {
                    Toast.makeText(MaskActivity.this, "请输入有效数据", Toast.LENGTH_SHORT).show();
                    finishWithResult(0, "", "0001", "请输入有效数据");
                    return;
                }

                // Reuses FaceStorageReqParams for the update. It sets no sign type, token or
                // identity fields, so Gson leaves out any of them that remain null.
                FaceStorageReqParams client = new FaceStorageReqParams();
                client.setImage(faceBase64Str);
                client.setChannelID(faceUpdateParams.getChannelID());
                client.setCustId(faceUpdateParams.getCustId());
                client.setMobile(faceUpdateParams.getMobile());
                client.setCommonSite(faceUpdateParams.getCommonSite());

                Gson gson = new Gson();
                String jsonString = gson.toJson(client);
                LogUtil.log("TAG", jsonString);
                String timestamp = System.currentTimeMillis() + "";
                String uuidFlag = UUID.randomUUID().toString();

                EticketApiClient.updateFace(ccbKey, keySecret, timestamp, uuidFlag, ccbHost, ccbPort, jsonString, new EticketApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(String str) {
                        Bean.responseDate noderegistration = new Gson().fromJson(str, Bean.responseDate.class);
                        String resultCode = noderegistration.getCode();
                        String msg = noderegistration.getMsg();
                        // Only the server message is logged for updates, not the whole reply as in
                        // registration.
                        LogUtil.debug("updateresponse:", msg);
                        dismissDialog();
                        if ("000000000000".equals(resultCode)) {
                            finishWithResult(-1, "人脸更新成功", resultCode, msg);
                        } else {
                            finishWithResult(400, "人脸更新失败：" + msg, resultCode, msg);
                        }
                    }

                    @Override
                    public void onError(String resultCode, String msg, Throwable e) {
                        dismissDialog();
                        finishWithResult(400, "人脸更新通讯失败-" + resultCode + ":" + msg, resultCode, msg);
                    }
                });
            } else if (resultCode == 0) {
                dismissDialog();
                finishWithResult(0, "", "", "");
            } else {
                dismissDialog();
                String msg = livenessInstance.getLivenessErrorMessage(resultCode);
                LogUtil.log("TAG", "resultCode=" + resultCode + ",msg=" + msg);
                finishWithResult(99, "活体检测失败：" + resultCode + ":" + msg, "0002", "活体检测失败");
            }
        }

        // On RESULT_OK the password screen receives the payment params, host and port. The key and
        // secret are not passed on. Any other result ends the activity with result 0.
        if (204 == requestCode) {
            if (-1 == resultCode) {
                Intent intent = new Intent(activityContext, VerifyPasswordActivity.class);
                intent.putExtra("PAYMENT_CONFIRM_PARAMS", paymentConfirmParams);
                intent.putExtra("CCB_HOST", ccbHost);
                intent.putExtra("CCB_PORT", ccbPort);
                startActivityForResult(intent, 201);
            } else {
                finishWithResult(0, "", "", "");
            }
        }
        // The password screen's result code and MSG, errorCode and errorMg extras pass straight
        // through to this activity's caller.
        if (201 == requestCode) {
            LogUtil.log("TAG", "龙支付回调resultCode:" + resultCode);
            if (-1 == resultCode) {
                finishWithResult(resultCode, data.getStringExtra("MSG"), data.getStringExtra("errorCode"), data.getStringExtra("errorMg"));
            } else if (resultCode == 0) {
                finishWithResult(0, "", "", "");
            } else {
                // When a non-OK, non-cancel result comes back without data, a fixed unknown-error
                // code takes the place of the missing extras.
                if (data == null) {
                    finishWithResult(resultCode, "未知错误", "999999999999", "未知错误");
                    return;
                }
                finishWithResult(resultCode, data.getStringExtra("MSG"), data.getStringExtra("errorCode"), data.getStringExtra("errorMg"));
            }
        }
    }

    /**
     * 使用token注册
     */
    private void registerWithToken(YFWParams faceRegisterParams) {
        // The dialog appears before the null check, so an invalid-input finish happens with the
        // dialog shown.
        showProgressDialog("注册中");
        if (faceRegisterParams == null) {
            Toast.makeText(MaskActivity.this, "请输入有效数据", Toast.LENGTH_SHORT).show();
            finishWithResult(0, "", "0001", "请输入有效数据");
            return;
        }

        FaceStorageReqParams faceStorageReq = new FaceStorageReqParams();
        faceStorageReq.setChannelID(faceRegisterParams.getChannelID());
        faceStorageReq.setCustId(faceRegisterParams.getCustid());
        faceStorageReq.setCommonSite(faceRegisterParams.getCommonSite());
        faceStorageReq.setMobile(faceRegisterParams.getSign_MblPh_No());
        // The token identifies the face, so the image is sent empty. The signType fields follow
        // the same rules as the liveness registration.
        faceStorageReq.setImage("");
        faceStorageReq.setToken(faceRegisterParams.getToken());
        String signType = faceRegisterParams.getSignType();
        faceStorageReq.setSignType(signType);
        if ("1".equals(signType)) {
            faceStorageReq.setCustName(faceRegisterParams.getCustName());
            faceStorageReq.setIdType(faceRegisterParams.getIdType());
            faceStorageReq.setIdNo(faceRegisterParams.getIdNo());
        } else if ("0".equals(signType)) {
            faceStorageReq.setCustName(faceRegisterParams.getCustName());
            faceStorageReq.setIdType(faceRegisterParams.getIdType());
            faceStorageReq.setIdNo(faceRegisterParams.getIdNo());
            faceStorageReq.setPaySign(faceRegisterParams.getDebt_flag());
            faceStorageReq.setWhiteSign(faceRegisterParams.getWhite_flag());
        }
        Gson gson = new Gson();
        String jsonString = gson.toJson(faceStorageReq);
        LogUtil.log("TAG", "使用token注册-httpBody:" + jsonString);
        String timestamp = System.currentTimeMillis() + "";
        String uuidFlag = UUID.randomUUID().toString();
        EticketApiClient.registerFace(ccbKey, keySecret, timestamp, uuidFlag, ccbHost, ccbPort, jsonString, new EticketApiClient.ResultCallback() {
            @Override
            public void onSuccess(String str) {
                Bean.responseDate noderegistration = new Gson().fromJson(str, Bean.responseDate.class);
                String resultCode = noderegistration.getCode();
                String msg = noderegistration.getMsg();
                LogUtil.log("TAG", "使用token注册应答：" + str);
                dismissDialog();
                if ("000000000000".equals(resultCode)) {
                    LogUtil.log("TAG", "使用token注册成功");
                    finishWithResult(-1, "使用token注册成功", resultCode, msg);
                } else {
                    LogUtil.log("TAG", "使用token注册交易失败");
                    // A server rejection falls back to liveness capture instead of finishing. A
                    // communication failure in onError finishes with 100 and has no fallback.
                    startLivenessRegistration();
                }
            }

            @Override
            public void onError(String resultCode, String msg, Throwable e) {
                dismissDialog();
                LogUtil.log("TAG", "使用token注册通讯失败：" + msg);
                finishWithResult(100, "使用token注册通讯失败", resultCode, msg);
            }
        });
    }
}
