/*
 * Loads the city list for a user through one shared manager. The public entry builds a log tag,
 * then fetchCityList checks the inherited initialized flag and the user id, stores the user id,
 * and either requests the list directly or runs a session authorization first. A successful
 * authorization runs the same fetch again from the start, so every check repeats. A failed
 * authorization reports a rule-failure code to the caller. Every outcome reaches the caller's
 * CityListCallback, and every step logs through one debug helper with a fixed prefix.
 */
package com.torderix.newsdk.qrcode.auth;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.auth2.CityInfo;
import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.callback.CityListCallback;
import com.torderix.newsdk.qrcode.storage.DataHelper;
import com.torderix.newsdk.qrcode.storage.ResultCode;
import com.torderix.newsdk.qrcode.function.Callbacks;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.fallback.CountedFallback;

import java.util.List;

public class CityListManager extends BaseQrRule {

    private static CityListManager instance;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static CityListManager getInstance() {
        if (instance == null) {
            instance = new CityListManager();
        }
        return instance;
    }

    private void fetchCityList(String userId, @NonNull AppAuthCallback appAuthCallback, @NonNull CityListCallback callback, String tag) {
        logMessage(String.format("----- getCityList. <TAG:%s> param: [userId:%s]", tag, userId));
        // Initialization is checked before the user id, so an uninitialized SDK reports INIT_FAIL
        // even when the id is also empty.
        if (!initialized) {
            ResultCode resultCode2 = ResultCode.INIT_FAIL;
            logMessage(String.format("<<< getCityList >_<|||. <TAG:%s> fail, errorCode:%s , reason:%s", tag, resultCode2.getCode(), resultCode2.getMessage()));
            callback.onError(resultCode2.getCode(), resultCode2.getMessage());
            return;
        }
        // TextUtils.isEmpty treats both null and "" as missing, so either one yields
        // PARAMETER_ERROR before any stored data is touched.
        if (TextUtils.isEmpty(userId)) {
            // 参数校验...
            ResultCode resultCode2 = ResultCode.PARAMETER_ERROR;
            logMessage(String.format("<<< getCityList >_<|||. <TAG:%s> fail, errorCode:%s , reason:%s", tag, resultCode2.getCode(), resultCode2.getMessage()));
            callback.onError(resultCode2.getCode(), resultCode2.getMessage());
            return;
        }
        // The stored location is cleared and the user id saved before the auth check. This happens
        // on every valid call, including the repeat call made after a successful authorization.
        DataHelper.clearLocation();
        DataHelper.saveUserId(userId);
        // When the user's auth status check fails, authorization runs first with an empty city id.
        // Its success path calls fetchCityList again instead of loading the list here.
        if (!AuthManager.checkSdkAuthStatus(userId)) {
            logMessage(String.format("~~~~~ getCityList. <TAG:%s> forSessionAuth...", tag));
            sessionAuthForCity(userId, "", tag, appAuthCallback, callback);
        } else {
            logMessage(String.format("~~~~~ getCityList. <TAG:%s> SessionAuth... pass...", tag));
            // The loader's results are passed to the caller unchanged; this wrapper only adds
            // logging around them.
            CityListLoader.getInstance().requestCityList(userId, tag, new CityListCallback() {

                @Override
                public void onError(String errorCode, String errorMsg) {
                    logMessage(String.format("<<< getCityList >_<|||. <TAG:%s> onError failed, value:[errorCode:%s ,errorMsg:%s]", tag, errorCode, errorMsg));
                    callback.onError(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(List<CityInfo> cityInfoList) {
                    logMessage(String.format("<<< getCityList ^_^. <TAG:%s> ...", tag));
                    callback.onSuccess(cityInfoList);
                }
            });
        }
    }

    /**
     * Called from fetchCityList with an empty cityId. Failures pass through the CountedFallback wrapper
     * before reaching onSessionAuthFailed.
     */
    private void sessionAuthForCity(String userId, String cityId, String tag, @NonNull AppAuthCallback appAuthCallback, @NonNull CityListCallback callback) {
        logMessage(String.format("----- sessionAuthForGetCity. <TAG:%s> param: [cityId:%s]", tag, cityId));
        // On success, fetchCityList runs again with the same user id, callbacks and tag.
        Runnable successRunnable = () -> onSessionAuthSuccess(tag, userId, appAuthCallback, callback);
        Callbacks.PairCallback<String, String> failurePair = (code, message) -> onSessionAuthFailed(tag, callback, code, message);
        // The authorization call is installed as the fallback and started at once by runFallback.
        // The failure handler it receives is the one returned by wrap, not failurePair itself.
        CountedFallback taskChain = new CountedFallback(0);
        Callbacks.PairCallback wrappedFailure = taskChain.wrap(failurePair);
        taskChain.setFallback(() -> runSessionAuth(tag, userId, cityId, appAuthCallback, successRunnable, wrappedFailure)).runFallback();
    }

    private static void runSessionAuth(String tag, String userId, String cityId, AppAuthCallback appAuthCallback, Runnable successRunnable, Callbacks.PairCallback failurePair) {
        logMessage(String.format("~~~~~ sessionAuthForGetCity. <TAG:%s> do...", tag));
        // SdkUtils.authorizeSession receives both outcome handlers and the caller's
        // AppAuthCallback. The tag is passed through only for logging.
        SdkUtils.authorizeSession(userId, cityId, appAuthCallback, successRunnable, failurePair, tag);
    }

    private static void onSessionAuthFailed(String tag, CityListCallback callback, String code, String message) {
        logMessage(String.format("~~~~~ sessionAuthForGetCity. <TAG:%s> Failed... result [errorCode:%s, desc:%s]", tag, code, message));
        logMessage(String.format("<<< getCityList >_<|||. <TAG:%s> onError failed, value:[errorCode:%s ,errorMsg:%s]", tag, code, message));
        // The server's code and message are only logged. The caller always gets RULE_FAIL with a
        // fixed message meaning authorization failed.
        callback.onError(ResultCode.RULE_FAIL.getCode(), "授权失败");
    }

    private void onSessionAuthSuccess(String tag, String userId, AppAuthCallback appAuthCallback, CityListCallback callback) {
        logMessage(String.format("~~~~~ sessionAuthForGetCity. <TAG:%s> Success...", tag));
        fetchCityList(userId, appAuthCallback, callback, tag);
    }

    private static void logMessage(String msg) {
        SdkUtils.logDebug("BaseCity: " + msg);
    }

    public void getCityList(String userId, @NonNull AppAuthCallback appAuthCallback, @NonNull CityListCallback callback) {
        // The tag joins a fixed prefix with the default scope, so a scope of abc gives
        // getCityList-abc. The tag is carried through every log line of this request.
        String tag = new StringBuffer("getCityList-").append(getDefaultScope()).toString();
        logMessage(String.format(">>> getCityList. <TAG:%s> ", tag));
        fetchCityList(userId, appAuthCallback, callback, tag);
    }
}
