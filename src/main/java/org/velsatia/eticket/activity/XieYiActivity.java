/*
 * Shows the face-payment service agreement, first checking the launching Intent and, when needed,
 * asking the server for the customer's details before the text is revealed. The host, port and
 * registration parameters are read once in initViews and kept in fields that queryThreeElements
 * and onClick use later. Accepting starts MaskActivity with request code 200, and onActivityResult
 * passes that outcome back through finishWithResult. Declining, the back image, a failed check or
 * a failed query closes this screen without starting the next step.
 */
package org.velsatia.eticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetor.metrosdk.metrosdk.R;
import com.google.gson.Gson;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.velsatia.eticket.bean.FaceStorageReqParams;
import org.velsatia.eticket.bean.YFW001RespParams;
import org.velsatia.eticket.bean.YFWParams;
import org.velsatia.eticket.utils.Constants;
import org.velsatia.eticket.utils.EticketApiClient;
import org.velsatia.eticket.utils.LogUtil;

/**
 * Handles its own clicks, so the two buttons and the back image all share one listener.
 */
public class XieYiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Hidden at start and shown only once the Intent checks pass and, when a query is needed, the
     * query has succeeded.
     */
    private RelativeLayout contentLayout;
    private String serverUrl;
    private String serverPort;

    /**
     * Comes from the Intent. A successful query fills in more of its fields, and the whole object
     * is forwarded to MaskActivity.
     */
    private YFWParams faceRegistParams;

    // 初始化View
    private void initViews() {

        TextView tvXieyi3 = (TextView) findViewById(R.id.xy3);

        TextView tvXieyi4 = (TextView) findViewById(R.id.xy4);
        TextView tvXieyi5 = (TextView) findViewById(R.id.xy5);
        TextView tvXieyi6 = (TextView) findViewById(R.id.xy6);
        TextView tvXieyi7 = (TextView) findViewById(R.id.xy7);
        TextView tvXieyi9 = (TextView) findViewById(R.id.xy9);
        TextView tvXieyi10 = (TextView) findViewById(R.id.xy10);
        TextView tvXieyi11 = (TextView) findViewById(R.id.xy11);
        TextView tvXieyi13 = (TextView) findViewById(R.id.xy13);
        TextView tvXieyi14 = (TextView) findViewById(R.id.xy14);
        TextView tvXieyi15 = (TextView) findViewById(R.id.xy15);
        TextView tvXieyi16 = (TextView) findViewById(R.id.xy16);
        TextView tvXieyi4_5 = (TextView) findViewById(R.id.xy4_5);
        TextView tvXieyi4_6 = (TextView) findViewById(R.id.xy4_6);

        TextView one = (TextView) findViewById(R.id.tv_xy1);
        TextView tv4xy = (TextView) findViewById(R.id.tv_xy4);
        TextView tv6xy = (TextView) findViewById(R.id.tv_xy6);
        TextView tv9xy = (TextView) findViewById(R.id.tv_xy9);
        TextView tv11xy = (TextView) findViewById(R.id.tv_xy11);
        TextView tv12xy = (TextView) findViewById(R.id.tv_xy12);

        TextView noButton = (TextView) findViewById(R.id.xieyi_btn_no);
        TextView yesButton = (TextView) findViewById(R.id.xieyi_btn_yes);
        ImageView ImageBtnBack = (ImageView) findViewById(R.id.xieyi_image_back);

        contentLayout = (RelativeLayout) findViewById(R.id.rela_all);
        // Hiding this before any check runs keeps the agreement from showing on a screen that may
        // close at once.
        contentLayout.setVisibility(View.GONE);

        // The leading tabs indent the paragraph, and the font tags are turned into colored spans
        // by Html.fromHtml.
        String stringxy1 = "\t\t\t"
                + "在此"
                + "特"
                + "别提"
                + "醒用户在开通人脸识别支付服务之前，请认真阅读《商易行用户人脸识别支付服务协议》"
                + "<font color=\"#666666\">（以下简称“本协议”）。本协议是约定星河轨交控股（以下简称“星河轨交”）及商易行服务平台/客户端开发运营商（蓝湾数码研发中心及其关联公司）（以下简称“运营商”）与用户</font>"
                + "<font color=\"#000000\">"
                + "就“刷脸支付”乘坐地铁相关事项所订立的有效合约。"
                + "</font>";
        one.setText(Html.fromHtml(stringxy1));
        // Several numbered views are set to empty text, so only the paragraphs set below show.
        tvXieyi3.setText("");
        String tipMsg1 = "\t\t\t" + "请您仔细阅读本协议的全部内容，如果您不同意本协议的任意内容，或者无法准确理解本协议对条款的解释，请不要进行后续操作。您在页面通过点击或其他方式确认即表示您同意并接受本协议的全部约定内容。";
        tvXieyi4.setText(tipMsg1);

        tvXieyi5.setText("");
        tvXieyi6.setText("");
        tvXieyi7.setText("");
        tv4xy.setText(Html.fromHtml(
                "\t\t\t"
                + "2、在完成用户注册及使用商易行APP人脸识别过闸支付服务时，用户须按照产品页面提示录入或验证本人面部信息，用户的面部信息特征将通过智能载体（如手机或其他智能终端设备）传输到专用服务器进行保存使用。为了提高验证的准确性，"
                + "<font color=\"#000000\">"
                + "用户同意星河轨交可在必要时将用户向星河轨交提供的脸部特征与法律法规允许的机构或政府机关授权的机构所保存的脸部特征进行比对核验。"
                + "</font>"));
        tv6xy.setText(Html.fromHtml(
                "\t\t\t"
                + "3、用户理解并同意，在开通刷脸支付功能时，应保证仅使用属于用户本人的面部信息为用户本人所持有的星河轨交账户使用人脸识别支付服务。否则，因此给用户本人或其他第三方造成的损失，均由用户个人自行承担。用户在开通本服务后，一旦通过刷脸方式在星河轨交的刷脸设备上发出指令，即视为用户向星河轨交发出不可撤回或撤销的支付指令，并将该指令下产生的乘车情况作为用户乘坐星河轨交的凭证，"
                + "<font color=\"#666666\">商易行APP将根据上述凭证扣收乘车费用。"
                + "</font>"
                + "<font color=\"#000000\">"
                + "用户不得将属于用户本人的脸部特征用于他人账户或者协助他人使用不正当或欺骗手段进行支付，否则星河轨交有权停止为用户提供服务并采取相应的法律措施。"
                + "</font>"));

        tv9xy.setText(Html.fromHtml(
                "\t\t\t"
                + "4、用户开通验证面部信息并通过身份验证后，即开通星河轨交刷脸乘车功能，"
                + "<font color=\"#000000\">"
                + "用户可依据第三方支付方式的具体情况，自行决定是否开通免密支付协议。"
                + "</font>"));
        // Set as plain text rather than through Html.fromHtml, so this paragraph gets no colored
        // spans.
        tvXieyi9.setText(
                "\t\t\t"
                + "5、需注意，由于技术水平限制及可能存在的各种恶意手段，因星河轨交及运营商可控范围外的因素而出现问题，即不可抗力、计算机黑客袭击、系统故障、通讯故障、供电系统故障、电脑病毒、恶意程序攻击及其他不可归因于星河轨交的情况而导致用户损失的，星河轨交不承担责任。");
        String tipMsg7 = "\t\t\t"
                + "星河轨交及运营商承诺严格保护用户的身份资料和脸部特征，用户的面部信息、姓名、身份证件号码和手机号码如出现泄露或非法应用，星河轨交将根据运营商及第三方支付的责任，协助用户进行相应的追偿。";
        tvXieyi10.setText(tipMsg7);
        tvXieyi4_5.setText("");
        tvXieyi4_6.setText("");
        tvXieyi11.setText("");
        tvXieyi13.setText("");
        tv11xy.setText("");
        String tipMsg8 = "\t\t\t"
                + "星河轨交郑重提醒用户注意《商易行APP隐私协议》中免除星河轨交责任和限制用户权利的条款，请用户仔细阅读，自主考虑风险。"
                + "<font color=\"#666666\">"
                + "未成年人应在法定监护人的陪同下阅读。星河轨交及运营商使用您的个人信息将遵循合法、正当、必要的原则，不会收集与业务无关的信息或采取不正当方式收集信息。详细相关约定请阅读《商易行APP隐私协议》。"
                + "</font>";
        tv12xy.setText(Html.fromHtml(tipMsg8));
        tvXieyi14.setText("");

        String tipMsg10 = "\t\t\t" + "第八条 协议生效期";
        tvXieyi15.setText(tipMsg10);
        String tipMsg11 = "\t\t\t" + "本协议生效期为2019年8月31日";
        tvXieyi16.setText(tipMsg11);
        // The listeners are set before the checks, but the buttons can only be seen after
        // contentLayout is shown.
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        ImageBtnBack.setOnClickListener(this);
        // 验证获得IP地址是否正确
        if (!TextUtils.isEmpty(getIntent().getStringExtra("CCB_HOST"))) {
            serverUrl = getIntent().getStringExtra("CCB_HOST");
            boolean isUrl = serverUrl.startsWith("http://") || serverUrl.startsWith("https://");
            if (!isUrl) {
                // 验证输入是否是有效的请求地址
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                finishWithResult(0, "", "0001", "");
                return;
            }
        } else {
            Toast.makeText(this, "IP地址不能为空", Toast.LENGTH_SHORT).show();
            finishWithResult(0, "", "0001", "");
            return;
        }

        // 验证获得端口号是否正确
        if (TextUtils.isEmpty(getIntent().getStringExtra("CCB_PORT"))) {
            // 端口号输入有误
            Toast.makeText(this, "端口号不能为空", Toast.LENGTH_SHORT).show();
            finishWithResult(0, "", "0001", "");
            return;
        }
        serverPort = getIntent().getStringExtra("CCB_PORT");

        // A missing extra gives null here, which ends the screen with the same 0001 failure as the
        // other checks.
        faceRegistParams = getIntent().getParcelableExtra("FACE_REGIST_PARAMS");
        if (faceRegistParams == null) {
            // 请输入有效数据
            Toast.makeText(this, "请输入有效数据", Toast.LENGTH_SHORT).show();
            finishWithResult(0, "", "0001", "");
            return;
        }
        // Only signType "0" needs the lookup. Any other value, null included, fails the equals
        // test and shows the agreement right away.
        if ("0".equals(faceRegistParams.getSignType())) {
            queryThreeElements();
        }else{
            contentLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
    *@Description: 查询三要素
     */
    private void queryThreeElements(){
        // Both callbacks close this dialog before they branch.
        showProgressDialog("");
        JSONObject json2 = new JSONObject();
        FaceStorageReqParams faceStorageReqParams = new FaceStorageReqParams();
        try {
            json2.put("", faceRegistParams.getCustid());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String sendMsg = json2.toString()+"";
        LogUtil.log("TAG", sendMsg+"");
        // A millisecond timestamp and a random UUID nonce are sent with the key and secret for
        // this request.
        String timestamp = System.currentTimeMillis() + "";
        String nonce = UUID.randomUUID().toString();
        String secret = Constants.keySecret;
        EticketApiClient.buildAndSend(Constants.ccbKey, secret, timestamp, nonce,
                serverUrl, serverPort, sendMsg, new EticketApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.log("TAG",  "查询三要素应答 result ：" + result);
                        Gson gson = new Gson();
                        // Success is judged only by the error code, which must equal the
                        // twelve-zero string. Any other code finishes with result 100.
                        YFW001RespParams yfw001RespParams = gson.fromJson(result, YFW001RespParams.class);
                        String code = yfw001RespParams.getERRORCODE();
                        final String respMsg = yfw001RespParams.getERRORMSG();

                        LogUtil.log("TAG", "code:" + code);
                        LogUtil.log("TAG", "respMsg:" + respMsg);
                        dismissDialog();
                        if ("000000000000".equals(code)) {
                            LogUtil.log("TAG", "查询三要素成功");
                            try {
                                // The raw result is parsed a second time as a JSONObject to read
                                // fields that the response bean does not carry.
                                JSONObject jObj = new JSONObject(result);
                                String custName = jObj.getString("");
                                String idType = jObj.getString("");
                                String idNo = jObj.getString("");
                                String debtFlag = jObj.getString("debt_flag");
                                String whiteFlag = jObj.getString("white_flag");
                                // The lookup results are stored on faceRegistParams so that
                                // MaskActivity gets them when the user accepts.
                                faceRegistParams.setCustName(custName);
                                faceRegistParams.setIdType(idType);
                                faceRegistParams.setIdNo(idNo);
                                faceRegistParams.setDebt_flag(debtFlag);
                                faceRegistParams.setWhite_flag(whiteFlag);
                                // The view change is posted through handler and not done straight
                                // from the callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                            } catch (JSONException e1) {
                                // A missing field makes getString throw. The exception is only
                                // printed, so the content stays hidden and the screen stays open.
                                e1.printStackTrace();
                            }
                        } else {
                            LogUtil.log("TAG", "查询三要素失败");
                            // The message is prefixed for display, and the server's own code and
                            // message are passed on unchanged.
                            finishWithResult(100, "查询三要素失败：" + respMsg, code, respMsg);
                        }
                    }

                    @Override
                    public void onError(String code, String message, Throwable e) {
                        dismissDialog();
                        LogUtil.log("TAG",  "查询三要素通讯失败：" + message);
                        // A transport error uses the same result code 100 as a rejected query,
                        // told apart only by the code and message passed on.
                        finishWithResult(100, "查询三要素通讯失败" , code, message);
                    }
                });
    }

    /**
     * Only passes the call to the superclass.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only request code 200, the one onClick uses for MaskActivity, is handled. Any other
        // result is ignored.
        if(200 == requestCode) {

            // RESULT_OK is -1. The child's errorMg value fills both the message and error-message
            // arguments.
            if(Activity.RESULT_OK == resultCode) {// 成功
                finishWithResult(Activity.RESULT_OK, data.getStringExtra("errorMg"), data.getStringExtra("errorCode"), data.getStringExtra("errorMg"));
            } else {
                // Zero matches RESULT_CANCELED and is passed on with empty strings. Any other code
                // counts as a failure and keeps the child's own result code.
                if(resultCode == 0){// 取消
                    finishWithResult(0, "", "", "");
                } else {// 失败
                    // A failure with no data is reported as 99, so the caller still gets a result.
                    if (data != null) {
                        String errorCode = data.getStringExtra("errorCode");
                        String errorMessage = data.getStringExtra("errorMg");
                        finishWithResult(resultCode, data.getStringExtra("MSG"), errorCode, errorMessage);
                    } else {
                        finishWithResult(99, "", "", "");
                    }
                }
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Declining and the back image both just call finish() without passing a result through
        // finishWithResult.
        if (v.getId() == R.id.xieyi_btn_no) {
            finish();
        } else if (v.getId() == R.id.xieyi_btn_yes) {
            // 开通刷脸服务
            Intent intent = new Intent(XieYiActivity.this, MaskActivity.class);
            // Action type 1, the parameters and the checked host and port are passed on, so
            // MaskActivity gets the same server settings.
            intent.putExtra("ACTION_TYPE", 1);
            intent.putExtra("FACE_REGIST_PARAMS", faceRegistParams);
            intent.putExtra("CCB_HOST", serverUrl);
            intent.putExtra("CCB_PORT", serverPort);
            // Its outcome comes back to onActivityResult under request code 200.
            startActivityForResult(intent, 200);
        } else if (v.getId() == R.id.xieyi_image_back) {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or the findViewById calls return null and the
        // first setVisibility call throws.
        setContentView(R.layout.activity_xie_yi);
        initViews();
    }

}
