/*
 * Brings a user's QR code rules for a city and service scope up to date. It asks
 * AuthManager.checkNeedSynchronizeQrCodeRule what is missing and runs the matching step. Status 2
 * runs QR code authorisation and status 3 a rule sync, each preceded by session authorisation when
 * AuthManager reports no valid session. Each step's success callback calls syncQrCodeRuleForScope
 * again with the same scope, so the cycle ends at status 0 (cityDetailCallback.onSuccess), at
 * status 1 (no callback), or when a step fails and its report method calls
 * cityDetailCallback.onError. Each step runs inside its own CountedFallback and receives that
 * chain's wrapped failure callback.
 */
package com.torderix.newsdk.qrcode.auth;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.callback.CityDetailCallback;
import com.torderix.newsdk.qrcode.callback.SyncCallback;
import com.torderix.newsdk.qrcode.storage.DataHelper;
import com.torderix.newsdk.qrcode.function.Callbacks;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.fallback.CountedFallback;
import com.torderix.newsdk.qrcode.logging.tuple.Pair;

public class QrCodeRule extends BaseQrRule {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static QrCodeRule instance = null;

    public static QrCodeRule getInstance() {
        if (instance == null) {
            instance = new QrCodeRule();
        }
        return instance;
    }

    private static void log(String msg) {
        SdkUtils.logDebug("BaseQrRule: " + msg);
    }

    /**
     * Used for QR code authorisation failures. Both log lines carry the needSessionAuth flag, but
     * the callback gets a fixed message in place of desc, while errorCode is kept.
     */
    private static void reportAuthFailure(String tag, CityDetailCallback cityDetailCallback, Boolean value, String errorCode, String desc) {
        log(String.format("~~~~~ performQrCodeAuth. <TAG:%s> Failed... value: [needSessionAuth:%s, errorCode:%s, errorMsg:%s]",
                tag, value + "", errorCode, desc));
        log(String.format("<<< synQrCodeRule >_<|||. <TAG:%s> onError failed, value:[needSessionAuth:%s, errorCode:%s, errorMsg:%s]",
                tag, value + "", errorCode, desc));

        if (!CheckUtil.isNull(cityDetailCallback)) {
            cityDetailCallback.onError(errorCode, "发码授权失败");
        }
    }

    /**
     * Unlike reportAuthFailure, this passes the session step's own desc on to the caller.
     */
    private static void reportSessionAuthFailure(String tag, CityDetailCallback cityDetailCallback, String errorCode, String desc) {
        log(String.format("~~~~~ sessionAuthForRrQule. <TAG:%s> Failed... result [errorCode:%s, desc:%s]",
                tag, errorCode, desc));
        log(String.format("<<< synQrCodeRule >_<|||. <TAG:%s> onError failed, value:[errorCode:%s ,errorMsg:%s]",
                tag, errorCode, desc));

        if (!CheckUtil.isNull(cityDetailCallback)) {
            cityDetailCallback.onError(errorCode, desc);
        }
    }

    /**
     * Runs session authorisation as a single CountedFallback task. The failure callback the task
     * receives is the chain-wrapped form of sessionFailure.
     */
    private void authForCity(String userId, String cityId, @NonNull AppAuthCallback appAuthCallback, CityDetailCallback cityDetailCallback, String tag) {
        authForCity(userId, cityId, null, appAuthCallback, cityDetailCallback, tag);
    }

    /**
     * serviceScope is not sent to session authorisation itself. It is kept in the success lambda
     * so that the check after a new session uses the same scope.
     */
    private void authForCity(String userId, String cityId, String serviceScope, @NonNull AppAuthCallback appAuthCallback, CityDetailCallback cityDetailCallback, String tag) {
        log(String.format("----- sessionAuthForGetCity. <TAG:%s> param: [userId:%s, cityId:%s]", tag, userId, cityId));

        Runnable success = () -> onSessionAuthSuccess(tag, userId, cityId, serviceScope, appAuthCallback, cityDetailCallback);
        Callbacks.PairCallback<String, String> sessionFailure = (errCode, msg) -> reportSessionAuthFailure(tag, cityDetailCallback, errCode, msg);
        CountedFallback taskChain = new CountedFallback(0);
        // The step receives only this wrapped callback, so a failure passes through taskChain
        // before it reaches reportSessionAuthFailure.
        Callbacks.PairCallback<String, String> failure = taskChain.wrap(sessionFailure);
        // setFallback returns the chain, so the task is registered and started in one statement.
        taskChain.setFallback(() -> runSessionAuth(tag, userId, cityId, appAuthCallback, success, failure)).runFallback();

    }

    private void onSessionAuthSuccess(String tag, String userId, String cityId, AppAuthCallback appAuthCallback, CityDetailCallback cityDetailCallback) {
        log(String.format("~~~~~ sessionAuthForRrQule. <TAG:%s> Success...", tag));
        String defaultScope = DataHelper.getServiceScope();
        syncQrCodeRuleForScope(userId, cityId, defaultScope, appAuthCallback, cityDetailCallback, tag);
    }

    /**
     * Calls syncQrCodeRuleForScope again with the original scope, so the next missing step, if
     * any, is chosen afresh.
     */
    private void onSessionAuthSuccess(String tag, String userId, String cityId, String serviceScope, AppAuthCallback appAuthCallback, CityDetailCallback cityDetailCallback) {
        log(String.format("~~~~~ sessionAuthForRrQule. <TAG:%s> Success...", tag));
        syncQrCodeRuleForScope(userId, cityId, serviceScope, appAuthCallback, cityDetailCallback, tag);
    }

    /**
     * Only userId, cityId and appAuthCallback reach SdkUtils.authorizeSession, together with the
     * success and failure callbacks to run when it finishes.
     */
    private static void runSessionAuth(String tag, String userId, String cityId, AppAuthCallback appAuthCallback, Runnable success, Callbacks.PairCallback<String, String> failure) {
        log(String.format("~~~~~ sessionAuthForRrQule. <TAG:%s> do...", tag));
        SdkUtils.authorizeSession(userId, cityId, appAuthCallback, success, failure, tag);
    }

    private void onSyncRuleSuccess(String tag, String userId, String cityId, String serviceScope, AppAuthCallback appAuthCallback, CityDetailCallback cityDetailCallback) {
        log(String.format("~~~~~ performSyncQrCodeRule. <TAG:%s> Success...", tag));
        syncQrCodeRuleForScope(userId, cityId, serviceScope, appAuthCallback, cityDetailCallback, tag);
    }

    /**
     * Unlike runSessionAuth, this also passes serviceScope and tag on to SdkUtils.authorizeQrCode.
     */
    private static void runQrCodeAuth(String tag, String userId, String cityId, String serviceScope, AppAuthCallback appAuthCallback, Runnable success, Callbacks.ErrorCallback<Boolean, String, String> failure) {
        log(String.format("~~~~~ performQrCodeAuth. <TAG:%s> do...", tag));
        SdkUtils.authorizeQrCode(userId, cityId, serviceScope, tag, appAuthCallback, success, failure);
    }

    /**
     * Adapts the two lambdas to SyncCallback for syncAuth: onSuccess and onFinish both run the
     * success runnable, and onError hands the code and message to pairCallback.
     */
    private synchronized void authWithCallbacks(String userId, String cityId, String serviceScope, String tag, @NonNull Runnable runnable, Callbacks.PairCallback<String, String> pairCallback) {
        syncAuth(userId, cityId, serviceScope, tag, new SyncCallback() {
            @Override
            public void onSuccess() {
                runnable.run();
            }

            @Override
            public void onError(String errorCode, String error) {
                pairCallback.accept(errorCode, error);
            }

            @Override
            public void onFinish() {
                runnable.run();
            }
        });
    }

    private static void reportSyncFailure(String tag, CityDetailCallback cityDetailCallback, String errorCode, String desc) {
        log(String.format("~~~~~ performSyncQrCodeRule. <TAG:%s> Failed... result [errorCode:%s, desc:%s]",
                tag, errorCode, desc));
        log(String.format("<<< synQrCodeRule >_<|||. <TAG:%s> onError failed, value:[errorCode:%s ,errorMsg:%s]",
                tag, errorCode, desc));

        if (!CheckUtil.isNull(cityDetailCallback)) {
            cityDetailCallback.onError(errorCode, desc);
        }
    }

    /**
     * QR code authorisation for one scope as a CountedFallback task. On success the rule check is
     * re-evaluated for that scope.
     */
    private void qrCodeAuthForCity(String userId, String cityId, String serviceScope, @NonNull AppAuthCallback appAuthCallback, CityDetailCallback cityDetailCallback, String tag) {

        // After authorisation the same scope is checked again, so any rule sync AuthManager then
        // asks for runs without another call from the app.
        Runnable success = () -> onQrCodeAuthSuccess(tag, userId, cityId, serviceScope, appAuthCallback, cityDetailCallback);

        Callbacks.ErrorCallback<Boolean, String, String> authFailure = (needSessionAuth, errorCode, errorMsg) -> reportAuthFailure(tag, cityDetailCallback, needSessionAuth, errorCode, errorMsg);
        CountedFallback taskChain = new CountedFallback(0);
        Callbacks.ErrorCallback<Boolean, String, String> failure = taskChain.wrap(authFailure);
        taskChain.setFallback(() -> runQrCodeAuth(tag, userId, cityId, serviceScope, appAuthCallback, success, failure)).runFallback();
    }

    private void onQrCodeAuthSuccess(String tag, String userId, String cityId, String serviceScope, AppAuthCallback appAuthCallback, CityDetailCallback cityDetailCallback) {
        log(String.format("~~~~~ performQrCodeAuth. <TAG:%s> Success...", tag));
        syncQrCodeRuleForScope(userId, cityId, serviceScope, appAuthCallback, cityDetailCallback, tag);
    }

    /**
     * pairCallback is the raw PairCallback type; syncRuleForServices supplies it as the
     * chain-wrapped reportSyncFailure.
     */
    private void runSyncRule(String tag, String userId, String cityId, String serviceScope, Runnable runnable, Callbacks.PairCallback pairCallback) {
        log(String.format("~~~~~ performSyncQrCodeRule. <TAG:%s> do...", tag));
        authWithCallbacks(userId, cityId, serviceScope, tag, runnable, pairCallback);
    }

    /**
     * Follows the same CountedFallback pattern as qrCodeAuthForCity; here the step is syncAuth
     * through QrCodeSync.
     */
    private void syncRuleForServices(String userId, String cityId, String serviceScope, @NonNull AppAuthCallback appAuthCallback, CityDetailCallback cityDetailCallback, String tag) {
        log(String.format("----- performSyncQrCodeRule. <TAG:%s> param: [userId:%s, cityId:%s,serviceScope:%s]", tag, userId, cityId, serviceScope));

        // On success the scope is checked again, which ends in cityDetailCallback.onSuccess once
        // AuthManager reports status 0.
        Runnable success = () -> onSyncRuleSuccess(tag, userId, cityId, serviceScope, appAuthCallback, cityDetailCallback);

        Callbacks.PairCallback<String, String> syncFailure = (errorCode, errorMsg) -> reportSyncFailure(tag, cityDetailCallback, errorCode, errorMsg);
        CountedFallback taskChain = new CountedFallback(0);
        Callbacks.PairCallback<String, String> failure = taskChain.wrap(syncFailure);
        taskChain.setFallback(() -> runSyncRule(tag, userId, cityId, serviceScope, success, failure)).runFallback();
    }

    /**
     * The default scope only labels the tag, so scope "bus" gives tag "synQrCodeRule-bus". The
     * scope argument itself is null, so syncQrCodeRuleForScope fills it in from
     * DataHelper.getServiceScope().
     */
    public synchronized void syncQrCodeRule(String userId, String cityId, @NonNull AppAuthCallback appAuthCallback, CityDetailCallback cityDetailCallback) {
        String defaultScope = getDefaultScope();
        String tag = new StringBuffer("synQrCodeRule-").append(defaultScope).toString();
        log(String.format(">>> synQrCodeRule. <TAG:%s> ", tag));
        syncQrCodeRuleForScope(userId, cityId, null, appAuthCallback, cityDetailCallback, tag);
    }

    /**
     * An empty userId, cityId or serviceScope is replaced with DataHelper's stored value before
     * the check, so null arguments fall back to those stored values.
     */
    public synchronized void syncQrCodeRuleForScope(String userId, String cityId, String serviceScope, @NonNull AppAuthCallback appAuthCallback, CityDetailCallback cityDetailCallback, String tag) {
        SdkUtils.logDebug(String.format("----- synQrCodeRule.  param:[ userId:%s,cityId:%s,serviceScope:%s]", userId, cityId, serviceScope));
        if (TextUtils.isEmpty(userId)) {
            userId = DataHelper.getUserId();
        }
        if (TextUtils.isEmpty(cityId)) {
            cityId = DataHelper.getCityId();
        }
        if (TextUtils.isEmpty(serviceScope)) {
            serviceScope = DataHelper.getServiceScope();
        }
        // first is the status that picks the branch below; second appears only in the pass log. A
        // status outside 0 to 3 matches no case and neither callback is called.
        Pair<Integer, String> pair2 = AuthManager.checkNeedSynchronizeQrCodeRule(userId, cityId, serviceScope);

        switch (pair2.first) {
            case 0:
                log(String.format("<<< synQrCodeRule ^_^. <TAG:%s> ... pass!!!with{ %s }  param:[ userId:%s,cityId:%s,serviceScope:%s]", tag, pair2.second, userId, cityId, serviceScope));
                if (cityDetailCallback != null) {
                    cityDetailCallback.onSuccess();
                }
                break;
            case 1:
                // Status 1 returns without calling either callback.
                break;
            case 2:
                // Without a valid session, session authorisation runs first. Its success calls
                // this method again, which takes the QR code branch if the status is still 2.
                if (!AuthManager.checkSdkAuthStatus(userId)) {
                    this.authForCity(userId, cityId, serviceScope, appAuthCallback, cityDetailCallback, tag);
                    return;
                }
                this.qrCodeAuthForCity(userId, cityId, serviceScope, appAuthCallback, cityDetailCallback, tag);
                break;
            case 3:
                // Same session check as status 2, but with a valid session this branch runs the
                // rule sync instead.
                if (!AuthManager.checkSdkAuthStatus(userId)) {
                    this.authForCity(userId, cityId, serviceScope, appAuthCallback, cityDetailCallback, tag);
                    return;
                }
                this.syncRuleForServices(userId, cityId, serviceScope, appAuthCallback, cityDetailCallback, tag);
                break;
        }
    }
}
