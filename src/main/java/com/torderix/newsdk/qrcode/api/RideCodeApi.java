/*
 * Static request builders for the ride-code back end. Most public methods follow one path. With no
 * network, they give a NoNetworkError to the error listener, if there is one, and stop. Next, the
 * user id goes through USER_VALIDATOR, and a failed check is delivered through the success
 * listener as a session-expired response. Otherwise the parameters are put in a map, encoded,
 * signed and queued on RequestManager with the application context taken from QrCodeSdkProxy.
 * requestSdkAuth differs: it skips the user check and carries its values in the query string.
 * Results arrive only through the listeners.
 */
package com.torderix.newsdk.qrcode.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.QrCodeSdkProxy;
import com.torderix.newsdk.qrcode.auth2.AccessTokenResponse;
import com.torderix.newsdk.qrcode.auth2.BaseResponse;
import com.torderix.newsdk.qrcode.auth2.CityListResponse;
import com.torderix.newsdk.qrcode.auth2.RefreshResponse;
import com.torderix.newsdk.qrcode.auth2.RuleRefreshResponse;
import com.torderix.newsdk.qrcode.auth2.TextSlots;
import com.torderix.newsdk.qrcode.auth2.VoucherResponse;
import com.torderix.newsdk.qrcode.net.BaseRequest;
import com.torderix.newsdk.qrcode.net.ApiParams;
import com.torderix.newsdk.qrcode.net.NetworkUtils;
import com.torderix.newsdk.qrcode.storage.DataHelper;
import com.torderix.newsdk.qrcode.storage.ResultCode;
import com.torderix.newsdk.qrcode.storage.StringHolder;
import com.torderix.newsdk.qrcode.auth.AuthManager;
import com.torderix.newsdk.qrcode.function.Callbacks;
import com.torderix.newsdk.qrcode.net.RequestFactory;
import com.torderix.newsdk.qrcode.net.RequestManager;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.CryptoUtils;
import com.torderix.newsdk.qrcode.logging.Base64Util;
import com.torderix.newsdk.qrcode.logging.FileUtils;
import com.torderix.newsdk.qrcode.logging.JsonUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.tuple.AuthResult;
import com.torderix.newsdk.qrcode.net.NoNetworkError;
import com.torderix.newsdk.qrcode.net.Request;
import com.torderix.newsdk.qrcode.net.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 会话授权码专用Api，所有成员全部使用静态。
 */
public class RideCodeApi extends BaseRequest {

    /**
     * Wraps validateUser so each request method checks the id through the same function object.
     */
    private static Callbacks.AppValidator<String, Boolean> USER_VALIDATOR = userId -> {
        return validateUser(userId);
    };


    /**
     * Each network check and each queue call take their context from the proxy singleton. Its
     * getContext must return a non-null context, since getApplicationContext is called on it.
     */
    private static Context getContext() {
        return QrCodeSdkProxy.getInstance().getContext();
    }

    /**
     * log上传
     */
    public static void uploadUserLog(final TextSlots request,
                                     Response.ResponseListener<BaseResponse> successListener,
                                     Response.ErrorListener errorListener) {

        // The network check runs first, so offline calls never reach validation or the queue. With
        // a null error listener, the call just returns.
        if (!NetworkUtils.isAvailable(getContext())) {
            if (null != errorListener) {
                errorListener.onErrorResponse(new NoNetworkError());
            }

            return;
        }

        //检测对象是否合法
        if (CheckUtil.isNull(request) || CheckUtil.isEmpty(request.getText1())) {
            // A missing request or an empty user id is answered through the success listener, not
            // the error listener. The response carries the UPLOADLOG_PARAMETER_IS_EMPTY code and
            // an empty message.
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.setErrcode(ResultCode.fromKey("UPLOADLOG_PARAMETER_IS_EMPTY").getCode());
            baseResponse.setErrmsg("");
            successListener.onResponse(baseResponse);
            return;
        }

        //会话授权
        if (!USER_VALIDATOR.apply(request.getText1())) {
            // The session-expired result is a plain BaseResponse carrying code 0003.
            respondSessionExpired(successListener, new BaseResponse());
            return;
        }

        // Optional fields are added only when non-empty. Network type, app name, bundle id, both
        // version fields, resolution, file and file name are always put, even when null or empty.
        Map<String, String> param = new HashMap();


        if (!TextUtils.isEmpty(request.getText1())) {
            param.put("user_id", request.getText1());
            if (!TextUtils.isEmpty(request.getText2())) {
                param.put("phone", request.getText2());  //手机号,可选
            }
            param.put("device_type", "android");
            param.put("system_version", "" + Build.VERSION.SDK_INT);
            param.put("mobile_brand", Build.BRAND);
            if (!TextUtils.isEmpty(request.getText7())) {
                param.put("device_id", request.getText7());  //cdid
            }
            if (!TextUtils.isEmpty(request.getText10())) {
                param.put("imei", request.getText10());  //imei 可选
            }
            if (!TextUtils.isEmpty(request.getText11())) {
                param.put("imsi", request.getText11());  //imsi 可选
            }
            if (!TextUtils.isEmpty(request.getText12())) {
                param.put("mac_address", request.getText12());  //mac地址 可选
            }
            if (!TextUtils.isEmpty(request.getText13())) {
                param.put("total_disk", request.getText13());  //总存储空间 可选
            }
            if (!TextUtils.isEmpty(request.getText14())) {
                param.put("used_disk", request.getText14());  //已使用存储空间 可选
            }
            param.put("network_type", request.getText9());
            if (!TextUtils.isEmpty(request.getText15())) {
                param.put("longitude", request.getText15());  //经度可选
            }
            if (!TextUtils.isEmpty(request.getText16())) {
                param.put("latitude", request.getText16());   //纬度可选
            }
            if (!TextUtils.isEmpty(request.getText3())) {
                param.put("card_id", request.getText3());
            }
            param.put("app_name", request.getText4());  //应用名称
            param.put("bundle_id", request.getText8());  //app包名
            param.put("app_version", request.getText5());  //应用版本
            param.put("app_version_code", request.getText6());  //应用版本号
            if (!TextUtils.isEmpty(request.getText17())) {
                param.put("jailbreaking", request.getText17());  // 可选 是否越狱
            }
            param.put("resolution", request.getText18());        // 分辨率
            param.put("file", request.getText19());
            param.put("file_name", request.getText20());

            // The same encoded string is passed to sign and handed to the request, so the
            // signature is computed over exactly the parameters sent.
            String args = encodeParams(param);
            // Unlike the other calls, the last argument is the user id stored in DataHelper, not
            // the id from the request.
            Request requestObj = RequestFactory.newRequest(
                    ApiUrls.LOG_UPLOAD_URL,
                    BaseResponse.class,
                    BaseRequest.sign(args),
                    args,
                    successListener,
                    errorListener,
                    true,
                    DataHelper.getUserId()
            );

            // Queued on the RequestManager bound to the application context. Responses come back
            // through the two listeners.
            RequestManager.getInstance().with(getContext().getApplicationContext()).add(requestObj);
        }
    }


    /**
     * Shared handler for failed validation. It fills the given empty response with code 0003 and a
     * session-expired message, logs the response class name and delivers it as a normal result.
     * With a null listener, nothing is logged or delivered.
     */
    private static <T extends BaseResponse> void respondSessionExpired(
            Response.ResponseListener<T> listener,
            @NonNull T baseResponse) {
        if (CheckUtil.isNull(listener)) {
            return;
        }

        baseResponse.setErrcode("0003");
        baseResponse.setErrmsg("会话授权过期");
        RideCodeApi.logInfo(baseResponse.getClass().getSimpleName() + "会话授权失败!");
        listener.onResponse(baseResponse);
    }

    /**
     * 获取城市列表;
     *
     * @param cardId 卡id
     */
    public static void getRegionList(String cardId,
                                     Response.ResponseListener<CityListResponse> successListener,
                                     Response.ErrorListener errorListener) {
        if (!NetworkUtils.isAvailable(getContext())) {
            if (null != errorListener) {
                errorListener.onErrorResponse(new NoNetworkError());
            }

            return;
        }

        // The card id is validated and later sent as user_id.
        if (!USER_VALIDATOR.apply(cardId)) {
            respondSessionExpired(successListener, new CityListResponse());
            return;
        }

        Map<String, String> param = new HashMap();
        // The card id is the only parameter and is sent under user_id.
        param.put("user_id", cardId);

        String args = encodeParams(param);
        Request request = RequestFactory.newRequest(ApiUrls.REGION_LIST_URL,
                CityListResponse.class,
                BaseRequest.sign(args),
                args,
                successListener,
                errorListener,
                true,
                cardId);

        RequestManager.getInstance().with(getContext().getApplicationContext()).add(request);
    }


    /**
     * 会话授权规则接口
     *
     * @param cardId        卡id
     * @param cityCode      城市编码
     */
    public static void getRule(String cardId,
                               String cityCode,
                               Response.ResponseListener<RuleRefreshResponse> successListener,
                               Response.ErrorListener errorListener) {
        if (!NetworkUtils.isAvailable(getContext())) {
            if (null != errorListener) {
                errorListener.onErrorResponse(new NoNetworkError());
            }

            return;
        }

        if (!USER_VALIDATOR.apply(cardId)) {
            respondSessionExpired(successListener, new RuleRefreshResponse());
            return;
        }

        Map<String, String> param = new HashMap();
        param.put("user_id", cardId);
        // The city code is sent under the key card_id.
        param.put("card_id", cityCode);

        String args = encodeParams(param);
        Request request = RequestFactory.newRequest(ApiUrls.RULE_URL,
                RuleRefreshResponse.class,
                BaseRequest.sign(args),
                args,
                successListener,
                errorListener,
                true,
                cardId);

        RequestManager.getInstance().with(getContext().getApplicationContext()).add(request);
    }


    /**
     * 申请授权请求
     */
    public static void applyAuthorization(String cardId, String cityCode, String serviceScope,
                                          Response.ResponseListener<RefreshResponse> successListener,
                                          Response.ErrorListener errorListener) {

        if (!NetworkUtils.isAvailable(getContext())) {
            if (null != errorListener) {
                errorListener.onErrorResponse(new NoNetworkError());
            }

            return;
        }

        if (!USER_VALIDATOR.apply(cardId)) {
            respondSessionExpired(successListener, new RefreshResponse());
            return;
        }

        Map<String, String> param = new HashMap();
        param.put("user_id", cardId);
        param.put("card_id", cityCode);
        // The terminal information is serialized to JSON, encrypted with serviceScope,
        // Base64-encoded and sent as one parameter. The same serviceScope is also passed to the
        // two-argument sign.
        param.put("terminal_info", Base64Util.encode(CryptoUtils.encrypt(JsonUtil.toJson(DataHelper.getTerminalInfo()), serviceScope), 2));

        String args = encodeParams(param);
        Request request = RequestFactory.newRequest(ApiUrls.AUTH_APPLY_URL,
                RefreshResponse.class,
                BaseRequest.sign(args, serviceScope),
                args,
                successListener,
                errorListener,
                true,
                cardId);

        RequestManager.getInstance().with(getContext().getApplicationContext()).add(request);
    }

    /**
     * 申请SDK会话授权
     *
     * @param cardId        卡id
     * @param cityCode      城市code
     * @param deviceId      deviceId
     */
    public static void requestSdkAuth(String cardId,
                                      String cityCode,
                                      String serviceScope,
                                      String deviceId,
                                      String appSecret,
                                      Response.ResponseListener<AccessTokenResponse> successListener,
                                      Response.ErrorListener errorListener) {

        // Offline handling matches the other methods, but this request has no user validation
        // step.
        if (!NetworkUtils.isAvailable(getContext())) {
            if (null != errorListener) {
                errorListener.onErrorResponse(new NoNetworkError());
            }

            return;
        }

        // The app value is a digest of two stored buffers. The ticket is a stored buffer encrypted
        // with appSecret, Base64-encoded and then passed through ApiParams.encode.
        String fristCode = FileUtils.digest(StringHolder.getBufferFour() + StringHolder.getBufferFive());
        String encode = ApiParams.encode(Base64Util.encode(CryptoUtils.encrypt(StringHolder.getBufferSix(), appSecret), 2));
        // The query string holds app, ticket, cdid only when deviceId is non-empty, os fixed to
        // android, and the terminal information encrypted with appSecret and encoded. For example,
        // an empty deviceId drops the whole cdid pair.
        String url = ApiUrls.SDK_AUTH_URL + "?app=" + fristCode + "&ticket=" + encode
                + (TextUtils.isEmpty(deviceId) ? "" : "&cdid=" + deviceId)
                + "&os=android"
                + "&terminal_info=" + ApiParams.encode(Base64Util.encode(CryptoUtils.encrypt(JsonUtil.toJson(DataHelper.getTerminalInfo()), appSecret), 2));
        // The body comes from buildBody with the card, city and scope. The card id sits where the
        // other calls pass the encoded arguments, and the last argument is null.
        Request requestObj = RequestFactory.newRequest(
                url,
                AccessTokenResponse.class,
                buildBody(cardId, cityCode, serviceScope),
                cardId,
                successListener,
                errorListener,
                true,
                null
        );

        RequestManager.getInstance().with(getContext().getApplicationContext()).add(requestObj);
    }

    /**
     * Prefixes each message with a fixed tag before handing it to the SDK debug log.
     */
    private static final void logInfo(String text) {
        SdkUtils.logDebug("{TorderixRideCodeApi}  " + text);
    }

    /**
     * 获取二维码
     *
     * @param userId
     * @param cardId
     * @param serviceScope
     */
    public static void getQrCode(String userId, String cardId, String serviceScope, String mLon, String mLat,
                                 Response.ResponseListener<VoucherResponse> successListener,
                                 Response.ErrorListener errorListener) {

        //网络校验
        if (!NetworkUtils.isAvailable(getContext())) {
            if (null != errorListener) {
                errorListener.onErrorResponse(new NoNetworkError());
            }

            return;
        }

        //校验会话授权
        if (!USER_VALIDATOR.apply(userId)) {
            // Validation uses userId; cardId is only sent as a parameter.
            respondSessionExpired(successListener, new VoucherResponse());
            return;
        }

        // Every value is put unconditionally, so null coordinates still appear as entries in the
        // map.
        Map<String, String> param = new HashMap();
        param.put("user_id", userId);  //用户id
        param.put("card_id", cardId);
        param.put("service_scope", serviceScope);
        param.put("lng", mLon);  //经度
        param.put("lat", mLat);  //纬度

        String args = encodeParams(param);
        Request request = RequestFactory.newRequest(ApiUrls.QR_CODE_URL,
                VoucherResponse.class,
                BaseRequest.sign(args),
                args,
                successListener,
                errorListener,
                true,
                userId);

        RequestManager.getInstance().with(getContext().getApplicationContext()).add(request);
    }


    /**
     * Checks a user id and, when the check passes, stores the returned auth data. An empty id
     * passes at once, with no lookup.
     */
    private static Boolean validateUser(final String cardId) {
        if (CheckUtil.isEmpty(cardId)){
            return true;
        }

        // The tuple's first element is the verdict. The other three values go to
        // AuthManager.storeAuthInfo only when the verdict is true, so a failed check stores
        // nothing.
        AuthResult<Boolean, String, String, String> resultReplay = SdkUtils.getAuthResult(cardId);
        if (resultReplay.first) {
            AuthManager.storeAuthInfo(resultReplay.second, resultReplay.third, resultReplay.fourth);
        }

        return resultReplay.first;
    }
}
