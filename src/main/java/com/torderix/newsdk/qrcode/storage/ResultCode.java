/*
 * Lists the SDK's result codes as enum constants, each pairing a numeric code string with a
 * message. After the constants exist, a static block builds two lookup maps. One maps each code
 * string to its constant; the other maps internal error-key strings to the constant reported for
 * them. fromKey logs an error key, then translates it, falling back to SDK_ERROR when no constant
 * is found; several keys share one constant.
 */
package com.torderix.newsdk.qrcode.storage;

import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 错误码
 */

public enum ResultCode {

    SUCCESS("10000", "成功"),
    NET_ERROR("10001", "本地无网络或连接异常"),
    SERVER_ERROR("10002", "服务端连接异常"),
    ILLEGAL_REQUEST("10003", "非法请求（验签失败等）"),
    PARAMETER_ERROR("10004", "参数错误"),
    INIT_FAIL("10005", "初始化失败"),
    SESSIONAUTH_FAIL("10006", "会话授权失败"),
    USER_NOT_FOUND("10007", "用户未注册"),
    SDK_CORE_CHECK_FAIL("10008", "SDK加载错误"),
    REPEATREQUEST("20000", "接口重复请求"),
    CREATE_OFFLINECODE_FAIL("20001", "创建脱机二维码数据失败"),
    USERID_INCONFORMITY("20002", "请求业务的userId和鉴权的userId不一致!"),
    QRCODE_CERT_TIME_DATA_WRONG("20003", "创建脱机二维码数据失败"),
    ONAPPAUTHCALLBACK_ISNULL("20005", "授权对象为空"),
    GET_CITYS_FAIL("30001", "获取城市失败"),
    RULE_FAIL("40001", "同步规则失败"),
    APPSIGNFORSESSIONAUTH_FAIL("40002", "APP加签会话授权信息失败"),
    QRCODEAUTH_RESULT_FAIL("40003", "发码授权失败."),
    CLOCK_FAIL("50001", "时间误差超过10分钟"),
    /**
     * This constant and several other ISNULL constants carry an empty message, so getMessage
     * returns "" for them.
     */
    CITYLIST_RESULT_ISNULL("60001", ""),
    SESSIONAUTH_RESULT_ISNULL("60002", ""),
    QRCODEAUTH_RESULT_ISNULL("60003", ""),
    RIDEQRCODE_RESULT_ISNULL("60004", "获取的二维码为空!"),
    QRCODERULESYNC_RESULT_ISNULL("60005", "同步规则数据为空!"),
    UPLOADLOG_RESULT_ISNULL("60006", ""),
    RiskNoCardError("61110", " 未绑定银行卡请码失败"),
    RiskNoBalanceError("61111", "现金账户余额不足请码失败"),
    RiskNoCountError("61112", " 次卡账户次卡不足请码失败"),
    RiskUnilateralOverError("61113", "存在单边行程过多"),
    RiskNoValidCardError("61121", "查询有效银行卡异常"),

    /********************************* SDK内部异常  ************************************/
    SDK_ERROR("99999", "未知错误");

    private final String code;
    private final String message;

    /**
     * All code strings are distinct, so each constant has its own entry.
     */
    private static final Map<String, ResultCode> codeLookup = new HashMap<String, ResultCode>();
    /**
     * Filled only by registerKeys.
     */
    private static final Map<String, ResultCode> keyLookup = new HashMap<String, ResultCode>();


    static {
        // Enum constants are initialized before later static members, so values() is complete when
        // this loop runs.
        for (ResultCode c : ResultCode.values()){
            codeLookup.put(c.code, c);
        }
        registerKeys();
    }

    ResultCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ResultCode fromKey(String key) {
        logCode(key);
        ResultCode c = keyLookup.get(key);
        // A null key also ends here, because HashMap.get(null) finds none of the registered keys.
        if (CheckUtil.isNull(c)) {
            return SDK_ERROR;
        }
        return c;
    }

    private static void registerKey(String key, ResultCode resultCode) {
        keyLookup.put(key, resultCode);
    }


    private static final void logCode(String key) {
        SdkUtils.logDebug(("--errorCode--:  " + key));
    }

    private static void registerKeys(){
        registerKey("INIT_FAIL",INIT_FAIL);

        // Four different keys map to PARAMETER_ERROR, so the caller of fromKey cannot tell which
        // of them was passed.
        registerKey("SESSION_AUTH_PARAMETER_IS_EMPTY",PARAMETER_ERROR);
        registerKey("SESSION_AUTH_AUTHSTRIFO_IS_NULL",PARAMETER_ERROR);
        registerKey("UPLOADLOG_PARAMETER_IS_EMPTY",PARAMETER_ERROR);
        registerKey("QR_AUTH_PARAMETER_IS_EMPTY",PARAMETER_ERROR);

        registerKey("SESSION_AUTH_SESSION_INVALIDATE",SESSIONAUTH_FAIL);
        registerKey("SESSION_AUTH_RANDOM_IS_NULL",SESSIONAUTH_FAIL);
        registerKey("SESSION_AUTH_RESULT_VERIFY_FAILED",SESSIONAUTH_FAIL);
        registerKey("QR_AUTH_SESSION_INVALIDATE",SESSIONAUTH_FAIL);

        registerKey("SESSION_AUTH_USER_NOT_FOUND",USER_NOT_FOUND);

        // The session-auth throwable maps to NET_ERROR, while the QR-auth throwable on the next
        // line maps to SERVER_ERROR.
        registerKey("SESSION_AUTH_THROWABLE_ERROR",NET_ERROR);
        registerKey("QR_AUTH_THROWABLE_ERROR",SERVER_ERROR);
        registerKey("QR_AUTH_APIEXCEPTION_UNTREATED_CODE",SERVER_ERROR);
        registerKey("SESSION_AUTH_APIEXCEPTION_WITHOUT_CODE",SERVER_ERROR);
        registerKey("SESSION_AUTH_APIEXCEPTION_UNTREATED_CODE",SERVER_ERROR);


        registerKey("PLATFORM_RESPONSE_CITYLIST_RESULT_ISNULL",CITYLIST_RESULT_ISNULL);
        registerKey("PLATFORM_RESPONSE_SESSIONAUTH_RESULT_ISNULL",SESSIONAUTH_RESULT_ISNULL);
        registerKey("PLATFORM_RESPONSE_QRCODEAUTH_RESULT_ISNULL",QRCODEAUTH_RESULT_ISNULL);
        registerKey("PLATFORM_RESPONSE_RIDEQRCODE_RESULT_ISNULL",RIDEQRCODE_RESULT_ISNULL);

        registerKey("QR_AUTH_CHECK_OR_SAVE_RESULT_FAIL",QRCODEAUTH_RESULT_FAIL);


    }






    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }


}
