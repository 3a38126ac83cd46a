/*
 * Runs a rule check for issuing QR codes and, when the check does not pass, drives one of three
 * authorization paths before checking again. synQrCodeRule creates a trace tag and hands off to
 * synQrCodeRuleFull, which fills blank arguments from LocalDataHelper, calls RuleChecker.checkRule
 * and switches on the result code. Each path builds success and failure lambdas, wraps the failure
 * one through a CountedFallback and starts the attempt through that fallback. Session auth success
 * and rule sync success call synQrCodeRuleFull again with the same trace tag, while QR code auth
 * success reports to the caller directly.
 */
package com.torderix.auth.qrcode;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torderix.sdk.core.manager.AppConfig;
import com.torderix.sdk.core.manager.AuthManager;
import com.torderix.sdk.core.manager.RuleChecker;
import com.torderix.sdk.core.callback.AuthCallback;
import com.torderix.sdk.core.callback.AuthListener;
import com.torderix.sdk.core.callback.RuleCallback;
import com.torderix.sdk.core.function.RuleCallbacks;
import com.torderix.fallback.CountedFallback;
import com.torderix.fallback.Logger;
import com.torderix.fallback.ObjectUtils;
import com.torderix.sdk.core.util.result.RuleResult;
import com.torderix.storage.LocalDataHelper;

/**
 * 与发码相关的控制逻辑
 */
public class QrCodeRuleController {

    /**
     * Created lazily and shared by all callers; the synchronized methods below lock on this
     * object.
     */
    private static QrCodeRuleController mInstance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static QrCodeRuleController getInstance() {
        if (mInstance == null) {
            mInstance = new QrCodeRuleController();
        }
        return mInstance;
    }

    /**
     * Prefixes every rule-flow log line so the steps of one run can be filtered together with
     * their trace tag.
     */
    private static void logRule(String info) {
        Logger.info("ControllerQrRule: " + info);
    }

    /**
     * Entry point without a service scope: passing null makes synQrCodeRuleFull read the stored
     * scope. The trace tag is built once here, as synQrCodeRule- followed by a new AppConfig trace
     * id, and every later step and re-check of this run logs under it.
     */
    public synchronized void synQrCodeRule(final String userId, final String cityId, @NonNull final RuleCallback sdkAuthCallback, final AuthCallback authCallback) {
        // 规则校验
        final String traceId = new StringBuffer("synQrCodeRule-").append(AppConfig.newTraceId()).toString();

        logRule(String.format(">>> synQrCodeRule. <TAG:%s> ", traceId));
        this.synQrCodeRuleFull(userId, cityId, null, sdkAuthCallback, authCallback, traceId);
    }

    /**
     * Checks the rule and picks the next step from the result code. Code 0 reports success, codes
     * 2 and 3 start an authorization step chosen by whether the user counts as logged in, and any
     * other code leaves the switch with no callback invoked. Because the session and sync paths
     * call back into this method, one call can run the check several times before the caller hears
     * a result.
     */
    public synchronized void synQrCodeRuleFull(final String userId, final String cityId, String serviceScope, @NonNull final RuleCallback sdkAuthCallback, final AuthCallback authCallback, final String traceId) {
        Logger.info(String.format("----- synQrCodeRule.  param:[ userId:%s,cityId:%s,serviceScope:%s]", userId, cityId, serviceScope));

        // Each blank or null argument is replaced by the value last stored in LocalDataHelper, so
        // LocalDataHelper.initStorage must have run or those reads throw IllegalStateException.
        // Example: userId "" with cityId "c1" checks the stored user id together with "c1".
        String targetUserId = userId;
        if (TextUtils.isEmpty(userId)) {
            targetUserId = LocalDataHelper.getUserId();
        }
        String targetCityId = cityId;
        if (TextUtils.isEmpty(cityId)) {
            targetCityId = LocalDataHelper.getCityId();
        }

        String targetServiceScope = serviceScope;
        if (TextUtils.isEmpty(serviceScope)) {
            targetServiceScope = LocalDataHelper.getServiceScope();
        }

        RuleResult ruleResult = RuleChecker.checkRule(targetUserId, targetCityId, targetServiceScope);
        switch ((Integer) ruleResult.code) {
            // A passing result only logs the rule message and reports onSuccess, with no further
            // requests.
            case 0:
                logRule(String.format("<<< synQrCodeRule ^_^. <TAG:%s> ... pass!!!with{ %s }  param:[ userId:%s,cityId:%s,serviceScope:%s]", traceId, ruleResult.message, targetUserId, targetCityId, targetServiceScope));
                if (authCallback != null) {
                    authCallback.onSuccess();
                }
                break;
            // Logged in, code 2 goes to QR code authorization, whose success reports straight to
            // the caller without re-running this method; without a login, session auth runs first
            // and then this method checks again.
            case 2:
                // 未登录时先做会话认证，再重新同步规则
                if (RuleChecker.isUserLoggedIn(targetUserId)) {
                    syncRuleWithAuth(targetUserId, targetCityId, targetServiceScope, sdkAuthCallback, authCallback, traceId);
                } else {
                    authForCity(targetUserId, targetCityId, sdkAuthCallback, authCallback, traceId);//认证→规则
                }
                break;
            // Logged in, code 3 goes through AuthManager.authorize and then re-checks with the
            // same scope; without a login it takes the same session-auth path as code 2.
            case 3:
                // 未登录时先做会话认证，再重新同步规则
                if (RuleChecker.isUserLoggedIn(targetUserId)) {
                    authSyncRule(targetUserId, targetCityId, targetServiceScope, sdkAuthCallback, authCallback, traceId);
                } else {
                    authForCity(targetUserId, targetCityId, sdkAuthCallback, authCallback, traceId);//认证→规则

                }
                break;
        }
    }

    /**
     * Session authorization path: authSuccess re-runs the rule check, and the failure listener
     * ends the chain with onFailure. The listener handed to Logger.sessionAuth is the one returned
     * by fallback.wrap, not the raw lambda.
     */
    private void authForCity(final String userId, final String cityId, @NonNull final RuleCallback sdkAuthCallback, final AuthCallback authCallback, final String traceId) {
        logRule(String.format("----- sessionAuthForGetCity. <TAG:%s> param: [userId:%s, cityId:%s]", traceId, userId, cityId));
        Runnable authSuccess = () -> {
            onSessionAuthSuccess(traceId, userId, cityId, sdkAuthCallback, authCallback);
        };

        RuleCallbacks.ErrorCallback<String, String> failedListener = (errorCode, errorMsg) -> reportSessionAuthFailure(traceId, authCallback, errorCode, errorMsg);
        CountedFallback fallback = new CountedFallback(0);
        final RuleCallbacks.ErrorCallback<String, String> wrappedFailListener = fallback.wrap(failedListener);

        Runnable doAuth = () -> runSessionAuth(traceId, userId, cityId, sdkAuthCallback, authSuccess, wrappedFailListener);

        // setFallback stores doAuth and runFallback is chained right after it, so the first
        // authorization attempt begins within this call.
        fallback.setFallback(doAuth).runFallback();

    }

    private void onSessionAuthSuccess(String traceId, String userId, String cityId, @NonNull RuleCallback sdkAuthCallback, AuthCallback authCallback) {
        logRule(String.format("~~~~~ sessionAuthForRrQule. <TAG:%s> Success...", traceId));
        // Uses the service scope read fresh from storage rather than the one from the earlier
        // check, so any scope stored in the meantime is the one checked.
        synQrCodeRuleFull(userId, cityId, LocalDataHelper.getServiceScope(), sdkAuthCallback, authCallback, traceId);
    }

    /**
     * Ends a session-auth chain: logs the step failure and the overall failure, then forwards the
     * code and message unchanged; with a null AuthCallback it only logs.
     */
    private static void reportSessionAuthFailure(String traceId, AuthCallback authCallback, String errorCode, String errorMsg) {
        logRule(String.format("~~~~~ sessionAuthForRrQule. <TAG:%s> Failed... result [errorCode:%s, desc:%s]", traceId, errorCode, errorMsg));
        logRule(String.format("<<< synQrCodeRule >_<|||. <TAG:%s> onError failed, value:[errorCode:%s ,errorMsg:%s]", traceId, errorCode, errorMsg));
        if (ObjectUtils.isNull(authCallback)) {
            return;
        }
        authCallback.onFailure(errorCode, errorMsg);
    }

    /**
     * Only logs and delegates to Logger.sessionAuth; loadCityAction is the success runnable built
     * in authForCity.
     */
    private static void runSessionAuth(String traceId, String userId, String cityId, @NonNull RuleCallback sdkAuthCallback, Runnable loadCityAction, RuleCallbacks.ErrorCallback<String, String> failAction) {
        logRule(String.format("~~~~~ sessionAuthForRrQule. <TAG:%s> do...", traceId));
        Logger.sessionAuth(userId, cityId, sdkAuthCallback, loadCityAction, failAction, traceId);
    }

    // 发码授权
    private void syncRuleWithAuth(final String userId, final String cityId, String serviceScope, @NonNull final RuleCallback sdkAuthCallback, final AuthCallback authCallback, final String traceId) {
        // Unlike the session and sync paths, success here does not call synQrCodeRuleFull; it only
        // reports success to the caller.
        Runnable authSuccess = () -> onQrCodeAuthSuccess(traceId, userId, cityId, serviceScope, authCallback);

        // The failure callback carries a Boolean first, logged as needSessionAuth, followed by the
        // error code and message.
        RuleCallbacks.BooleanResultCallback<Boolean, String, String> failedListener = (state, errorCode, errorMsg) -> reportQrAuthFailure(traceId, authCallback, state, errorCode, errorMsg);

        CountedFallback fallback = new CountedFallback(0);
        final RuleCallbacks.BooleanResultCallback<Boolean, String, String> wrappedfailedListener = fallback.wrap(failedListener);

        Runnable doAuth = () -> runQrCodeAuth(traceId, userId, cityId, serviceScope, sdkAuthCallback, authSuccess, wrappedfailedListener);

        fallback.setFallback(doAuth).runFallback();
    }

    private static void onQrCodeAuthSuccess(String traceId, final String userId, final String cityId, final String serviceScope, AuthCallback authCallback) {
        logRule(String.format("<<< synQrCodeRule ^_^. <TAG:%s>~~~~~ Success by performQrCodeAuth.  ", traceId));
        // checkRule runs again only to put its message in the log; its result does not change the
        // outcome, which is onSuccess whenever a callback is given.
        logRule(String.format("And Then <TAG:%s> ... QrCodeAuth result is:{ %s }  param:[ userId:%s,cityId:%s,serviceScope:%s]", traceId, RuleChecker.checkRule(userId, cityId, serviceScope).message, userId, cityId, serviceScope));
        if (ObjectUtils.isNull(authCallback)) {
            return;
        }
        authCallback.onSuccess();
    }

    private static void reportQrAuthFailure(String traceId, AuthCallback authCallback, Boolean needSessionAuth, String errorCode, String errorMsg) {
        logRule(String.format("~~~~~ performQrCodeAuth. <TAG:%s> Failed... value: [needSessionAuth:%s, errorCode:%s, errorMsg:%s]", traceId, needSessionAuth + "", errorCode, errorMsg));
        logRule(String.format("<<< synQrCodeRule >_<|||. <TAG:%s> onError failed, value:[needSessionAuth:%s, errorCode:%s, errorMsg:%s]", traceId, needSessionAuth + "", errorCode, errorMsg));
        if (ObjectUtils.isNull(authCallback)) {
            return;
        }
        // The caller receives the upstream error code with the fixed message 发码授权失败 instead of
        // errorMsg; needSessionAuth is only logged.
        authCallback.onFailure(errorCode, "发码授权失败");
    }

    private static void runQrCodeAuth(String traceId, final String userId, final String cityId, final String serviceScope, @NonNull final RuleCallback sdkAuthCallback, Runnable authSuccess, RuleCallbacks.BooleanResultCallback<Boolean, String, String> failedListener) {
        logRule(String.format("~~~~~ performQrCodeAuth. <TAG:%s> do...", traceId));
        // Passes the trace tag before the callbacks, followed by the success runnable and the
        // wrapped failure listener.
        Logger.qrCodeAuth(userId, cityId, serviceScope, traceId, sdkAuthCallback, authSuccess, failedListener);
    }

    /**
     * Rule sync path for code 3 with a logged-in user: requests authorization through AuthManager
     * and, on success, checks the rule again with the same scope.
     */
    private void authSyncRule(final String userId, final String cityId, String serviceScope, @NonNull final RuleCallback sdkAuthCallback, final AuthCallback authCallback, final String traceId) {
        logRule(String.format("----- performSyncQrCodeRule. <TAG:%s> param: [userId:%s, cityId:%s,serviceScope:%s]", traceId, userId, cityId, serviceScope));
        Runnable syncSuccess = () -> onSyncRuleSuccess(traceId, userId, cityId, serviceScope, sdkAuthCallback, authCallback);

        RuleCallbacks.ErrorCallback<String, String> failedListener = (errorCode, errorMsg) -> reportSyncFailure(traceId, authCallback, errorCode, errorMsg);
        CountedFallback fallback = new CountedFallback(0);
        final RuleCallbacks.ErrorCallback<String, String> wrappedFailListener = fallback.wrap(failedListener);

        Runnable doAuth = () -> runSyncRule(traceId, userId, cityId, serviceScope, syncSuccess, wrappedFailListener);

        fallback.setFallback(doAuth).runFallback();
    }

    private void onSyncRuleSuccess(String traceId, String userId, String cityId, String serviceScope, @NonNull RuleCallback sdkAuthCallback, AuthCallback authCallback) {
        logRule(String.format("~~~~~ performSyncQrCodeRule. <TAG:%s> Success...", traceId));
        // Re-enters the check with the scope of the previous pass; each pass either reports to the
        // caller or starts another authorization step.
        synQrCodeRuleFull(userId, cityId, serviceScope, sdkAuthCallback, authCallback, traceId);
    }

    /**
     * Ends a sync chain the same way reportSessionAuthFailure ends a session chain, passing the
     * code and message through unchanged.
     */
    private static void reportSyncFailure(String traceId, AuthCallback authCallback, String errorCode, String errorMsg) {
        logRule(String.format("~~~~~ performSyncQrCodeRule. <TAG:%s> Failed... result [errorCode:%s, desc:%s]", traceId, errorCode, errorMsg));
        logRule(String.format("<<< synQrCodeRule >_<|||. <TAG:%s> onError failed, value:[errorCode:%s ,errorMsg:%s]", traceId, errorCode, errorMsg));
        if (ObjectUtils.isNull(authCallback)) {
            return;
        }
        authCallback.onFailure(errorCode, errorMsg);
    }

    private void runSyncRule(String traceId, String userId, String cityId, String serviceScope, Runnable authSuccess, RuleCallbacks.ErrorCallback<String, String> failedListener) {
        logRule(String.format("~~~~~ performSyncQrCodeRule. <TAG:%s> do...", traceId));
        requestAuth(userId, cityId, serviceScope, traceId, authSuccess, failedListener);
    }

    /**
     * Adapts AuthManager's listener to a runnable and an error callback. onFallback is handled
     * like onSuccess, so a fallback result also re-runs the rule check; onError goes to the
     * wrapped failure listener.
     */
    private synchronized void requestAuth(String userId, String cityId, String serviceScope, String traceId, @NonNull Runnable looperRule, RuleCallbacks.ErrorCallback<String, String> errorCallback) {
        AuthManager.getInstance().authorize(userId, cityId, serviceScope, traceId, new AuthListener() {
            @Override
            public void onSuccess() {
                looperRule.run();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                errorCallback.accept(errorCode, errorMsg);
            }

            @Override
            public void onFallback() {
                looperRule.run();
            }
        });
    }

}
