/*
 * Runs one session authorization at a time and notifies every caller waiting on it.
 * requestSessionAuth answers at once when AuthManager says the user is already authorized.
 * Otherwise it queues the callback, and only the first caller starts work: it posts a 10-second
 * timeout on the main-looper handler and submits prepareAuth to a single-thread executor. The
 * worker has the app sign a nonce, sends the signature to the server, and reports success or
 * failure through AuthHandler. onAuthSuccess and onAuthFailed test and clear inProgress under the
 * instance lock, so only the first outcome reaches the callbacks.
 */
package com.torderix.newsdk.qrcode.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torderix.newsdk.qrcode.CallbackRegistry;
import com.torderix.newsdk.qrcode.QrCodeSdkProxy;
import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.callback.SessionCallback;
import com.torderix.newsdk.qrcode.callback.SignCallback;
import com.torderix.newsdk.qrcode.storage.ResultCode;
import com.torderix.newsdk.qrcode.storage.StringHolder;
import com.torderix.newsdk.qrcode.store.AuthInfoStore;
import com.torderix.newsdk.qrcode.net.ApiParams;
import com.torderix.newsdk.qrcode.net.ApiPaths;
import com.torderix.newsdk.qrcode.function.Callbacks.PairCallback;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.fallback.FilteredFallback;
import com.torderix.newsdk.qrcode.logging.SignatureUtils;
import com.torderix.newsdk.qrcode.logging.tuple.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: SessionAuth 会话授权.
 * 同一时间只发起一次授权请求, 其余回调等待结果.
 */

public class SessionAuth {

    /**
     * True while an authorization is running. It is read and written only inside blocks
     * synchronized on this instance.
     */
    private boolean inProgress;
    private ExecutorService executor;
    /**
     * Callbacks registered by requestSessionAuth. Each completion method clears it.
     */
    private List<SessionCallback> callbacks;
    /**
     * The list each completion method copies to get the callbacks to notify, after
     * CheckUtil.addAll has run on both lists.
     */
    private List<SessionCallback> pendingCallbacks;
    private Runnable timeoutTask;
    private static final String logTag = "j";
    private AuthHandler handler;

    /**
     * timeoutTask reads handler only when it runs, so assigning handler last in the constructor is
     * fine.
     */
    private SessionAuth() {
        executor = Executors.newSingleThreadExecutor();
        // Posted with postDelayed, so after 10 seconds it runs on the main looper and fails the
        // request with SESSIONAUTH_FAIL.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.obj = new Pair<>(ResultCode.SESSIONAUTH_FAIL.getCode(), "请求超时");
                handler.handleMessage(msg);
            }
        };
        callbacks = new CopyOnWriteArrayList<SessionCallback>();
        pendingCallbacks = new CopyOnWriteArrayList<SessionCallback>();
        handler = new AuthHandler(Looper.getMainLooper());
    }

    private static class InstanceHolder {
        private static SessionAuth instance = new SessionAuth();
    }

    public static SessionAuth getInstance() {
        return InstanceHolder.instance;
    }

    private boolean isInProgress() {
        return inProgress;
    }

    private void setInProgress(boolean status) {
        inProgress = status;
    }

    /**
     * Code 2 completes with success. Code 3 completes with failure, using the Pair's first value
     * as the code and its second as the message.
     */
    private static class AuthHandler extends Handler {
        public AuthHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    SessionAuth.getInstance().onAuthSuccess();
                    return;
                case 3:
                    if (msg.obj instanceof Pair) {
                        Pair<String, String> pair = (Pair<String, String>) msg.obj;
                        SessionAuth.getInstance().onAuthFailed(pair.first, pair.second);
                    }
                    return;
            }
        }
    }

    private static void logAuth(String msg) {
        SdkUtils.logDebug(logTag + msg);
    }
    /**
     * Clears cached state for the error code, then dispatches failure on the calling thread.
     */
    private void sendAuthFailure(String code, String msg) {
        Message msgObj = handler.obtainMessage();
        msgObj.what = 3;
        msgObj.obj = new Pair<>(code, msg);
        BaseQrRule.clearCacheOnError(code);
        handler.handleMessage(msgObj);
    }

    /**
     * Sends code 2, which is MSG_TYPE_SESSION_SUCCESS, so this path completes with onAuthSuccess,
     * not a failure.
     */
    private void sendTimeout() {
        Message msgObj = handler.obtainMessage();
        msgObj.what = MSG_TYPE_SESSION_SUCCESS;
        handler.handleMessage(msgObj);
    }
    /**
     * Public and not synchronized as a method. The guarded block below makes repeated or late
     * calls do nothing once the request has finished.
     */
    public void onAuthSuccess() {
        logAuth("[Method] SessionAuth.success********  in....");
        logAuth("sessionAuth [[callback]] Success");
        List<SessionCallback> toNotify;
        // Holds the same lock as requestSessionAuth, so no new callback can be added between these
        // steps.
        synchronized (this) {
            if (!isInProgress()) {
                return;
            }
            setInProgress(false);
            logAuth(String.format("sessionAuth [[callback]] Success, flag FALSE ,mRegisterCallBacks size: %s", callbacks.size()));
            // Stops the pending 10-second timeout so it cannot later report a failure for this
            // finished request.
            handler.removeCallbacks(timeoutTask);
            CheckUtil.addAll(callbacks, pendingCallbacks);
            callbacks.clear();
            // Copies the waiters under the lock, then calls them outside it, so a callback can
            // start a new request without deadlock.
            toNotify = new ArrayList<>(pendingCallbacks);
        }
        for (SessionCallback cb : toNotify) {
            cb.onSuccess();
        }
        logAuth("[Method] SessionAuth.success********  in....");
    }

    /**
     * Mirrors onAuthSuccess but passes the error code and message to each waiter.
     */
    private void onAuthFailed(String code, String msg) {
        logAuth("[Method] SessionAuth.fail********  in....");
        logAuth(String.format("sessionAuth [[callback]] Failed, reason:[errorCode: %s, msg: %s ].  ", code, msg));
        List<SessionCallback> toNotify;
        synchronized (this) {
            if (!isInProgress()) {
                return;
            }
            setInProgress(false);
            logAuth(String.format("sessionAuth [[callback]] Failed, flag FALSE ,mRegisterCallBacks size: %s", callbacks.size()));
            handler.removeCallbacks(timeoutTask);
            CheckUtil.addAll(callbacks, pendingCallbacks);
            callbacks.clear();
            toNotify = new ArrayList<>(pendingCallbacks);
        }
        for (SessionCallback cb : toNotify) {
            cb.onError(code, msg);
        }
        logAuth("[Method] SessionAuth.fail********  out....");
    }

    private static final int MSG_TYPE_SESSION_SUCCESS = 2;

    /**
     * Synchronized with the completion blocks, so adding a callback and testing inProgress happen
     * atomically against completion.
     */
    public synchronized void requestSessionAuth(String userId, String cityCode,  AppAuthCallback authCallback,
                                                SessionCallback callback, String tag) {
        logAuth("******** requestSessionAuth in....");
        logAuth(String.format("sessionAuth [[entrance]] requestSessionAuth .... <TAG:%s>", tag));
        // Already authorized: only this caller is answered, and the shared state is untouched.
        if (AuthManager.checkSdkAuthStatus(userId)) {
            logAuth("sessionAuth [[callback]] Success....single exit");
            if (!CheckUtil.isEmpty(callback)) {
                callback.onSuccess();
            }
        } else {
            if (!CheckUtil.isEmpty(callback)) {
                callbacks.add(callback);
            }
            // A request is already running, so this caller waits for its result.
            if (isInProgress()) {
                logAuth(String.format("sessionAuth request in process....just wait. <TAG:%s>", tag));
            }
            else {
                setInProgress(true);
                logAuth(String.format("sessionAuth request start.... <TAG:%s>   flag:%s", tag, isInProgress()));
                // Arms the failure timeout before submitting the work, so even a very slow worker
                // is bounded by 10 seconds.
                handler.postDelayed(timeoutTask, 10000L);
                executor.submit(() -> prepareAuth(tag, userId, cityCode, authCallback));
                logAuth("******** requestSessionAuth out....");
            }
        }
    }

    private void prepareAuth(String tag, String userId, String cityCode, AppAuthCallback authCallback) {
        // Despite its name, this runnable is what reports server success (see sendTimeout).
        Runnable timeoutRunnable = () -> sendTimeout();
        PairCallback<String, String> errorCallback = (code, msg) -> sendAuthFailure(code, msg);
        FilteredFallback serialRunner = new FilteredFallback(1);
        // The failure callback is wrapped by a FilteredFallback filtered on
        // CallbackRegistry.isNetworkOrServerError, and runAuthFlow is run as its fallback.
        PairCallback<String, String> sessionAuthError = serialRunner.wrapFiltered(errorCallback, CallbackRegistry::isNetworkOrServerError);
        serialRunner.setFallback(() -> runAuthFlow(tag, userId, cityCode, authCallback, timeoutRunnable, sessionAuthError)).runFallback();
    }

    private void runAuthFlow(String tag, String userId, String cityCode,
                             AppAuthCallback callback,
                             Runnable timeoutRunnable,
                             PairCallback<String, String> errorCallback) {
        logAuth(String.format("==========sessionAuth do...========>>>>> <TAG:%s>", tag));
        performAuth(userId, cityCode, callback, timeoutRunnable, errorCallback);
    }

    private void performAuth(String userId, String cityCode, AppAuthCallback callback,
                             Runnable timeoutRunnable,
                             PairCallback<String, String> errorCallback) {
        // Signs a fresh nonce with a stored buffer. The same nonce is sent later to
        // sessionAuthWithServer.
        String nonceValue = ApiParams.getNonce();
        String signValue = SignatureUtils.sign(nonceValue, StringHolder.getBufferTwo());
        String apiPath = ApiPaths.getApiPath();
        String appId = AuthInfoStore.getInstance().getAppId();
        // Without an explicit callback, the one registered in CallbackRegistry is used.
        AppAuthCallback authCallback = callback == null ? CallbackRegistry.getInstance().getAuthCallback() : callback;
        if (authCallback != null) {
            authCallback.sign(signValue, appId, apiPath, userId, new SignCallback() {
                @Override
                public void onSign(String timestamp, String signature, String sdkBuffer) {
                    // A non-empty buffer returned by the app replaces the stored buffer one. An
                    // empty one leaves it unchanged.
                    if (!TextUtils.isEmpty(sdkBuffer)) {
                        StringHolder.setBufferOne(sdkBuffer);
                    }

                    // If either the timestamp or the signature is empty, the flow fails with
                    // APPSIGNFORSESSIONAUTH_FAIL.
                    if (!CheckUtil.isNoneEmpty(new String[]{timestamp, signature})) {
                        logAuth(CheckUtil.joinStrings("userId:", userId, ", cityId:", cityCode, "  App对会话授权信息签名失败,不排除是断网络造成. ", "authStr: ", timestamp, ", signature:", signature));
                        errorCallback.accept(ResultCode.APPSIGNFORSESSIONAUTH_FAIL.getCode(), "会话授权失败了");
                    } else {
                        QrCodeSdkProxy.getInstance().sessionAuthWithServer(timestamp, signature, apiPath, userId, cityCode, nonceValue, new SessionCallback() {
                            @Override
                            public void onSuccess() {
                                // Server accepted the session, so success is dispatched.
                                timeoutRunnable.run();
                            }

                            @Override
                            public void onError(String code, String msg) {
                                errorCallback.accept(code, msg);
                            }
                        });
                    }
                }
            });
        } else {
            // No auth callback is available from either source, so the flow fails with
            // ONAPPAUTHCALLBACK_ISNULL.
            String code = ResultCode.ONAPPAUTHCALLBACK_ISNULL.getCode();
            String desc = "授权对象为空";
            errorCallback.accept(code, desc);
        }
    }

}
