/*
 * Holds the SDK's shared state and the entry points that need it. The context, initialised flag
 * and debug flag are all static. isCityAvailable starts the SDK once and sets initialized, and
 * until then checkQrAuth and sessionAuthWithServer answer INIT_FAIL. sessionAuthWithServer checks
 * its inputs and sends them through RideCodeApi.requestSdkAuth; handleSessionAuthResponse stores
 * the returned token through AuthManager.saveSdkAuth, and handleAuthException handles thrown
 * failures. Results reach the caller only through the supplied callback, either as ResultCode
 * entries or as the server's own code and message.
 */
package com.torderix.newsdk.qrcode.auth;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.QrCodeSdkProxy;
import com.torderix.newsdk.qrcode.SdkEnvironment;
import com.torderix.newsdk.qrcode.api.RideCodeApi;
import com.torderix.newsdk.qrcode.callback.RuleCallback;
import com.torderix.newsdk.qrcode.callback.SessionCallback;
import com.torderix.newsdk.qrcode.callback.SyncCallback;
import com.torderix.newsdk.qrcode.storage.ResultCode;
import com.torderix.newsdk.qrcode.net.ServerException;
import com.torderix.newsdk.qrcode.net.AsyncThrowable;
import com.torderix.newsdk.qrcode.function.Callbacks;
import com.torderix.newsdk.qrcode.logging.AppContext;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.Logger;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.SignatureUtils;
import com.torderix.newsdk.qrcode.logging.tuple.Pair;
import com.torderix.newsdk.qrcode.auth2.AccessTokenResponse;
import com.torderix.newsdk.qrcode.auth2.AuthParams;
import com.torderix.newsdk.qrcode.net.ApiParams;
import com.torderix.newsdk.qrcode.task.SyncRuleTask;

public abstract class BaseQrRule {

    /**
     * Static, so every instance and subclass shares one context and one initialized flag, both set
     * by isCityAvailable.
     */
    protected static Context context;
    protected static boolean initialized;
    protected static boolean debugEnabled;

    /**
     * Bridge from checkQrAuth's error lambda to the RuleCallback; checkQrAuth only ever passes
     * false as syncSuccess.
     */
    private static void notifyResult(RuleCallback ruleCallback, Boolean syncSuccess, String errorCode, String error) {
        if (ruleCallback != null) {
            ruleCallback.onResult(syncSuccess, errorCode, error);
        }
    }

    /**
     * Failure path of requestSdkAuth. A ServerException passes its own error code and message to
     * the callback, and any other throwable becomes the SESSION_AUTH_THROWABLE_ERROR result code,
     * so the caller never receives the raw exception.
     */
    private static void handleAuthException(SessionCallback sessionCallback, AsyncThrowable throwable) {
        SdkUtils.logDebug("var1:" + throwable.toString() + throwable.getMessage());
        if (throwable instanceof ServerException) {
            ServerException serverException = (ServerException) throwable;
            ((Runnable) () -> notifyAuthError(sessionCallback, serverException)).run();
            return;
        }
        throwable.getCause();
        ResultCode resultCode2 = ResultCode.fromKey("SESSION_AUTH_THROWABLE_ERROR");
        sessionCallback.onError(resultCode2.getCode(), resultCode2.getMessage());
    }

    private static void notifyAuthError(SessionCallback sessionCallback, ServerException serverException) {
        if (sessionCallback != null) {
            sessionCallback.onError(serverException.getErrorCode(), serverException.getErrorMsg());
        }
    }

    /**
     * Success path of requestSdkAuth. userId is the id parsed from authInfo and current is the
     * time taken just before sending. Three failures stay distinct: a null body, a response that
     * is not ok (the server's errcode and errmsg are passed on), and a rejected save, whose reason
     * in pair.second is only logged while the caller gets SESSION_AUTH_RESULT_VERIFY_FAILED.
     */
    private static void handleSessionAuthResponse(SessionCallback sessionCallback, String userId, String serviceScope, String random, long current, AccessTokenResponse accessTokenResponse) {
        if (accessTokenResponse == null) {
            ResultCode resultCode2 = ResultCode.fromKey("PLATFORM_RESPONSE_SESSIONAUTH_RESULT_ISNULL");
            sessionCallback.onError(resultCode2.getCode(), resultCode2.getMessage());
            return;
        }
        if (!accessTokenResponse.isOk()) {
            sessionCallback.onError(accessTokenResponse.getErrcode(), accessTokenResponse.getErrmsg());
            return;
        }
        Pair<Boolean, String> pair = AuthManager.saveSdkAuth(userId, serviceScope, random, current, accessTokenResponse.getResult());
        if (pair.first) {
            sessionCallback.onSuccess();
            return;
        }

        SdkUtils.logDebug("saveSessionAuth result: " + pair.second);
        ResultCode resultCode2 = ResultCode.fromKey("SESSION_AUTH_RESULT_VERIFY_FAILED");
        sessionCallback.onError(resultCode2.getCode(), resultCode2.getMessage());
    }

    /**
     * Clears all local cache when the server reports error code "0002" or "0003".
     */
    public final static boolean clearCacheOnError(String errorCode) {
        // A null errorCode throws NullPointerException here, because a string switch calls
        // hashCode. Only "0002" and "0003" return true; "1001", "0001" and every other code return
        // false.
        switch (errorCode) {
            case "1001":
            case "0001":
                return false;
            case "0002":
            case "0003":
                SdkUtils.logDebug(String.format("XXXXX receive errorCode from server,[errorCode: %s] do clear local all cache !!!!!!", errorCode));
                QrCodeSdkProxy.getInstance().logout();
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins: not initialised gives INIT_FAIL,
     * then a session AuthManager rejects gives QR_AUTH_SESSION_INVALIDATE, and only after that are
     * empty userId or cityId rejected. serviceScope and tag are not checked and go to
     * RuleSyncManager unchanged, together with the callback.
     */
    public synchronized void checkQrAuth(String userId, String cityId, String serviceScope, String tag, @NonNull RuleCallback ruleCallback) {
        Callbacks.ErrorCallback<Boolean, String, String> errorCallback = (success, errorCode, errorMsg) -> notifyResult(ruleCallback, success, errorCode, errorMsg);
        if (!initialized) {
            errorCallback.accept(false, ResultCode.INIT_FAIL.getCode(), ResultCode.INIT_FAIL.getMessage());
            return;
        }
        if (!AuthManager.checkSdkAuthStatus(userId)) {
            ResultCode resultCode2 = ResultCode.fromKey("QR_AUTH_SESSION_INVALIDATE");
            errorCallback.accept(false, resultCode2.getCode(), resultCode2.getMessage());
            return;
        }

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(cityId)) {
            ResultCode resultCode2 = ResultCode.fromKey("QR_AUTH_PARAMETER_IS_EMPTY");
            errorCallback.accept(false, resultCode2.getCode(), resultCode2.getMessage());
            return;
        }

        RuleSyncManager.getInstance().requestQrCodeAuth(userId, cityId, serviceScope, tag, ruleCallback);
    }

    protected synchronized void syncAuth(String userId, String cityId, String serviceScope, String tag, SyncCallback syncCallback) {
        QrCodeSync.getInstance().requestQrCodeSync(userId, cityId, serviceScope, tag, syncCallback);
    }

    /**
     * Each step ends the call on failure, in this order: initialisation, non-empty authInfo,
     * authKey and authSign, authInfo parsed into AuthParams, non-empty random and parsed user id,
     * and finally the caller's userId matching the parsed one (otherwise USERID_INCONFORMITY). The
     * server's answer arrives later on sessionCallback.
     */
    public synchronized void sessionAuthWithServer(String authInfo, String authKey, String authSign, String userId, String serviceScope, String random, @NonNull SessionCallback sessionCallback) {
        if (!initialized) {
            sessionCallback.onError(ResultCode.INIT_FAIL.getCode(), ResultCode.INIT_FAIL.getMessage());
            return;
        }
        if (TextUtils.isEmpty(authInfo) || TextUtils.isEmpty(authKey) || TextUtils.isEmpty(authSign)) {
            ResultCode resultCode2 = ResultCode.fromKey("SESSION_AUTH_PARAMETER_IS_EMPTY");
            sessionCallback.onError(resultCode2.getCode(), resultCode2.getMessage());
            return;
        }

        AuthParams authParams = SdkUtils.createRequest(authInfo);
        if (authParams == null) {
            ResultCode resultCode2 = ResultCode.fromKey("SESSION_AUTH_AUTHSTRIFO_IS_NULL");
            sessionCallback.onError(resultCode2.getCode(), resultCode2.getMessage());
            return;
        }

        String authParamsUserId = authParams.getUserId();
        if (TextUtils.isEmpty(random) || TextUtils.isEmpty(authParamsUserId)) {
            ResultCode resultCode2 = ResultCode.fromKey("SESSION_AUTH_RANDOM_IS_NULL");
            sessionCallback.onError(resultCode2.getCode(), resultCode2.getMessage());
            return;
        }
        if (CheckUtil.isEqual(userId, authParamsUserId)) {
            // Taken before the request goes out and handed to saveSdkAuth with the reply, so the
            // save receives the send time, not the arrival time.
            long current = System.currentTimeMillis();
            // The parsed id is the one that gets saved; the check above has already required it to
            // match the caller's userId.
            RideCodeApi.requestSdkAuth(authInfo, authKey, authSign, serviceScope, random, (result) -> handleSessionAuthResponse(sessionCallback, authParamsUserId, serviceScope, random, current, result), (throwable) -> handleAuthException(sessionCallback, (AsyncThrowable) throwable));
            return;
        }
        sessionCallback.onError(ResultCode.USERID_INCONFORMITY.getCode(), ResultCode.USERID_INCONFORMITY.getMessage());

    }

    public void setDebugEnabled(boolean debugEnable) {
        BaseQrRule.debugEnabled = debugEnable;
    }

    /**
     * Initialises the SDK. On first use it stores the context, reads the SHA-1 of the app's
     * signature for its package, and passes both, with appId, appKey and channel, to
     * AuthManager.startSdk. Once this succeeds, later calls return true at once. If it fails,
     * initialized stays false and the next call repeats every step, including registering the
     * syncRule task.
     */
    public boolean isCityAvailable(Context context, String appId, String appKey, String channel) {
        if (initialized) {
            return initialized;
        }
        this.context = context;
        String packageName = context.getPackageName();
        String sha1 = SignatureUtils.getSha1(context, packageName);
        Logger.log("-->packageName:" + packageName + "-->sha1:" + sha1);
        initialized = AuthManager.startSdk(context, appId, sha1, packageName, appKey, channel);
        // The AppContext setup and task registration run whether or not startSdk succeeded.
        AppContext.init(context);
        AppContext.getInstance().register("syncRule", SyncRuleTask.create());

        return initialized;
    }

    /**
     * Stored in a static field of SdkEnvironment, shared by all instances.
     */
    public void setBaseUrl(String baseUrl) {
        SdkEnvironment.baseUrl = baseUrl;
    }

    public Context getContext() {
        return this.context;
    }

    public boolean isDebug() {
        return debugEnabled;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    protected String getDefaultScope() {
        return ApiParams.getDefaultScope();
    }
}
