/*
 * Coalesces QR-code authorization requests by user and city, so only one authorization round runs
 * for each key while later callers wait in a queue. requestQrCodeAuth marks the key in
 * pendingKeys, stores its callback queue in callbackQueues, then hands the round to a thread pool
 * that calls RideCodeApi.applyAuthorization and saves the result through AuthManager. The outcome
 * comes back as a handler message, 2 for success and 3 for failure, and the queue is drained under
 * the instance lock before the key is cleared. On success each queued callback is rechecked with
 * AuthManager.requestAuth, which can start a further round before the queue empties.
 */
package com.torderix.newsdk.qrcode.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torderix.newsdk.qrcode.CallbackRegistry;
import com.torderix.newsdk.qrcode.api.RideCodeApi;
import com.torderix.newsdk.qrcode.auth2.RefreshResponse;
import com.torderix.newsdk.qrcode.callback.RuleCallback;
import com.torderix.newsdk.qrcode.net.ServerException;
import com.torderix.newsdk.qrcode.function.Callbacks;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.fallback.FilteredFallback;
import com.torderix.newsdk.qrcode.logging.tuple.AuthResult;
import com.torderix.newsdk.qrcode.logging.tuple.AuthSuccessResult;
import com.torderix.newsdk.qrcode.logging.tuple.TripleResult;
import com.torderix.newsdk.qrcode.net.AsyncThrowable;
import com.torderix.newsdk.qrcode.net.ApiParams;
import com.torderix.newsdk.qrcode.storage.ResultCode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * describe 规则鉴权管理类
 */
public class RuleSyncManager {

    /**
     * Private, so the only instance is the one SingletonHolder builds when getInstance first
     * touches it.
     */
    private RuleSyncManager() {
    }

    private static class SingletonHolder {
        private static RuleSyncManager instance = new RuleSyncManager();
    }

    public static RuleSyncManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Bound to the main looper, but postSuccess and postFailure call handleMessage directly, so
     * this handler's code runs on the thread that reports the result.
     */
    private AuthHandler handler = new AuthHandler(Looper.getMainLooper());
    /**
     * Callbacks waiting per key; an entry is added and removed together with the key in
     * pendingKeys, and both are only touched inside synchronized methods.
     */
    private Map<String, Queue<RuleCallback>> callbackQueues = new HashMap<>();
    /**
     * Keys with an authorization round in flight; a further request for such a key only queues its
     * callback.
     */
    private Set<String> pendingKeys = new HashSet<>();
    /**
     * Runs authorization rounds off the caller's thread; at most 30 execute at once and extra
     * tasks wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(30);

    /**
     * Joins the two values with no separator, e.g. "u1" and "0571" give "u10571"; returns null
     * when either is null or empty, which requestQrCodeAuth reports as a parameter error.
     */
    private String buildKey(String userId, String cityCode) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(cityCode)) {
            return null;
        }
        return String.format("%s%s", userId, cityCode);
    }

    private static class AuthHandler extends Handler {
        public AuthHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 must carry an AuthSuccessResult and message 3 an AuthResult; any other
            // code or a mismatched obj type is ignored.
            switch (msg.what) {
                case 3:
                    if (msg.obj instanceof AuthResult) {
                        RuleSyncManager.getInstance().onAuthFailure((AuthResult) msg.obj);
                    }
                    break;
                case 2:
                    if (msg.obj instanceof AuthSuccessResult) {
                        RuleSyncManager.getInstance().onAuthSuccess((AuthSuccessResult) msg.obj);
                    }
                    break;
                default:

                    break;
            }

        }
    }

    /**
     * Reports a non-success response using the server's own errcode and errmsg; a null callback is
     * skipped.
     */
    private static void notifyFailure(
            Callbacks.ResultCallback callback,
            RefreshResponse r2,
            String key) {
        if (callback != null) {
            callback.accept(false, r2.getErrcode(), r2.getErrmsg(), key);
        }
    }

    /**
     * Handles a completed call: a null response fails with
     * PLATFORM_RESPONSE_QRCODEAUTH_RESULT_ISNULL, a success response is saved and checked via
     * checkAndRunOrFail, and any other response fails through notifyFailure.
     */
    private static void runAuthCheck(
            Callbacks.ResultCallback callback,
            String key, String userId,
            String cityCode,
            long startTime,
            String message, Runnable r,
            RefreshResponse r2) {

        if (CheckUtil.isNull(r2)) {
            ResultCode rc = ResultCode.fromKey("PLATFORM_RESPONSE_QRCODEAUTH_RESULT_ISNULL");
            callback.accept(false,
                    rc.getCode(),
                    rc.getMessage(),
                    key);
            return;
        }

        Runnable then = () -> {
            checkAndRunOrFail(userId, cityCode, startTime, message, r2, r, callback, key);
        };
        Runnable otherwise = () -> {
            notifyFailure(callback, r2, key);
        };
        if (r2.isSuccess()) {
            then.run();
        } else {
            otherwise.run();
        }
    }

    /**
     * Forwards the ServerException's own code and message to the callback when one is present.
     */
    private static void notifyFailureResult(
            Callbacks.ResultCallback callback,
            ServerException exception, String key) {
        if (callback != null) {
            callback.accept(false, exception.getCode(),
                    exception.getMessage(),
                    key);
        }
    }

    /**
     * Handles a failed call: a ServerException keeps its code and message, while any other
     * throwable is reported with the generic QR_AUTH_THROWABLE_ERROR code.
     */
    private static void handleThrowable(String key, String userId,
                                        String cityCode,
                                        Callbacks.ResultCallback callback, AsyncThrowable throwable) {

        logInfo(String.format("----- qrCodeAuthForVolley throwable back.  key:[%s]  param: [userId:%s, cityId:%s]" +
                " error: %s", key, userId, cityCode, throwable.toString()));

        if (throwable instanceof ServerException) {
            ServerException exception = (ServerException) throwable;
            Runnable server = () -> notifyFailureResult(callback, exception, key);
            server.run();
            return;
        }

        throwable.getCause();

        ResultCode rc = ResultCode.fromKey("QR_AUTH_THROWABLE_ERROR");
        if (callback != null) {
            callback.accept(
                    false,
                    rc.getCode(),
                    rc.getMessage(),
                    key
            );
        }
    }

    /**
     * The start time and request id are captured before the call and passed through so
     * AuthManager.saveQrCodeAuth can store them alongside the result.
     */
    private void startAuth(String userId, String cityCode, Runnable onSuccess,
                           Callbacks.ResultCallback<Boolean, String, String, String> callback) {

        long startTime = System.currentTimeMillis();
        String message = ApiParams.getRequestId();
        String key = buildKey(userId, cityCode);

        // The result lambda and the error lambda share one callback, so failures from either path
        // reach the same postFailure route.
        RideCodeApi.applyAuthorization(userId, cityCode, message,
                r -> runAuthCheck(callback, key, userId, cityCode, startTime, message, onSuccess, r),
                r -> handleThrowable(key, userId, cityCode, callback, r));
    }

    /**
     * Only when AuthManager.saveQrCodeAuth returns true does the success task run; otherwise the
     * callback gets QR_AUTH_CHECK_OR_SAVE_RESULT_FAIL and the success task is never started.
     */
    private static void checkAndRunOrFail(String userId, String cityCode, long startTime,
                                          String message, RefreshResponse r2, Runnable onSuccess, Callbacks.ResultCallback callback,
                                          String key) {
        boolean check = AuthManager.saveQrCodeAuth(userId, cityCode, startTime, message, r2.getResult());
        if (check) {
            if (onSuccess != null) {
                // 执行 鉴权成功后的任务
                onSuccess.run();
            }
        } else {
            if (callback != null) {
                ResultCode rc = ResultCode.fromKey("QR_AUTH_CHECK_OR_SAVE_RESULT_FAIL");
                callback.accept(
                        false, rc.getCode(),
                        rc.getMessage(), key);
            }
        }
    }

    /**
     * The step that executeAuth registers as the sequence's fallback; it logs the tag and starts
     * one authorization call.
     */
    private void runAuthRequest(String tag, String userId, String cityCode, Runnable onSuccess, Callbacks.ResultCallback onFail) {
        logInfo(String.format("==========qrCodeAuth do...========>>>>> <TAG:%s>", tag));
        startAuth(userId, cityCode, onSuccess, onFail);
    }

    private static void logInfo(String log) {
        SdkUtils.logDebug("QrCodeAuth: " + log);
    }

    /**
     * Both callers hold the instance lock, so the round is queued on the pool and the lock is
     * released without waiting for the network.
     */
    private void submitAuth(String userId, String cityCode, String serviceScope, String tag, String key) {

        logInfo(String.format("----- doQrCodeAuth. <TAG:%s> key:[%s]  param: [userId:%s, cityId:%s, serviceScope:%s]",
                tag, key, userId, cityCode, serviceScope));
        Runnable task = () -> {
            executeAuth(tag, key, userId, cityCode, serviceScope);
        };
        executor.submit(task);
    }

    /**
     * Wires one authorization round: success ends in a message-2 dispatch and failure in a
     * message-3 dispatch.
     */
    private void executeAuth(String tag, String key, String userId, String cityCode, String serviceScope) {
        Runnable success = () -> postSuccess(tag, key, userId, cityCode, serviceScope);
        Callbacks.ResultCallback<Boolean, String, String, String> fail =
                (needSessionAuth, errorCode, errorMsg, failedKey) -> postFailure(needSessionAuth, errorCode, errorMsg, failedKey);

        FilteredFallback sequence = new FilteredFallback(1);
        // The failure callback handed to the request is wrapped by the sequence with
        // CallbackRegistry::isNetworkOrServerError as its filter, so the sequence sees each
        // failure before postFailure does.
        Callbacks.ResultCallback<Boolean, String, String, String> onFail = sequence.wrapFiltered(fail, CallbackRegistry::isNetworkOrServerError);
        Runnable next = () -> runAuthRequest(tag, userId, cityCode, success, onFail);

        // Registers the request step as the fallback, then runs it.
        sequence.setFallback(next).runFallback();
    }

    private void postFailure(Boolean needSessionAuth, String errorCode, String errorMsg, String key) {
        Message message = handler.obtainMessage();
        message.what = 3;
        message.obj = new AuthResult<>(needSessionAuth, errorCode, errorMsg, key);
        // The error code is passed to BaseQrRule.clearCacheOnError before any queued callback is
        // notified.
        BaseQrRule.clearCacheOnError(errorCode);
        // Called directly rather than sent, so onAuthFailure runs synchronously on this worker
        // thread and waits here for the instance lock.
        handler.handleMessage(message);
    }

    private void postSuccess(String tag, String key, String userId, String cityCode, String serviceScope) {
        logInfo(String.format("~~~~~ doQrCodeAuth. success back . <TAG:%s> key:[%s]  param: [userId:%s, cityId:%s, serviceScope:%s]",
                tag, key, userId, cityCode, serviceScope));
        Message message = handler.obtainMessage();
        message.what = 2;
        message.obj = new AuthSuccessResult<>(userId, cityCode, serviceScope, tag, key);
        // Called directly as in postFailure, so onAuthSuccess runs on this worker thread under the
        // instance lock.
        handler.handleMessage(message);
    }

    /**
     * Starts a fresh round with the original parameters; the key stays pending, so its remaining
     * callbacks wait for that round's result.
     */
    private void notifySuccess(String key, AuthSuccessResult result) {
        logInfo(String.format("QrCodeAuth Success,--> doQrCodeAuth for backs...  key: %s", key));
        submitAuth((String) result.userId, (String) result.cityId, (String) result.serviceScope,
                (String) result.tag, (String) result.key);
    }

    /**
     * Drains the key's queue, rechecking AuthManager.requestAuth before each callback: first true
     * means the head callback succeeds, third false means another round is needed, otherwise the
     * head callback fails with second as both code and message. Results for keys no longer pending
     * are dropped.
     */
    public synchronized void onAuthSuccess(AuthSuccessResult<String, String, String, String, String> result) {
        String key = result.key;

        logInfo("******** qrCodeAuth success in....");
        logInfo(String.format("QrCodeAuth [[callback]] Success,  key: %s", key));

        // Built before the pending check but run only when a recheck asks for another round.
        Runnable notifyAll = () -> notifySuccess(key, result);
        if (!pendingKeys.contains(key)) {
            return;
        }
        Queue<RuleCallback> sync = callbackQueues.get(key);
        while (CheckUtil.isNotEmpty(sync)) {

            logInfo(String.format("~~~~~ QrCodeAuth Success, before callback onsuccess...  key: %s,  queue[size:%s]  ",
                    key, sync.size()));
            // Evaluated again on every pass, so each callback is judged by the state at that
            // moment rather than by one shared result.
            AuthResult<Boolean, String, Boolean, Boolean> check =
                    AuthManager.requestAuth(result.userId, result.cityId, result.serviceScope);
            if (check.first) {
                RuleCallback callback = sync.poll();
                logInfo(String.format("~~~~~ QrCodeAuth Success, before callback onsuccess... dequeue " +
                        " key: %s,  queue[size:%s]  ", key, sync.size()));

                if (!CheckUtil.isNull(callback)) {
                    callback.onSuccess();
                }
            } else if (!check.third) {
                logInfo(String.format("~~~~~ QrCodeAuth Success,-----need qrAuth----...  key: %s," +
                        "  queue[size:%s]  ", key, sync.size()));
                // Returning keeps the key pending and the rest of the queue intact; the new
                // round's result re-enters this method and resumes draining. Example: with three
                // queued callbacks, the first passes, the second's check gives third false, so
                // callbacks two and three wait for the next round.
                notifyAll.run();
                return;
            } else {
                sync.poll().onResult(false, check.second, check.second);
            }
        }
        logInfo(String.format("QrCodeAuth Success,and all callback...  key: %s", key));
        // Removing both entries lets the next requestQrCodeAuth for this key start a new round
        // instead of queueing.
        callbackQueues.remove(key);
        pendingKeys.remove(key);

        logInfo("******** qrCodeAuth success out....");
    }

    /**
     * Fails every waiting callback for the key with the same needSessionAuth flag, code and
     * message, then frees the key; results for keys no longer pending are dropped.
     */
    private synchronized void onAuthFailure(AuthResult<Boolean, String, String, String> result) {

        logInfo("******** qrCodeAuth fail in....");
        logInfo(String.format("QrCodeAuth [[callback]] Failed,  value:[ needSessionAuth:%s, errorCode:%s," +
                        " errorMsg: %s, key: %s ] ",
                result.first, result.second, result.third, result.fourth));
        String key = result.fourth;
        if (!pendingKeys.contains(key)) {
            return;
        }
        Queue<RuleCallback> sync = callbackQueues.get(key);
        while (CheckUtil.isNotEmpty(sync)) {
            RuleCallback callback = sync.poll();
            callback.onResult(result.first, result.second, result.third);
        }
        callbackQueues.remove(key);
        pendingKeys.remove(key);

        logInfo("******** qrCodeAuth fail out....");
    }

    /**
     * 二维码鉴权
     */
    public synchronized void requestQrCodeAuth(String userId, String cityCode, String serviceScope,
                                               String from, RuleCallback callback) {

        logInfo(String.format("******** requestQrCodeAuth in....  ... <TAG:%s>", from));
        logInfo(String.format(" QrCodeAuth [[entrance]]  ... <TAG:%s>", from));

        // An empty key means userId or cityCode was missing; the callback is answered at once with
        // QR_AUTH_PARAMETER_IS_EMPTY and nothing is queued.
        String key = buildKey(userId, cityCode);
        if (TextUtils.isEmpty(key)) {
            logInfo(String.format("QrCodeAuth [[callback]] Failed <TAG:%s>,  value:[needSessionAuth:%s, errorCode:%s] ",
                    from, "false", "调用接口参数错误"));
            if (!CheckUtil.isNull(callback)) {

                callback.onResult(
                        false,
                        ResultCode.fromKey("QR_AUTH_PARAMETER_IS_EMPTY").getCode(),
                        "调用接口参数错误"
                );
            }
            return;
        }

        // A round is already running for this key, so the callback joins its queue and is answered
        // when that round finishes; the same callback passed twice is called twice.
        if (pendingKeys.contains(key)) {
            Queue<RuleCallback> queue = callbackQueues.get(key);

            if (!CheckUtil.isNull(queue) && !CheckUtil.isNull(callback)) {
                queue.add(callback);
            }

            logInfo(String.format("QrCodeAuth... <TAG:%s> _queue[size:%s], param:[key:%s, userId:%s, cityCode:%s ]  just wait",
                    from, queue.size(), key, userId, cityCode));
            logInfo(String.format("QrCodeAuth... <TAG:%s> , param:[key:%s, userId:%s, cityCode:%s ]  just wait",
                    from, key, userId, cityCode));
            return;
        }

        // Marking the key and creating its queue before submitting makes requests that arrive
        // during the round queue up instead of starting another one.
        pendingKeys.add(key);
        Queue<RuleCallback> queue = new ConcurrentLinkedQueue<>();
        // ConcurrentLinkedQueue rejects null elements, so a null callback is simply not queued
        // while the round still runs.
        if (!CheckUtil.isNull(callback)) {
            queue.add(callback);
        }
        callbackQueues.put(key, queue);
        submitAuth(userId, cityCode, serviceScope, from, key);
        logInfo(String.format("******** requestQrCodeAuth out....  ... <TAG:%s>", from));
    }
}
