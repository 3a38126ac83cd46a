/*
 * Runs one rule sync per user, city and service-scope key at a time and gives its single result to
 * every caller that asked for that key. requestQrCodeSync registers the caller and, for a new key,
 * submits startSync to the worker pool and arms a 10-second timer. The worker fetches the rule
 * through RideCodeApi, persists it or runs a QR auth check, then reports back. Success, failure
 * and timeout each end in a synchronized completion method that notifies all waiters and clears
 * the four per-key maps. mFlag holds the keys now in flight.
 */
package com.torderix.newsdk.qrcode.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torderix.newsdk.qrcode.CallbackRegistry;
import com.torderix.newsdk.qrcode.QrCodeSdkProxy;
import com.torderix.newsdk.qrcode.api.RideCodeApi;
import com.torderix.newsdk.qrcode.net.AsyncThrowable;
import com.torderix.newsdk.qrcode.auth2.RuleRefreshResponse;
import com.torderix.newsdk.qrcode.auth2.RuleRefreshResult;
import com.torderix.newsdk.qrcode.auth.helper.PersistenceHelper;
import com.torderix.newsdk.qrcode.callback.RuleCallback;
import com.torderix.newsdk.qrcode.callback.SyncCallback;
import com.torderix.newsdk.qrcode.storage.DataHelper;
import com.torderix.newsdk.qrcode.storage.ResultCode;
import com.torderix.newsdk.qrcode.net.ApiParams;
import com.torderix.newsdk.qrcode.function.Callbacks.BooleanCallback;
import com.torderix.newsdk.qrcode.function.Callbacks.ErrorCallback;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.fallback.FilteredFallback;
import com.torderix.newsdk.qrcode.logging.tuple.Pair;
import com.torderix.newsdk.qrcode.logging.tuple.TripleResult;
import com.torderix.newsdk.qrcode.net.ServerException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * @Description: QrCodeSync 二维码规则同步.
 * 在子线程中处理规则请求和反馈, 同一 key 的并发请求只发起一次, 其余回调等待结果.
 */

public class QrCodeSync {

    /**
     * Worker pool for startSync. Each in-flight key occupies one task until the sync finishes or
     * is cancelled.
     */
    private ExecutorService executorService;
    /**
     * Waiters per key. CopyOnWriteArrayList lets a late caller be appended while a completion
     * method is iterating.
     */
    private Map<String, List<SyncCallback>> mRegisterCallBacks;
    /**
     * Pending 10-second timers per key. The failure path cancels the timer and the timeout path
     * removes it, so it cannot fire for a key that has already finished.
     */
    private Map<String, ScheduledFuture> mTimeoutCallBacks;
    /**
     * Worker futures per key. On timeout the future is cancelled with interrupt.
     */
    private Map<String, Future> mFutures;
    /**
     * Keys now in flight. Every completion path returns early when the key is absent, so a late
     * success, failure or timeout for a finished key is dropped.
     */
    private Set<String> mFlag;
    private ScheduledExecutorService mScheduler;
    private SyncHandler mHandler;

    private QrCodeSync(){
        // Messages are passed straight to handleMessage instead of being queued. The completion
        // logic therefore runs on the thread that produced the result, not on the main looper.
        this.mHandler = new SyncHandler(Looper.getMainLooper());
        this.executorService = Executors.newFixedThreadPool(100);
        this.mScheduler = Executors.newScheduledThreadPool(100);
        this.mRegisterCallBacks = new HashMap<>();
        this.mTimeoutCallBacks = new HashMap<>();
        this.mFutures = new HashMap<>();
        this.mFlag = new HashSet<>();
    }

    /**
     * Holder idiom: the singleton is built when getInstance first touches InstanceHolder, and
     * class initialisation makes that happen once.
     */
    private static class InstanceHolder {
        private static QrCodeSync instance = new QrCodeSync();
    }

    public static QrCodeSync getInstance() {
        return InstanceHolder.instance;
    }

    private static class SyncHandler extends Handler {
        public SyncHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Routes by message code: 4 is a timeout failure, 2 is success and 3 is a reported
            // failure. The instanceof checks silently drop a message whose payload type does not
            // match.
            switch (msg.what) {
                case MSG_TYPE_TIMEOUT:
                    if (msg.obj instanceof TripleResult) {
                        QrCodeSync.getInstance().completeFailure(true, (TripleResult<String, String, String>) msg.obj);
                    }
                    return;
                case MSG_TYPE_SUCCESS:
                    if (msg.obj instanceof Pair) {
                        QrCodeSync.getInstance().onSyncSuccess((Pair<String, Boolean>) msg.obj);
                    }
                    return;
                case MSG_TYPE_FAIL:
                    if (msg.obj instanceof TripleResult) {
                        QrCodeSync.getInstance().completeFailure(false, (TripleResult<String, String, String>) msg.obj);
                    }
                    return;
            }
        }
    }

    /**
     * Returns null if userId or cityCode is empty. serviceScope is not checked, so userId "u1",
     * cityCode "0571" and a null scope give "u10571null".
     */
    private String buildKey(String userId, String cityCode, String serviceScope) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(cityCode)) {
            return null;
        }
        return String.format("%s%s%s", userId, cityCode, serviceScope);
    }

    /**
     * Runs on a scheduler thread after 10 seconds and reports RULE_FAIL for the key through the
     * timeout branch of completeFailure.
     */
    private void sendTimeoutMessage(String key) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_TYPE_TIMEOUT;
        msg.obj = new TripleResult<>(key, ResultCode.RULE_FAIL.getCode(), "请求超时");
        mHandler.handleMessage(msg);
    }

    // 注册回调并发起同步, 同一 key 已在请求中时只等待结果.
    public synchronized void requestQrCodeSync(String userId, String cityCode, String serviceScope, String nonce, SyncCallback callback) {
        // The whole method holds the instance lock, as the completion methods do. Registration and
        // completion for a key therefore never interleave.
        logSync(String.format(" QrCodeSync [[entrance]]  ... <TAG:%s>", nonce));
        String key = buildKey(userId, cityCode, serviceScope);
        // An empty key fails at once with PARAMETER_ERROR. Nothing is registered, so no worker or
        // timer starts.
        if (TextUtils.isEmpty(key)) {
            logSync(String.format(" QrCodeSync [[callback]] Failed  <TAG:%s>," + "params ill value[key:%s , ErrorCode:%s ,desc:%s]",
                    nonce,
                    key,
                    ResultCode.PARAMETER_ERROR.getCode(),
                    "调用接口参数错误"));
            callback.onError(ResultCode.PARAMETER_ERROR.getCode(), "调用接口参数错误");
            return;
        }

        logSync(String.format("requestQrCodeSync... <TAG:%s> , param:[ key:%s, userId:%s, cityCode:%s,serviceScope:%s] ", nonce, key, userId, cityCode, serviceScope));
        // The key is already in flight, so this caller only joins the waiters. It is appended only
        // when CheckUtil.isEmpty reports the stored list as non-empty.
        if (mFlag.contains(key)) {
            List<SyncCallback> callbacks = mRegisterCallBacks.get(key);
            if (!CheckUtil.isEmpty((Object) callbacks)) callbacks.add(callback);
            logSync(String.format("requestQrCodeSync... <TAG:%s> , param:[key:%s, userId:%s, cityCode:%s, serviceScope:%s]  just wait", nonce, key, userId, cityCode, serviceScope));
            return;
        }

        // Marks the key in flight before any work starts, so a concurrent caller for the same key
        // takes the wait branch above.
        mFlag.add(key);
        List<SyncCallback> callbacks = new CopyOnWriteArrayList<>();
        if (!CheckUtil.isEmpty(callback)) callbacks.add(callback);
        mRegisterCallBacks.put(key, callbacks);
        // The worker may finish before the maps below are filled. Its completion call blocks on
        // this instance's lock until this method returns.
        Future future = this.executorService.submit(() -> {
            startSync(key, nonce, userId, cityCode, serviceScope);
        });

        // Fires the timeout after 10 seconds unless onSyncSuccess or the failure path cancels it
        // first.
        ScheduledFuture task = this.mScheduler.schedule(() -> sendTimeoutMessage(key), 10, TimeUnit.SECONDS);
        mTimeoutCallBacks.put(key, task);
        mFutures.put(key, future);
    }

    private void startSync(String key, String nonce, String userId, String cityCode, String serviceScope) {
        // Reports success for the key. The Boolean later picks onFinish (true) or onSuccess
        // (false) in onSyncSuccess.
        BooleanCallback<Boolean> successCallback = (Boolean needSessionAuth) -> sendSuccessMessage(key, needSessionAuth);
        // The third argument passed by the sync code is the key, and it reaches sendFailureMessage
        // as its key.
        ErrorCallback<String, String, String> errorCallback = (errorCode, errorMsg, tag) -> sendFailureMessage(errorCode, errorMsg, tag);
        // The failure callback is wrapped by a FilteredFallback that uses
        // CallbackRegistry.isNetworkOrServerError as its filter. doSync is then installed as the
        // fallback action and started.
        FilteredFallback serialRunner = new FilteredFallback(1);
        ErrorCallback<String, String, String> tempErrorCallback = serialRunner.wrapFiltered(errorCallback, CallbackRegistry::isNetworkOrServerError);
        serialRunner.setFallback(() -> doSync(nonce, key, userId, cityCode, serviceScope, successCallback, tempErrorCallback)).runFallback();
    }

    private void sendSuccessMessage(String key, Boolean needSessionAuth) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_TYPE_SUCCESS;
        msg.obj = new Pair<>(key, needSessionAuth);
        mHandler.handleMessage(msg);
    }

    private void sendFailureMessage(String errorCode, String errorMsg, String key) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_TYPE_FAIL;
        msg.obj = new TripleResult<>(key, errorCode, errorMsg);
        // Lets BaseQrRule clear cached state for this error code before the waiters are notified.
        BaseQrRule.clearCacheOnError(errorCode);
        mHandler.handleMessage(msg);
    }

    /**
     * Codes read by SyncHandler. Code 1 is not used here.
     */
    private static final int MSG_TYPE_TIMEOUT = 4;
    private static final int MSG_TYPE_SUCCESS = 2;
    private static final int MSG_TYPE_FAIL = 3;

    private static void logSync (String msg) {
        SdkUtils.logDebug("QrCodeSync: " + msg);
    }

    /**
     * Logs the nonce, key, thread and time, then starts the network request.
     */
    private void doSync(String nonce, String key, String userId, String cityCode, String serviceScope, BooleanCallback callback, ErrorCallback<String, String, String> errorCallback) {
        logSync(String.format("==========qrCodeSync do...========>>>>> <TAG:%s>" + "  param: [key:%s, ThreadId: %s, timestamp:%s]",
                nonce,
                key,
                Thread.currentThread().getId(),
                System.currentTimeMillis()));
        requestSync(userId, cityCode, serviceScope, callback, errorCallback);
    }


    /**
     * Completes every waiter for the key. A key that is no longer in flight is ignored, so waiters
     * are notified at most once per request. A true second value calls onFinish and false
     * calls onSuccess.
     */
    public synchronized  void onSyncSuccess(Pair<String, Boolean> result) {
        String key = result.first;
        logSync(String.format(" QrCodeSync [[callback]] Success,  key: %s, isneedSessionAuth:%s", key, result.second));
        if (!mFlag.contains(key)) return;
        ScheduledFuture task = mTimeoutCallBacks.get(key);
        if (!CheckUtil.isEmpty(task) && !task.isCancelled()) task.cancel(true);
        mTimeoutCallBacks.remove(key);
        mFutures.remove(key);
        List<SyncCallback> callbacks = mRegisterCallBacks.get(key);
        if (CheckUtil.isNotEmpty(callbacks)) {
            for (SyncCallback callback : callbacks) {
                if (result.second) callback.onFinish(); else callback.onSuccess();
            }
            callbacks.clear();
        }
        mRegisterCallBacks.remove(key);
        mFlag.remove(key);
    }

    private void requestSync(String userId, String cityCode, String serviceScope, final BooleanCallback resultCallback, final ErrorCallback errorCallback) {
        // Rebuilds the same key as requestQrCodeSync from the same arguments, so results are
        // routed to the right waiters.
        final String mAPI300Value = buildKey(userId, cityCode, serviceScope);
        System.currentTimeMillis();
        // The response lambda handles a reply and the throwable lambda handles a transport or
        // server error. Both carry the key.
        RideCodeApi.getRule(userId, cityCode,
                (response) -> handleRuleResult(errorCallback, mAPI300Value, userId, cityCode, serviceScope, resultCallback, response),
                (throwable) -> notifyThrowable(errorCallback, mAPI300Value, throwable));
    }

    private static void notifyThrowable(ErrorCallback errorCallback, String mAPI300Value, AsyncThrowable thr) {
        // Any throwable that is not a ServerException is mapped to the QR_AUTH_THROWABLE_ERROR
        // result code.
        if (!(thr instanceof ServerException)) {
            thr.getCause();
            ResultCode code = ResultCode.fromKey("QR_AUTH_THROWABLE_ERROR");
            if (errorCallback != null) {
                errorCallback.accept(code.getCode(), code.getMessage(), mAPI300Value);
            }
            return;
        } else {
            // A ServerException keeps its own code and message.
            ServerException serverException = (ServerException) thr;
            Runnable notify = () -> {
                notifyCallback(errorCallback, serverException, mAPI300Value);
            };
            notify.run();
        }
    }

    private static void notifyCallback(ErrorCallback errorCallback, ServerException exception, String key) {
        if (errorCallback != null) {
            errorCallback.accept(exception.getCode(), exception.getErrorMsg(), key);
        }
    }

    private void handleRuleResult(ErrorCallback errorCallback, String key, String userId, String cityCode, String serviceScope, BooleanCallback callback, RuleRefreshResponse response) {
        // A null or empty response fails with QRCODERULESYNC_RESULT_ISNULL.
        if (CheckUtil.isEmpty(response)) {
            errorCallback.accept(ResultCode.QRCODERULESYNC_RESULT_ISNULL.getCode(), ResultCode.QRCODERULESYNC_RESULT_ISNULL.getMessage(), key);
            return;
        }

        if (response.isOk()) {
            RuleRefreshResult result = response.getResult();
            // When SdkUtils reports that a refresh is due, the new force-refresh time is saved
            // first. A QR auth check then decides the result instead of persisting the rule.
            if (SdkUtils.needsRuleRefresh(userId, cityCode, result)) {
                DataHelper.saveRefreshTime(userId, cityCode, result.getForceRefreshTime());
                // Tag used only in the log lines below: a fixed prefix joined to a fresh nonce
                // with "|".
                String dateTime = "isNeedQrCodeAuth|"+ ApiParams.getNonce();
                QrCodeSdkProxy.getInstance().checkQrAuth(userId, cityCode, serviceScope, dateTime, new RuleCallback() {
                    @Override
                    public void onSuccess() {
                        logSync(String.format( "<<< QrCodeAuth ^_^. {force_refresh_time RuleForceRefreshTime}. <TAG:%s>" +
                                " QrCodeAuth...success", dateTime));
                        if (callback != null) {
                            // Passes false, so waiters get onSuccess, not onFinish.
                            callback.accept(false);
                        }
                    }

                    @Override
                    public void onResult(boolean needSDKAuth, String errorCode, String errorMsg) {
                        logSync(String.format( "<<< QrCodeAuth >_<|||. {force_refresh_time RuleForceRefreshTime}. <TAG:%s> QrCodeAuth...failed" +
                                        ", value: [needSDKAuth:%s, errorCode:%s, errorMsg:%s]",
                                dateTime,
                                needSDKAuth,
                                errorCode, errorMsg));
                        if (errorCallback != null) {
                            // Forwards the auth check's own error code and message to the waiters.
                            errorCallback.accept(errorCode, errorMsg, key);
                        }
                    }
                });
            } else {
                // No refresh is due, so the returned rule is persisted and the sync succeeds with
                // false.
                PersistenceHelper.getInstance().syncQrCodeRule(userId, cityCode, response.getResult());
                if (callback != null) {
                    callback.accept(false);
                }
            }
        } else {
            // A reply that is not ok fails with the server's errcode and errmsg.
            if (errorCallback != null) {
                errorCallback.accept(response.getErrcode(), response.getErrmsg(), key);
            }
        }
    }

    /**
     * Does nothing unless result.first is a key in flight. A timeout cancels the worker future
     * with interrupt, and any other failure cancels the pending timer. In both cases every entry
     * for the key is removed and each waiter gets onError with result.second and result.third.
     */
    private synchronized void completeFailure(boolean isTimeout, TripleResult<String, String, String> result) {
        logSync(String.format(" QrCodeSync [[callback]] Failed,  key: %s , ErrorCode: %s ,desc: %s", result.first, result.second, result.third));
        String key = result.first;
        if (!mFlag.contains(key)) return;
        // On timeout the timer has already fired, so only the worker is interrupted. On any other
        // failure the worker has finished, so only the timer is stopped.
        Runnable tRunnable = () -> cancelFuture(key);
        Runnable fRunnable = () -> cancelScheduled(key);
        if (isTimeout) {
            tRunnable.run();
        } else {
            fRunnable.run();
        }
        // Both maps are cleared whichever branch ran, so no stale timer or future stays behind for
        // the key.
        mTimeoutCallBacks.remove(key);
        mFutures.remove(key);
        List<SyncCallback> callbacks = mRegisterCallBacks.get(key);
        if (CheckUtil.isNotEmpty(callbacks)) {
            for (SyncCallback callback : callbacks) {
                callback.onError(result.second, result.third);
            }
            callbacks.clear();
        }
        mRegisterCallBacks.remove(key);
        mFlag.remove(key);
    }

    /**
     * Does nothing when no future is stored or it is already cancelled.
     */
    private void cancelFuture(String key) {
        Future future = mFutures.get(key);
        if (CheckUtil.isEmpty(future)) return;
        if (!future.isCancelled()) {
            future.cancel(true);
        }
    }

    /**
     * Same guard for the timer. cancel(true) also interrupts the timeout task if it has already
     * started.
     */
    private void cancelScheduled(String key) {
        ScheduledFuture<?> task = mTimeoutCallBacks.get(key);
        if (CheckUtil.isEmpty(task) || task.isCancelled()) return;
        task.cancel(true);
    }

}
