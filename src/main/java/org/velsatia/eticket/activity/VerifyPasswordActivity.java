/*
 * Checks a password and then sends an open-status notification before returning a result to the
 * caller. initViews fills the key, secret, host and port fields from optional Intent extras and
 * sets up a secure keyboard on the password box. onClick checks the input and the
 * PAYMENT_CONFIRM_PARAMS extra, then sends the keyboard's ciphertext in a YFW009 request. When
 * that request returns RESULT "Y", submitOpenNotify sends a KTTZ01 request built from the same
 * confirm params. If that succeeds, up to three QR-code attempts start in the background and
 * RESULT_OK is returned; failures of that request return code 700.
 */
package org.velsatia.eticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.symetor.keyboard.Keyboard;
import com.symetor.metrosdk.metrosdk.R;
import com.google.gson.Gson;

import java.util.UUID;

import org.velsatia.eticket.bean.QRCodeResult;
import org.velsatia.eticket.bean.UpdateStatusNotifyReqParams;
import org.velsatia.eticket.bean.UpdateStatusNotifyRespParams;
import org.velsatia.eticket.bean.YFW009ReqParams;
import org.velsatia.eticket.bean.YFW009RespParams;
import org.velsatia.eticket.bean.YFWParams;
import org.velsatia.eticket.utils.Constants;
import org.velsatia.eticket.utils.EticketApiClient;
import org.velsatia.eticket.utils.ErrorCodeMapper;
import org.velsatia.eticket.utils.LogUtil;
import org.velsatia.eticket.utils.QRCodeUtil;
import org.velsatia.eticket.utils.ToastUtils;

public class VerifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * ccbHost and ccbPort have no default and are set only from the CCB_HOST and CCB_PORT extras
     * in initViews, so both requests receive null for them when the launching Intent leaves those
     * extras out.
     */
    private String ccbHost, ccbPort;
    /**
     * Defaults come from Constants; initViews replaces each one with the matching Intent extra
     * when that extra is non-empty, and both the verify request and the notify request sign with
     * whichever value is left.
     */
    private String ccbKey = Constants.ccbKey;
    private String keySecret = Constants.keySecret;
    private EditText passwordInput;
    /**
     * Created inside a runnable posted from initViews, so it stays null until that runnable has
     * run; onClick depends on it both to close the keyboard and to read the ciphertext that is
     * sent in place of the typed text.
     */
    private Keyboard keyboard = null;

    /**
     * Runs only after a "Y" verify result and reuses that step's confirm params, so the
     * notification describes the same customer and account that was just verified.
     */
    private void submitOpenNotify(final YFWParams confirmParams) {

        UpdateStatusNotifyReqParams updateStatusNotifyReqParams = new UpdateStatusNotifyReqParams();
        updateStatusNotifyReqParams.setMERCHANTID(confirmParams.getMERCHANTID());

        updateStatusNotifyReqParams.setPOSID(confirmParams.getPOSID());
        updateStatusNotifyReqParams.setBRANCHID(confirmParams.getBRANCHID());
        // TXCODE "KTTZ01" and Oper_Type "1" are fixed for this request; every other field except
        // the two blank remarks is copied from confirmParams, with Custid going into Cst_ID.
        updateStatusNotifyReqParams.setTXCODE("KTTZ01");
        updateStatusNotifyReqParams.setCst_ID(confirmParams.getCustid());
        updateStatusNotifyReqParams.setOper_Type("1");
        updateStatusNotifyReqParams.setPay_Type(confirmParams.getPay_Type());
        updateStatusNotifyReqParams.setCrdt_TpCd(confirmParams.getCrdt_TpCd());
        updateStatusNotifyReqParams.setCrdt_No(confirmParams.getCrdt_No());
        updateStatusNotifyReqParams.setCst_AccNo_ShrtNm(confirmParams.getCst_AccNo_ShrtNm());
        updateStatusNotifyReqParams.setSign_MblPh_No(confirmParams.getSign_MblPh_No());
        updateStatusNotifyReqParams.setREMARK1("");
        updateStatusNotifyReqParams.setREMARK2("");


        Gson gson = new Gson();
        final String json = gson.toJson(updateStatusNotifyReqParams);
        LogUtil.info("TAG", "httpBody:" + json);
        // Each request gets a fresh timestamp, the current milliseconds written as a decimal
        // string, and a random UUID nonce; both go to sendRequestVariantH together with the key
        // and secret.
        String ccbTimestamp = System.currentTimeMillis() + "";
        String ccbNonce = UUID.randomUUID().toString();
        showProgressDialog("通知中");

        // Copied into final locals so that the anonymous callback, and the thread it starts, read
        // the values as they were when the notification was sent.
        final String host = ccbHost;
        final String port = ccbPort;
        final String merchantId = confirmParams.getMERCHANTID();
        final String posId = confirmParams.getPOSID();
        final String branchId = confirmParams.getBRANCHID();
        final String custId = confirmParams.getCustid();

        EticketApiClient.sendRequestVariantH(ccbKey, keySecret, ccbTimestamp, ccbNonce, ccbHost, ccbPort, json, new EticketApiClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                UpdateStatusNotifyRespParams updateStatusNotifyRespParams = new Gson().fromJson(result, UpdateStatusNotifyRespParams.class);
                String errorcode = updateStatusNotifyRespParams.getERRORCODE();
                String msg = updateStatusNotifyRespParams.getERRORMSG();

                LogUtil.debug("GatewayService", "progressdialog");
                // Success requires exactly twelve zeros; any other code, null included, goes to
                // the 700 branch.
                if ("000000000000".equals(errorcode)) {
                    //获取二维码，最多尝试3次

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // At most three QRCodeUtil.generate calls, stopping at the first
                            // non-null result whose error code is "0000"; for example, null
                            // followed by "0000" makes two calls. The loop runs on its own thread,
                            // so these calls stay off the thread that runs the callback.
                            for (int i = 0; i < 3; i++) {
                                QRCodeResult qrCodeResult = QRCodeUtil.generate(host, port, merchantId, posId, branchId, custId);
                                if (qrCodeResult != null && "0000".equals(qrCodeResult.getErrorCode())) {
                                    break;
                                }
                            }
                        }
                    }).start();
                    // Called right after start() without waiting for the thread, so RESULT_OK is
                    // reported whatever the QR attempts return.
                    finishWithResult(RESULT_OK, "开通通知成功", errorcode, msg);
                } else {
                    finishWithResult(700, "开通通知失败:" + errorcode, errorcode, msg);
                }
            }

            @Override
            public void onError(String tag, String msg, Throwable tr) {
                dismissDialog();
                LogUtil.info("TAG", "通讯异常:" + tag + ":" + msg);
                // A transport error also ends with code 700 and passes the client's tag in the
                // error-code position.
                finishWithResult(700, "通讯异常:" + tag + ":" + msg, tag, msg);
            }
        });


    }

    /**
     * Must run after setContentView, because every findViewById here looks up a view in that
     * layout.
     */
    private void initViews() {
        Button btn_password_sure = findViewById(R.id.btn_password_sure);
        passwordInput = findViewById(R.id.et_password_verify);
        ImageView title_back = findViewById(R.id.password_iv_back);

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes directly, without calling setResult or finishWithResult first.
                finish();
            }
        });
        // post queues the keyboard setup to run after initViews returns, so the keyboard is bound
        // only once the view handles queued work.
        passwordInput.post(new Runnable() {
            @Override
            public void run() {
                //            初始化安全键盘控件
                keyboard = new Keyboard(getApplicationContext(), Constants.eSafe);
                //绑定安全输入框
                keyboard.bind(passwordInput);
                //设置键盘打乱
                keyboard.setNormalArrange(true);
                //设置输入的最大长度
                keyboard.setInputLength(10);
                //设置键盘类型
                keyboard.setKbType(1);
            }
        });
        // Each extra replaces its value only when it is non-empty; an empty or missing extra keeps
        // the Constants default, or null in the case of host and port.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("CCB_KEY")))
            ccbKey = getIntent().getStringExtra("CCB_KEY");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("KEY_SECRET")))
            keySecret = getIntent().getStringExtra("KEY_SECRET");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("CCB_HOST")))
            ccbHost = getIntent().getStringExtra("CCB_HOST");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("CCB_PORT")))
            ccbPort = getIntent().getStringExtra("CCB_PORT");
        btn_password_sure.setOnClickListener(this);

    }

    /**
     * Handles the confirm button: it validates the input, builds the YFW009 verify request and
     * sends it, and the callback decides whether to continue with the notification.
     */
    @Override
    public void onClick(View v) {

        if (R.id.btn_password_sure == v.getId()) {

            // The keyboard is closed before anything is read. The EditText text serves only for
            // the emptiness check; the request carries keyboard.getCiphertext() instead.
            keyboard.close(true);
            String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }

            // Read from the PAYMENT_CONFIRM_PARAMS Parcelable extra. It is final because the
            // success callback passes it on to submitOpenNotify.
            final YFWParams confirmParams = getIntent().getParcelableExtra("PAYMENT_CONFIRM_PARAMS");
            if (confirmParams == null) {
                Toast.makeText(this, "请输入有效数据", Toast.LENGTH_SHORT).show();
                // Missing params end the flow with result code 0 and error "0001", and no request
                // is sent.
                finishWithResult(0, "", "0001", "请输入有效数据");
                return;
            }

            //密码核验请求数据
            YFW009ReqParams yfw009ReqParams = new YFW009ReqParams();
            Gson gson = new Gson();
            String json = gson.toJson(confirmParams);

                yfw009ReqParams.setBRANCHID(confirmParams.getBRANCHID());
            yfw009ReqParams.setTXCODE("YFW009");
            yfw009ReqParams.setPOSID(confirmParams.getPOSID());
            yfw009ReqParams.setPassword(keyboard.getCiphertext());
            yfw009ReqParams.setMERCHANTID(confirmParams.getMERCHANTID());
            yfw009ReqParams.setCrdt_TpCd(confirmParams.getCrdt_TpCd());
            yfw009ReqParams.setCrdt_No(confirmParams.getCrdt_No());
            yfw009ReqParams.setCst_AccNo_ShrtNm(confirmParams.getCst_AccNo_ShrtNm());

            // Identification values are taken from Constants.eSafe, the same object the Keyboard
            // was built with, and travel with the ciphertext so the password can be checked.
            yfw009ReqParams.setMp_code(Constants.eSafe.getMP_CODE());
            yfw009ReqParams.setSys_code(Constants.eSafe.getSYS_CODE());
            yfw009ReqParams.setApp_name(Constants.eSafe.getAPP_NAME());
            yfw009ReqParams.setSec_version(Constants.eSafe.getVersion());
            String httpBody = new Gson().toJson(yfw009ReqParams);

            String ccbTimestamp = System.currentTimeMillis() + "";
            String ccbNonce = UUID.randomUUID().toString();
            showProgressDialog("验密中");

            EticketApiClient.sendRequestVariantG(ccbKey, keySecret, ccbTimestamp, ccbNonce, ccbHost, ccbPort, httpBody, new EticketApiClient.ResultCallback() {
                @Override
                public void onSuccess(String result) {

                    dismissDialog();
                    YFW009RespParams yfw009RespParams = new Gson().fromJson(result, YFW009RespParams.class);
                    LogUtil.info("TAG", "errorcode:" + yfw009RespParams.getERRORCODE());
                    LogUtil.info("TAG", "errormsg:" + yfw009RespParams.getERRORMSG());
                    LogUtil.debug("YFW009RespParams1:", result);

                    String resultCode = yfw009RespParams.getRESULT();

                    // Only RESULT "Y" moves on: RESULT_OK with a MSG extra is set first, and the
                    // notification is then posted to handler instead of being called inline.
                    if ("Y".equals(resultCode)) {
                        Intent data = new Intent();
                        data.putExtra("MSG", "密码正确");
                        setResult(RESULT_OK, data);
                        LogUtil.info("TAG", "密码正确");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                submitOpenNotify(confirmParams);
                            }
                        });
                    } else {
                        // Any other RESULT, null included, shows a toast with the text from
                        // ErrorCodeMapper and does not finish, so the user can try again; "N" is
                        // also logged.
                        if ("N".equals(resultCode)) {
                            LogUtil.info("TAG", "密码错误");
                        }
                        ToastUtils.show(VerifyPasswordActivity.this, ErrorCodeMapper.resolveMessage(yfw009RespParams.getERRORCODE(), yfw009RespParams.getERRORMSG()));
                    }
                }

                @Override
                public void onError(String tag, String msg, Throwable tr) {
                    dismissDialog();
                    ToastUtils.show(VerifyPasswordActivity.this, ErrorCodeMapper.resolveMessage(tag, msg));

                }

            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_verify);
        initViews();

    }
}
