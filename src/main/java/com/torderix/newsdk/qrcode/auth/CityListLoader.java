/*
 * Fetches the city list once for any number of concurrent callers and briefly caches the outcome.
 * requestCityList queues each callback; if a request is already loading, it only queues, otherwise
 * it marks loading, posts a 10-second timeout on the main looper and submits the fetch to a single
 * background thread. Responses and errors pass through CityListHandler.handleMessage, which is
 * called directly and so runs on the thread that produced the result. handleMessage routes to
 * onCityListSuccess or onCityListFailed, which clear the timeout and loading flag, notify the
 * queued callbacks and cache the outcome. For 3 seconds afterwards, new requests get the cached
 * outcome without a network call.
 */
package com.torderix.newsdk.qrcode.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torderix.newsdk.qrcode.CallbackRegistry;
import com.torderix.newsdk.qrcode.api.RideCodeApi;
import com.torderix.newsdk.qrcode.auth2.CityInfo;
import com.torderix.newsdk.qrcode.auth2.CityListResponse;
import com.torderix.newsdk.qrcode.storage.ResultCode;
import com.torderix.newsdk.qrcode.net.ServerException;
import com.torderix.newsdk.qrcode.function.Callbacks;
import com.torderix.newsdk.qrcode.callback.CityListCallback;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.fallback.FilteredFallback;
import com.torderix.newsdk.qrcode.logging.tuple.AuthResult;
import com.torderix.newsdk.qrcode.logging.tuple.Pair;
import com.torderix.newsdk.qrcode.net.AsyncThrowable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CityListLoader {

    /**
     * Prefix added to every debug message from this class.
     */
    private static final String TAG = "g";


    /**
     * A single thread, so submitted fetches run one after another.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set when a fetch starts and cleared when success, failure or timeout is handled.
     */
    private boolean loading;

    /**
     * first = time cached in ms, second = city list (null on failure), third = success flag,
     * fourth = error code and message (null on success).
     */
    private AuthResult<Long, List<CityInfo>, Boolean, Pair<String, String>> cachedResult;


    private CityListLoader() {

    }

    public static CityListLoader getInstance() {
        return Holder.instance;
    }

    /**
     * Posted on the main looper; if it fires, it reports a timeout failure with code what = 3
     * straight to handleMessage, which releases all queued callers.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = new Pair<>("CITILIST_REQUEST_TIMEOUT", "请求超时");
            handler.handleMessage(msg);
        }
    };
    /**
     * pendingCallbacks collects callers; on completion they are copied into waitingCallbacks,
     * which is the list actually notified.
     */
    private List<CityListCallback> pendingCallbacks = new CopyOnWriteArrayList<>();
    private List<CityListCallback> waitingCallbacks = new CopyOnWriteArrayList<>();
    private CityListHandler handler = new CityListHandler(Looper.getMainLooper());

    /**
     * A null response is reported with the platform "result is null" code. Otherwise the success
     * flag chooses between dispatching the list and forwarding the response's own error.
     */
    private static void handleCityListResponse(Callbacks.PairCallback errorCallback, Callbacks.BooleanCallback successCallback, CityListResponse response) {
        if (CheckUtil.isNull(response)) {
            Runnable invalidCityList_Runnable = () -> {
                final ResultCode resultCode = ResultCode.fromKey("PLATFORM_RESPONSE_CITYLIST_RESULT_ISNULL");
                errorCallback.accept(resultCode.getCode(), resultCode.getMessage());
            };
            invalidCityList_Runnable.run();
            return;
        }

        Runnable success_Runnable = () -> dispatchCityListResult(response, successCallback, errorCallback);

        Runnable error_Runnable = () -> notifyCityListError(errorCallback, response);

        if (response.isSuccess()) {
            success_Runnable.run();
        } else {
            error_Runnable.run();
        }
    }

    /**
     * A successful response with no result or no city list is treated as the same null-result
     * error.
     */
    private static void dispatchCityListResult(CityListResponse response, Callbacks.BooleanCallback successCallback, Callbacks.PairCallback errorCallback) {
        if (response.getResult() != null && response.getResult().getCityList() != null) {
            if (successCallback != null) {
                successCallback.accept(response.getResult().getCityList());
            }
        } else if (errorCallback != null) {
            final ResultCode resultCode = ResultCode.fromKey("PLATFORM_RESPONSE_CITYLIST_RESULT_ISNULL");
            errorCallback.accept(resultCode.getCode(), resultCode.getMessage());
        }
    }

    private static void notifyCityListError(Callbacks.PairCallback errorCallback, CityListResponse response) {
        if (errorCallback != null) {
            errorCallback.accept(response.getErrcode(), response.getErrmsg());
        }
    }

    /**
     * A ServerException supplies its own code and message; any other failure uses SERVER_ERROR
     * with the cause's message.
     */
    private static void handleRequestError(Callbacks.PairCallback errorCallback, AsyncThrowable throwable) {


        Runnable error_Runnable = () -> {
            Throwable cause = throwable.getCause();
            if (throwable instanceof ServerException) {
                ServerException serverException = (ServerException) throwable;
                notifyServerError(errorCallback, serverException);
            } else {
                if (errorCallback != null)
                    errorCallback.accept(ResultCode.SERVER_ERROR.getCode(), cause.getMessage());
            }
        };
        error_Runnable.run();
    }

    private static void notifyServerError(Callbacks.PairCallback errorCallback, ServerException serverException) {
        if (errorCallback != null)
            errorCallback.accept(serverException.getErrorCode(), serverException.getErrorMessage());
    }

    /***************************************** 请求获取 城市列表 开始*****************************************/

    /**
     * 请求获取城市列表失败（回调，在handler.handleMessage 中调用）
     *
     * @param result ： first : errorCode ; second: errorDesc 错误描述
     */
    private synchronized void onCityListFailed(Pair<String, String> result) {
        // Runs from handleMessage for both request errors and the timeout.
        logDebug(String.format("getCityList [[callback]] Failed, errorCode:%s, desc:%s", result.first, result.second));
        // 请求完成，移除 超时轮询
        handler.removeCallbacks(timeoutTask);
        //重置加载状态
        setLoading(false);
        synchronized (this) {
            // Queued callers are moved under the object lock, so a request arriving now is not
            // lost between copy and clear.
            CheckUtil.copyInto(pendingCallbacks, waitingCallbacks);
            pendingCallbacks.clear();
        }
        for (CityListCallback callback : waitingCallbacks) {
            callback.onError(result.first, result.second);
        }
        //使用列表暂存每次回调结果， 避免重复请求
        cachedResult = new AuthResult<>(System.currentTimeMillis(), null, false, result);
    }

    private static void logDebug(String message) {
        SdkUtils.logDebug(TAG + ": " + message);
    }

    /**
     * Passes city to the region-list API and adapts its success and error callbacks.
     */
    private void fetchCityListAsync(String pCityList, Callbacks.BooleanCallback successCallback, Callbacks.PairCallback errorCallback) {
        RideCodeApi.getRegionList(pCityList, response -> handleCityListResponse(errorCallback, successCallback, response), error -> handleRequestError(errorCallback, (AsyncThrowable) error));
    }


    /**
     * The error callback is wrapped by a FilteredFallback with
     * CallbackRegistry::isNetworkOrServerError as its filter. The fetch is set as that object's
     * fallback and started through runFallback.
     */
    private void fetchCityList(String printCurrentMethodName, String city) {
        Callbacks.BooleanCallback<List> successCallback = this::notifyCityListSuccess;


        Callbacks.PairCallback<String, String> errorCallback = this::notifyCityListFailure;

        final FilteredFallback serialRunner = new FilteredFallback(1);
        final Callbacks.PairCallback wrappedErrorCallback = serialRunner.wrapFiltered(errorCallback, CallbackRegistry::isNetworkOrServerError);
        serialRunner.setFallback(() -> fetchCityListInternal(printCurrentMethodName, city, successCallback, wrappedErrorCallback)).runFallback();
    }

    private void fetchCityListInternal(String printCurrentMethodName, String city, Callbacks.BooleanCallback successCallback, Callbacks.PairCallback errorCallback) {
        logDebug(String.format("==========getCityList do...========>>>>> <TAG:%s>", printCurrentMethodName));

        fetchCityListAsync(city, successCallback, errorCallback);
    }
    /***************************************** 请求获取 城市列表 结束*****************************************/


    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Clears BaseQrRule's cache according to the error code before the failure is delivered.
     */
    private void notifyCityListFailure(String code, String message) {
        Message msg = handler.obtainMessage();
        msg.what = 3;
        msg.obj = new Pair<>(code, message);
        BaseQrRule.clearCacheOnError(code);
        handler.handleMessage(msg);
    }

    /**
     * what = 2 marks success, matching the case in CityListHandler.
     */
    private void notifyCityListSuccess(List list) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.obj = list;
        handler.handleMessage(msg);
    }


    private boolean isLoading() {
        return loading;
    }

    /**
     * An expired cache is cleared here. For example, cached at 1000 ms: still valid at 4000,
     * expired at 4001, since 1000 + 3000 < 4001.
     */
    private boolean isCacheValid() {
        if (CheckUtil.isNull(cachedResult))
            return false;

        if (cachedResult.first + 3000L < System.currentTimeMillis()) {
            // 缓存过期 复位
            cachedResult = null;
            return false;
        }
        return true;
    }

    /**
     * synchronized so the cache check, queueing and loading flag change together.
     */
    public synchronized void requestCityList(String city, String printCurrentMethodName, CityListCallback callback) {
        logDebug(String.format("CityList  [[entrance]] .... requestCityList .... <TAG:%s>", printCurrentMethodName));
        Callbacks.Condition callDoit_Callable = this::isCacheValid;
        boolean callDoit = callDoit_Callable.getAsBoolean();
        // 缓存时间内，直接把之前的列表回调给调用方
        if (callDoit) {
            if (cachedResult.third) {
                logDebug(String.format("requestCityList [[callback]] Success..cache  .... <TAG:%s>", printCurrentMethodName));
                if (CheckUtil.isNotNull(callback))
                    callback.onSuccess(cachedResult.second);
            } else {
                logDebug(String.format(" requestCityList [[callback]] Failed..cache..<TAG:%s>.  param: [errorCode:%s, desc:%s]", printCurrentMethodName, cachedResult.fourth.first, cachedResult.fourth.second));
                if (CheckUtil.isNotNull(callback))
                    callback.onError(cachedResult.fourth.first, cachedResult.fourth.second);
            }
            return;
        }


        // Queued before the loading check, so callers arriving mid-request get the same result.
        if (!CheckUtil.isNull(callback))
            pendingCallbacks.add(callback);

        if (isLoading()) {
            logDebug(String.format("getCityList request in process....just wait.  .... <TAG:%s>", printCurrentMethodName));
            return;
        }

        logDebug(String.format("getCityList request start....  .... <TAG:%s>", printCurrentMethodName));

        // Sets loading and posts the timeout before submitting, so a quick response can remove the
        // timeout.
        setLoading(true);
        //增加超时轮询检查
        handler.postDelayed(timeoutTask, 10 * 1000);
        executor.submit(() -> fetchCityList(printCurrentMethodName, city));
    }

    /**
     * Also called by handleMessage; it mirrors onCityListFailed but caches the list with success =
     * true.
     */
    public synchronized void onCityListSuccess(List<CityInfo> cityList) {
        logDebug(String.format("getCityList [[callback]] Success,pList isempty:%s", !CheckUtil.isNotEmpty(cityList)));
        // 请求完成，移除 超时轮询
        handler.removeCallbacks(timeoutTask);
        //重置加载状态
        setLoading(false);
        CheckUtil.copyInto(pendingCallbacks, waitingCallbacks);

        pendingCallbacks.clear();

        for (CityListCallback callback : waitingCallbacks) {
            callback.onSuccess(cityList);
        }

        //使用列表暂存每次回调结果， 避免重复请求
        cachedResult = new AuthResult<>(System.currentTimeMillis(), cityList, true, null);
    }


    /**
     * 静态类
     */
    private static class Holder {

        /**
         * Created when Holder is first used, that is, on the first getInstance call.
         */
        private static CityListLoader instance = new CityListLoader();
    }

    /**
     * 自定义异步执行类
     */
    private static class CityListHandler extends Handler {


        /**
         * Built on the main looper, so postDelayed tasks such as the timeout run on the main
         * thread.
         */
        public CityListHandler(Looper looper) {
            super(looper);
        }

        /**
         * what 2 carries a List and what 3 an error Pair. A what 2 message without a List object
         * is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (msg.obj instanceof List)
                        CityListLoader.getInstance().onCityListSuccess((List) msg.obj);
                    break;
                case 3:

                    CityListLoader.getInstance().onCityListFailed((Pair<String, String>) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
