/*
 * Collects a bank card number, phone number and SMS code to open a payment service, then reports
 * the outcome to the caller. The flow makes three network calls through EticketApiClient. The
 * send-code button posts a YFW002 request, and the confirm button posts a YFW003 request. A
 * successful YFW003 reply with status "1" then triggers a KTTZ01 status notify. Request data comes
 * from the YFWParams parcelable and from the key, secret, host and port extras read in onCreate.
 * The steps share state: codeSent, the stored YFW002 reply that decides extra YFW003 fields, and
 * the agreement toggle that gates the confirm button.
 */
package org.velsatia.eticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.metrosdk.metrosdk.R;
import com.google.gson.Gson;

import java.util.UUID;

import org.velsatia.eticket.bean.QRCodeResult;
import org.velsatia.eticket.bean.UpdateStatusNotifyReqParams;
import org.velsatia.eticket.bean.UpdateStatusNotifyRespParams;
import org.velsatia.eticket.bean.YFW002ReqParams;
import org.velsatia.eticket.bean.YFW002RespParams;
import org.velsatia.eticket.bean.YFW003ReqParams;
import org.velsatia.eticket.bean.YFW003RespParams;
import org.velsatia.eticket.bean.YFWParams;
import org.velsatia.eticket.utils.Constants;
import org.velsatia.eticket.utils.ErrorCodeMapper;
import org.velsatia.eticket.utils.EticketApiClient;
import org.velsatia.eticket.utils.QRCodeUtil;
import org.velsatia.eticket.utils.ToastUtils;
import org.velsatia.eticket.utils.LogUtil;

public class PhoneOpenActivity extends BaseActivity implements View.OnClickListener {
    EditText cardInput;
    EditText phoneInput;
    EditText codeInput;
    Button sendCodeButton;
    /**
     * Counts down 60 seconds in 1-second ticks after a code is sent, and keeps the send button
     * unclickable until it finishes.
     */
    PhoneOpenActivity.SendCodeTimer sendCodeTimer;
    Button confirmButton;
    /**
     * Filled from the trimmed inputs by isInputValid and the confirm branch; the request builders
     * read these fields, not the views.
     */
    String cardNumber, phoneNumber, verifyCode;
    private YFWParams payParams;
    /**
     * Key and secret start from Constants and are replaced in loadIntentParams only by non-empty
     * intent extras; host and port have no default here.
     */
    private String ccbKey = Constants.ccbKey;
    private String ccbHost;
    private String ccbPort;
    private String keySecret = Constants.keySecret;
    /**
     * Set to 1 only when the YFW002 reply carries the twelve-zero success code, and reset to 0 on
     * any other reply or on a transport error; the confirm step will not proceed unless it is 1.
     */
    private int codeSent = 0;
    /**
     * The last YFW002 reply; its Rsrv_TpCd later decides which extra fields the YFW003 request
     * carries.
     */
    private YFW002RespParams yfw002Response;
    int agreementClickCount = 0;

    ImageView agreementImage;
    /**
     * -1 means the agreement is unchecked and 1 means checked; the confirm button is enabled only
     * in state 1.
     */
    private int agreementState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_open);
        loadIntentParams();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the send button after the activity is
        // destroyed.
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 提交开通结果
     */
    private void submitOpenNotify(final YFWParams params) {
        // Builds a KTTZ01 notify from the confirmed parameters with Oper_Type "1" and blank
        // remarks. It finishes with -1 on the success code, or with 700 on any other code or on a
        // transport error.
        UpdateStatusNotifyReqParams reqParams = new UpdateStatusNotifyReqParams();
        reqParams.setMERCHANTID(params.getMERCHANTID());
        reqParams.setPOSID(params.getPOSID());
        reqParams.setBRANCHID(params.getBRANCHID());
        reqParams.setTXCODE("KTTZ01");
        reqParams.setCst_ID(params.getCustid());
        reqParams.setOper_Type("1");
        reqParams.setPay_Type(params.getPay_Type());
        reqParams.setCrdt_TpCd(params.getCrdt_TpCd());
        reqParams.setCrdt_No(params.getCrdt_No());
        reqParams.setCst_AccNo_ShrtNm(params.getCst_AccNo_ShrtNm());
        reqParams.setSign_MblPh_No(params.getSign_MblPh_No());
        reqParams.setREMARK1("");
        reqParams.setREMARK2("");

        String httpBody = new Gson().toJson(reqParams);

        // Each request gets a fresh timestamp in milliseconds and a random UUID nonce, passed
        // along with the key and secret.
        String ccbTime = "" + System.currentTimeMillis();
        String ccbNonce = UUID.randomUUID().toString();
        showProgressDialog("通知中");

        // Copied into final locals so the background QR thread below can use them; they hold the
        // values at call time.
        final String host = ccbHost;
        final String port = ccbPort;
        final String merchantId = params.getMERCHANTID();
        final String posId = params.getPOSID();
        final String branchId = params.getBRANCHID();
        final String custId = params.getCustid();

        EticketApiClient.sendStatusNotify(ccbKey, keySecret, ccbTime, ccbNonce, ccbHost, ccbPort, httpBody,
                new EticketApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        dismissDialog();
                        Gson gson = new Gson();
                        UpdateStatusNotifyRespParams rspParams = gson.fromJson(responseBody, UpdateStatusNotifyRespParams.class);
                        String respCode = rspParams.getERRORCODE();
                        String respMsg = rspParams.getERRORMSG();

                        // 开通成功后自动生成二维码
                        if ("000000000000".equals(respCode)) {
                            // QR generation runs on its own thread and is not awaited.
                            // finishWithResult below is called at once, and the generated result
                            // is discarded.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Up to three attempts; a null result or any error code other
                                    // than "0000" leads to a retry, so at most three calls are
                                    // made.
                                    for (int i = 0; i < 3; i++) {
                                        QRCodeResult qrCodeResult = QRCodeUtil.generate(host, port, merchantId, posId, branchId, custId);
                                        if (qrCodeResult != null && "0000".equals(qrCodeResult.getErrorCode())) {
                                            break;
                                        }
                                    }
                                }
                            }).start();

                            finishWithResult(-1, "开通通知成功", respCode, respMsg);
                        } else {
                            finishWithResult(700, respCode + ":" + respMsg, respCode, respMsg);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg, Throwable throwable) {
                        dismissDialog();
                        // Transport failures also finish with 700, with the message prefixed by
                        // "通讯异常-".
                        finishWithResult(700, "通讯异常-" + errorCode + ":" + errorMsg, errorCode, errorMsg);
                    }
                }
        );
    }

    private void loadIntentParams() {
        // May be null; in that case initViews skips prefilling the phone field, and the send-code
        // step finishes with result 0.
        payParams = (YFWParams) getIntent().getParcelableExtra("PAYMENT_CONFIRM_PARAMS");

        // Views are bound before the extras are read, so the phone field can be prefilled from
        // payParams.
        initViews();

        // An absent or empty extra keeps the current value instead of clearing it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("CCB_KEY"))) {
            ccbKey = getIntent().getStringExtra("CCB_KEY");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("KEY_SECRET"))) {
            keySecret = getIntent().getStringExtra("KEY_SECRET");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("CCB_HOST"))) {
            ccbHost = getIntent().getStringExtra("CCB_HOST");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("CCB_PORT"))) {
            ccbPort = getIntent().getStringExtra("CCB_PORT");
        }

        // 60000 ms in total with 1000 ms ticks, so the button label counts down from about 59s to
        // 0s.
        sendCodeTimer = new PhoneOpenActivity.SendCodeTimer(60000, 1000);
        sendCodeButton = (Button) findViewById(R.id.btn_verify);
        sendCodeButton.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.btn_open_pay_sure);
        // Stays disabled until the agreement image is toggled to state 1.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
    }

    private void initViews() {
        cardInput = (EditText) findViewById(R.id.edt_openpay_card);
        phoneInput = (EditText) findViewById(R.id.edt_openpay_phone);
        codeInput = (EditText) findViewById(R.id.edt_openpay_verify);
        if (payParams != null) {
            // Prefills the signed mobile number; the user can still edit it, and the edited value
            // is the one sent.
            phoneInput.setText(payParams.getSign_MblPh_No());
        }
        agreementImage = (ImageView) findViewById(R.id.phone_image_xieyi);
        ImageView backImage = (ImageView) findViewById(R.id.phone_image_back);
        TextView agreementText = (TextView) findViewById(R.id.textViewxieyi);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        agreementImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Toggles between the two states, changing the radio icon, the confirm button's
                // enabled flag and its background together.
                if (agreementState == -1) {
                    agreementImage.setImageResource(R.mipmap.icon_radio_press);
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.mipmap.bind_bank_true_press);
                    agreementState = 1;
                } else if (agreementState == 1) {
                    agreementImage.setImageResource(R.mipmap.icon_radio_normal);
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.mipmap.bind_bank_true_normal);
                    agreementState = -1;
                }
            }
        });
        agreementText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap increments the counter and then opens LongXieYiActivity.
                agreementClickCount++;
                Intent intent = new Intent(PhoneOpenActivity.this, LongXieYiActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Trims and stores the card and phone values, and stops at the first empty one with a long
     * toast. For example, a card field of only spaces trims to empty and fails. The verify code is
     * checked separately by the confirm branch.
     */
    private boolean isInputValid() {
        cardNumber = cardInput.getText().toString().trim();
        if (TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(this, "银行卡号不能为空", Toast.LENGTH_LONG).show();
            return false;
        }

        phoneNumber = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Send-code branch: validates inputs and requires payParams, then posts YFW002 with the
        // entered card and phone, identifiers from payParams, and the NS_KEY and URL_PATTERN
        // extras.
        if (R.id.btn_verify == id) {
            if (!isInputValid()) {
                return;
            }

            if (payParams == null) {
                Toast.makeText(PhoneOpenActivity.this, "请输入有效数据", Toast.LENGTH_SHORT).show();
                // Without parameters the activity finishes with result 0 and code "0001" instead
                // of sending anything.
                finishWithResult(0, "", "0001", "请输入有效数据");
                return;
            }

            String nsKey = getIntent().getStringExtra("NS_KEY");
            String urlPattern = getIntent().getStringExtra("URL_PATTERN");
            YFW002ReqParams reqParams = new YFW002ReqParams();
            reqParams.setCCBTraceId(payParams.getCCBTraceId());
            reqParams.setMERCHANTID(payParams.getMERCHANTID());
            reqParams.setPOSID(payParams.getPOSID());
            reqParams.setBRANCHID(payParams.getBRANCHID());
            reqParams.setTXCODE("YFW002");
            reqParams.setACC_NO(cardNumber);
            reqParams.setCst_MblPh_No(phoneNumber);
            reqParams.setCrdt_TpCd(payParams.getCrdt_TpCd());
            reqParams.setCrdt_No(payParams.getCrdt_No());
            reqParams.setCst_AccNo_ShrtNm(payParams.getCst_AccNo_ShrtNm());
            reqParams.setNSKEY(nsKey);
            reqParams.setUrlPattern(urlPattern);
            String httpBody = new Gson().toJson(reqParams);
            LogUtil.debug("TAG", "验证码请求-httpBody:" + httpBody);
            String ccbTime = "" + System.currentTimeMillis();
            String ccbNonce = UUID.randomUUID().toString();
            showProgressDialog("获取短信");
            EticketApiClient.sendSmsCodeRequest(ccbKey, keySecret, ccbTime, ccbNonce, ccbHost, ccbPort, httpBody,
                    new EticketApiClient.ResultCallback() {
                        @Override
                        public void onSuccess(String responseBody) {
                            dismissDialog();
                            Gson gson = new Gson();
                            // Kept in a field because the confirm step reads its reserve-type
                            // fields; a later send-code request overwrites it.
                            yfw002Response = gson.fromJson(responseBody, YFW002RespParams.class);

                            String respCode = yfw002Response.getERRORCODE();
                            String respMsg = yfw002Response.getERRORMSG();
                            LogUtil.log("yfw002Response:[OK-", "1-"+"respCode:"+respCode+"msg:"+yfw002Response.getERRORMSG());
                            //请求短信验证码结果
                            if ("000000000000".equals(respCode)) {
                                // The timer starts only on success, so after a failed request the
                                // button stays clickable and the user can retry at once.
                                codeSent = 1;
                                sendCodeTimer.start();
                            } else {
                                codeSent = 0;
                                // ErrorCodeMapper turns the code and message into the toast text,
                                // both for error replies and for transport failures.
                                ToastUtils.show(PhoneOpenActivity.this, ErrorCodeMapper.resolveMessage(respCode, respMsg));
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg, Throwable throwable) {
                            dismissDialog();
                            codeSent = 0;
                            LogUtil.log("yfw002Response:[FAILD-", "1-code:" + errorCode + "msg:" + errorMsg + "e:" + throwable);
                            ToastUtils.show(PhoneOpenActivity.this, ErrorCodeMapper.resolveMessage(errorCode, errorMsg));
                        }
                    }

            );

        } else if (R.id.btn_open_pay_sure == id) {
            // The confirm branch re-reads card and phone, so any edits made after sending the code
            // are what YFW003 carries.
            if (!isInputValid()) {
                return;
            }

            verifyCode = codeInput.getText().toString().trim();
            // Checked before the empty-code test, so without a sent code the user sees this
            // message even if a code was typed.
            if (codeSent != 1) {
                Toast.makeText(this, "未成功发送验证码", Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                return;
            }

            String nsKey = getIntent().getStringExtra("NS_KEY");
            String urlPattern = getIntent().getStringExtra("URL_PATTERN");
            YFW003ReqParams reqParams = new YFW003ReqParams();
            reqParams.setCCBTraceId(payParams.getCCBTraceId());
            reqParams.setMERCHANTID(payParams.getMERCHANTID());
            reqParams.setPOSID(payParams.getPOSID());
            reqParams.setBRANCHID(payParams.getBRANCHID());
            reqParams.setTXCODE("YFW003");

            reqParams.setCrdt_TpCd(payParams.getCrdt_TpCd());
            reqParams.setCrdt_No(payParams.getCrdt_No());
            reqParams.setCst_AccNo_ShrtNm(payParams.getCst_AccNo_ShrtNm());

            reqParams.setSMS_Vld_CD(verifyCode);

            reqParams.setCst_AccNo(cardNumber);
            // The account name sent is the short name from payParams, the same value set as
            // Cst_AccNo_ShrtNm.
            reqParams.setAccNo_Nm(payParams.getCst_AccNo_ShrtNm());
            reqParams.setMblPh_No(phoneNumber);
            reqParams.setNSKEY(nsKey);
            reqParams.setUrlPattern(urlPattern);

            // Reserve type "02" or "04" adds the handling institution ID. Type "07" or "08" adds
            // the token, external reference and bank code. Any other value adds none of these.
            if("02".equals(yfw002Response.getRsrv_TpCd()) || "04".equals(yfw002Response.getRsrv_TpCd())){
                reqParams.setRsrv_TpCd(yfw002Response.getRsrv_TpCd());
                reqParams.setHdl_InsID(yfw002Response.getHdl_InsID());
                LogUtil.log("yfw002RespParams0204:[", yfw002Response.getRsrv_TpCd() + "," + yfw002Response.getHdl_InsID() + "]");
            } else if("07".equals(yfw002Response.getRsrv_TpCd()) || "08".equals(yfw002Response.getRsrv_TpCd())){
                reqParams.setRsrv_TpCd(yfw002Response.getRsrv_TpCd());
                reqParams.setToken(yfw002Response.getToken());
                reqParams.setExternalRefNumber(yfw002Response.getExternalRefNumber());
                reqParams.setTnAc_BnkCD(yfw002Response.getTnAc_BnkCD());
                LogUtil.log("yfw002RespParams0708:[", yfw002Response.getRsrv_TpCd() + "," + yfw002Response.getToken() + "," + yfw002Response.getExternalRefNumber() + "," + yfw002Response.getTnAc_BnkCD());
            }

            String httpBody = new Gson().toJson(reqParams);
            String ccbTime = "" + System.currentTimeMillis();
            String ccbNonce = UUID.randomUUID().toString();
            showProgressDialog("开户中");
            EticketApiClient.sendOpenAccountRequest(ccbKey, keySecret, ccbTime, ccbNonce, ccbHost, ccbPort, httpBody,
                    new EticketApiClient.ResultCallback() {
                        @Override
                        public void onSuccess(String responseBody) {
                            Gson gson = new Gson();
                            YFW003RespParams yfw003RespParams = gson.fromJson(responseBody, YFW003RespParams.class);

                            String respCode = yfw003RespParams.getERRORCODE();
                            // The dialog is dismissed after parsing and before branching, so every
                            // outcome below runs with it closed.
                            dismissDialog();

                            if ("000000000000".equals(respCode)) {

                                String status = yfw003RespParams.getSTATUS();
                                //1：成功
                                if ("1".equals(status)) {
                                    // 通知开通
                                    final YFWParams confirmedParams = getIntent().getParcelableExtra("PAYMENT_CONFIRM_PARAMS");
                                    // The notify carries the phone number actually entered,
                                    // replacing the signed number from the intent parameters.
                                    confirmedParams.setSign_MblPh_No(phoneNumber);

                                    // The notify call is posted through the inherited handler
                                    // rather than made inline in this callback.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            submitOpenNotify(confirmedParams);
                                        }
                                    });
                                } else {
                                    // A success code with a status other than "1" only shows a
                                    // mapped message and leaves the screen open.
                                    ToastUtils.show(PhoneOpenActivity.this, ErrorCodeMapper.resolveMessage(respCode, yfw003RespParams.getERRORMSG()));
                                }

                                // Returning here keeps the success-code path from also reaching
                                // the generic error toast below.
                                return;
                            }

                            String errMsg = yfw003RespParams.getERRORMSG();
                            ToastUtils.show(PhoneOpenActivity.this, ErrorCodeMapper.resolveMessage(respCode, errMsg));
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg, Throwable throwable) {
                            dismissDialog();
                            ToastUtils.show(PhoneOpenActivity.this, ErrorCodeMapper.resolveMessage(errorCode, errorMsg));
                        }
                    }
            );
        }
    }

    /**
     * Drives the send button during the cooldown. Each tick disables it and shows the remaining
     * seconds, and the finish restores the resend label and the normal background.
     */
    class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText("重新发送验证码");
            sendCodeButton.setClickable(true);
            sendCodeButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bind_bank_verification_normal));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            // Integer division floors the seconds, so 59999 ms shows as 59s.
            sendCodeButton.setText(millisUntilFinished / 1000 + "s 后重试");
            sendCodeButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bind_bank_verification_press));
        }
    }
}
