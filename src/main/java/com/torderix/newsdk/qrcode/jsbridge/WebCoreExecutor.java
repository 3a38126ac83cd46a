/*
 * Hosts a single hidden WebView that runs the core H5 page and passes requests and responses
 * between native code and that page. load points the WebView at the version's path and arms a
 * 2-second timeout. The first console message from the page marks success; a timeout marks failure
 * and reloads until that version's RetryCounter reaches its threshold, and then the stored load
 * callback gets the outcome once. request stores each JsMethod under its request id and injects a
 * javascript: call. The page answers through the bridge object, and each answer is matched by tag,
 * removed from the pending map and sent to the typed callback for that constant.
 */
package com.torderix.newsdk.qrcode.jsbridge;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torderix.newsdk.qrcode.auth2.CityInfo;
import com.torderix.newsdk.qrcode.auth2.VoucherData;
import com.torderix.newsdk.qrcode.auth2.AccessTokenResult;
import com.torderix.newsdk.qrcode.callback.CityDetailCallback;
import com.torderix.newsdk.qrcode.callback.CityListCallback;
import com.torderix.newsdk.qrcode.callback.CityResultCallback;
import com.torderix.newsdk.qrcode.core.CoreRequestTracker;
import com.torderix.newsdk.qrcode.h.loader.LoaderManager;
import com.torderix.newsdk.qrcode.manager.api.ModuleType;
import com.torderix.newsdk.qrcode.version.VersionPojo;
import com.torderix.newsdk.qrcode.function.Callbacks.BooleanCallback;
import com.torderix.newsdk.qrcode.logging.AppContext;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.JsonUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.ThreadUtil;
import com.torderix.newsdk.qrcode.logging.json.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * @description: core 与 H5 通信执行器
 */
public class WebCoreExecutor {
    private static final Timer timer = new Timer();
    /**
     * 无状态
     */
    private static final int STATUS_INIT = 0;

    /**
     * 加载中
     */
    private static final int STATUS_LOADING = 1;

    /**
     * 加载成功
     */
    private static final int STATUS_LOAD_SUCESS = 2;

    /**
     * 加载后服务可用
     */
    private static final int STATUS_SERVICE_SUCESS = 3;

    /**
     * 加载失败
     */
    private static final int STATUS_LOAD_FAIL = -1;

    /**
     * 未设置版本信息时日志中显示的占位
     */
    private static final String PATH_DEFAULT = " -- ";

    /**
     * 加载超时时间(毫秒)
     */
    private static final long LOAD_OUT_TIME = 2000L;

    /**
     * One of the STATUS_ constants; written by load, the timeout and the WebView clients, and read
     * by isLoading to reject overlapping loads.
     */
    private int status = STATUS_INIT;

    private WebView webView;
    /**
     * Outcome of the latest finished load attempt, set in onLoadResult before it retries or
     * notifies.
     */
    private boolean executerLoaded;
    /**
     * Version being loaded; its path is both the page URL and the only origin that isCoreOrigin
     * allows navigation to.
     */
    private VersionPojo coreInfo;
    /**
     * Failure counters keyed by version; obtain creates entries on demand, so each version keeps
     * its own count across loads.
     */
    private Map<VersionPojo, RetryCounter> counters = new ConcurrentHashMap<>();
    /**
     * Kept as one field so handler.removeCallbacks in finishLoad cancels exactly the runnable that
     * load posted.
     */
    private Runnable timeoutTask = this::onLoadTimeout;
    /**
     * Used once: notifyLoadCallback clears it after calling it, so a later result without a new
     * load notifies nobody.
     */
    private BooleanCallback<Boolean> loadCallback;
    private JavascriptBridge jsBridge = new JavascriptBridge();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so
     * timeouts run on that thread, and that thread must have a Looper.
     */
    private Handler handler = new Handler();
    /**
     * Requests still waiting for an answer, keyed by request id; the page echoes that id in the
     * tag field of its response.
     */
    private Map<String, JsMethod> pendingRequests = new ConcurrentHashMap<>();

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call through the holder idiom; building it also creates
         * the WebView and the Handler.
         */
        private static WebCoreExecutor INSTANCE = new WebCoreExecutor();
    }

    private WebCoreExecutor() {
        // Registered before the WebView exists, so every bridge response goes to onJsResponse.
        jsBridge.setResponseConsumer(this::onJsResponse);
        initWebView();
    }

    public static final WebCoreExecutor getInstance() {
        return WebCoreExecutor.SingletonHolder.INSTANCE;
    }

    private void loadPage(String url) {
        webView.loadUrl(url);
    }

    /**
     * 通知加载结果回调
     */
    private void notifyLoadCallback(boolean isSuccess) {
        // The callback is null after the first notification, which makes repeated results a no-op.
        if (CheckUtil.isNotNull(loadCallback)) {
            loadCallback.accept(isSuccess);
            loadCallback = null;
        }
    }

    private void postLoadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        webView = new WebView(AppContext.getContext());
        final CoreWebViewClient webViewClient = new CoreWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new CoreChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Remote debugging of the page is turned on only for debuggable app builds on API 19 or
        // later, where this static call exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && (AppContext.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The page reaches jsBridge under the global name bwtJsObj; responses it posts there
        // arrive in onJsResponse.
        webView.addJavascriptInterface(jsBridge, "bwtJsObj");
    }

    /**
     * 接收到bwtPing 后残生的回调 标记服务状态
     */
    private void onPing() {
        log("recevied bwtPing!!!");
        // Reports service availability to LoaderManager; this executor's own status field is left
        // unchanged.
        LoaderManager.getInstance().setStatus(STATUS_SERVICE_SUCESS);
    }

    /**
     * 判断当前状态是否为加载中
     */
    private boolean isLoading() {
        return STATUS_LOADING == status;
    }

    /**
     * 超时进行标志位值修改
     */
    private void onLoadTimeout() {
        // Failure status is set first so isLoading turns false and a retry load started from
        // onLoadResult is not rejected.
        setStatus(STATUS_LOAD_FAIL);
        finishLoad(false);
    }

    private synchronized void onLoadResult(boolean isSuccess) {
        log(CheckUtil.concat("Executer:- ", "setExecuterLoadSuccess: ", "" + isSuccess));
        executerLoaded = isSuccess;
        // Returns the counter that load already registered for coreInfo.
        RetryCounter counter = RetryCounter.obtain(counters, coreInfo);

        Runnable run = () -> notifyLoadCallback(isSuccess);
        // Example with a threshold of 3: the first two failures each call load again, and the
        // third raises failCount to 3 and reports false. A success resets the count to 0 and
        // reports true at once.
        if (isSuccess) {
            counter.reset();
            run.run();
        } else {
            // The count is reset only on success, so a version that already reached the threshold
            // reports failure after its next single failure.
            counter.increment();
            if (counter.isThresholdReached()) {
                run.run();
            } else {
                // Passes on the stored callback, so the caller hears only the final outcome after
                // the retries.
                load(coreInfo, loadCallback);
            }
        }
    }

    /**
     * 打印日志
     * @param msg
     */
    private static void log(String msg) {
        SdkUtils.logDebug("Executer: " + msg );
    }

    /**
     * 执行结束进行处理
     * @param isSuccess
     */
    private void finishLoad(boolean isSuccess) {
        // Cancels the pending timeout so that a later timeout cannot report failure after a
        // success.
        handler.removeCallbacks(timeoutTask);
        log(CheckUtil.concat("Executer: ", "removeCallbacks!!!!"));
        onLoadResult(isSuccess);
    }

    public int getStatus() {
        return status;
    }

    /**
     * 设置当前状态
     * @param status 状态值
     */
    public void setStatus(int status) {
        this.status = status;
        // Falls back to the placeholder when no version has been loaded yet.
        String msg = PATH_DEFAULT;
        if (!CheckUtil.isNull(coreInfo)) {
            msg = coreInfo.getVersion();
        }

        switch (this.status) {
            case STATUS_INIT:
                msg = String.valueOf("========STATUS_INIT========" + msg);
                break;
            case STATUS_LOADING:
                msg = String.valueOf("========STATUS_LOADING========" + msg);
                break;
            case STATUS_LOAD_FAIL:
                msg = String.valueOf("========STATUS_LOAD_FAIL========" + msg + "\n\n");
                break;
            case STATUS_LOAD_SUCESS:
                msg = String.valueOf("========STATUS_LOAD_SUCESS========" + msg);
                break;
            case STATUS_SERVICE_SUCESS:
                log("========STATUS_SERVICE_SUCESS========^^ \n\n");
                // Only this state logs the type and version as a sentence; the other states put a
                // banner before the version.
                msg = String.format("当前使用版本是:[type:%s, currentVersion:%s ]", ModuleType.CORE.getType(), msg);
                break;
            default:
                msg = String.valueOf("========WRONG status CODE======== " + status + " , version: " + msg);
        }
        log(msg);
    }

    /**
     * 加载h5 file
     * @param coreVersion h5版本信息
     * @param callBack 回调方法
     */
    public synchronized void load(VersionPojo coreVersion, BooleanCallback<Boolean> callBack) {
        // A call made while a load is in flight is dropped, and its callback is never invoked.
        if (isLoading()) {
            return;
        }
        loadCallback = callBack;
        coreInfo = coreVersion;
        log(CheckUtil.concat("load...core...-->  ", coreInfo.toString()));
        log(CheckUtil.concat("load...core...path::-->  ", coreInfo.getPath()));
        // set status load
        setStatus(STATUS_LOADING);
        // Makes sure a counter exists before any result arrives, so onLoadResult can rely on it.
        RetryCounter.obtain(counters, coreVersion);

        // If no console message arrives within 2000 ms, onLoadTimeout marks the load as failed.
        handler.postDelayed(timeoutTask, LOAD_OUT_TIME);
        // The blank document and the cleared history drop the previous page before the core path
        // is loaded.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        webView.loadUrl(coreInfo.getPath());
    }

    void callJs(String method, String arg) {
        // Example: method init with arg 1 gives javascript:init(1); so arg must already be valid
        // JavaScript text, such as JSON.
        String url = String.format("javascript:%s(%s);", method, arg);
        ThreadUtil.post(() -> postLoadUrl(url));
    }

    public boolean containsRequest(JsMethod request) {
        // Matches on the stored request values, not on request ids.
        return pendingRequests.containsValue(request);
    }

    public synchronized void request(JsMethod request) {
        // Stored before the call is sent, so a fast reply can already find it; a second request
        // with the same id replaces the first.
        pendingRequests.put(request.getRequestId(), request);
        String url =  String.format("javascript:yixing_core_request(%s);", request.toJsonString());

        log("Core Request---->  " + url);

        ThreadUtil.post(() -> loadPage(url));
    }

    /*接收core推给sdk的数据*/
    private synchronized void onJsResponse(JSONObject responseJson) {
        if (CheckUtil.isNull(responseJson)) {
            return;
        }

        Map<String, String> result = new HashMap<>();
        JsResponseKeys.fillResponseMap(result, responseJson);

        // A response without a tag cannot be matched to any request and is dropped, leaving the
        // pending entries untouched.
        if (CheckUtil.isEmpty(result.get(JsResponseKeys.tagKey))) {
            return;
        }

        // Removal means each request is answered once; an unknown or repeated tag yields null,
        // which dispatchRequest logs and ignores.
        JsMethod request = pendingRequests.remove(result.get(JsResponseKeys.tagKey));
        dispatchRequest(request, result);
    }

    /**
     * 权限请求返回所做的事件处理
     * @param method 请求事件
     * @param dataMap core返回给sdk的数据集合
     * @param isSuccess 是否请求成功标志
     */
    private void notifyResult(BooleanCallback method, Map<String, String> dataMap, boolean isSuccess) {
        if (!CheckUtil.allNotNull(method, dataMap)) {
            return;
        }

        // On failure the callback still runs, but it receives null instead of a parsed
        // AccessTokenResult.
        AccessTokenResult result = null;
        if (isSuccess) {
            result = JsonUtil.fromJson(dataMap.get(JsResponseKeys.resultKey), AccessTokenResult.class);
        }

        BooleanCallback callback = method;
        callback.accept(result);
    }

    /**
     * @param method 当前请求对象
     * @param dataMap core返回给sdk的数据集合
     * @param isSuccess 请求成功标志
     */
    private void notifyList(CityListCallback method, Map<String, String> dataMap, boolean isSuccess) {
        if (!CheckUtil.allNotNull(method, dataMap)) {
            return;
        }

        if (isSuccess) {
            // The anonymous TypeReference subclass keeps the generic List<CityInfo> type for
            // parsing.
            List<CityInfo> result = JsonUtil.fromJson(dataMap.get(JsResponseKeys.resultKey), new TypeReference<List<CityInfo>>() {
            }.getType());

            CityListCallback callback = method;
            callback.onSuccess(result);
        } else {
            method.onError(dataMap.get(JsResponseKeys.errorCodeKey), dataMap.get(JsResponseKeys.errorMsgKey));
        }
    }

    private void notifyModel(CityResultCallback method, Map<String, String> dataMap, boolean isSuccess) {
        if (!CheckUtil.allNotNull(method, dataMap)) {
            return;
        }

        if (isSuccess) {
            VoucherData result = JsonUtil.fromJson(dataMap.get(JsResponseKeys.resultKey), VoucherData.class);

            CityResultCallback callback = method;
            callback.onSuccess(result);
        } else {
            method.onError(dataMap.get(JsResponseKeys.errorCodeKey), dataMap.get(JsResponseKeys.errorMsgKey));
        }
    }

    private void notifyVoid(CityDetailCallback method, Map<String, String> dataMap, boolean isSuccess) {
        if (!CheckUtil.allNotNull(method, dataMap)) {
            return;
        }

        if (isSuccess) {
            CityDetailCallback callback = method;
            callback.onSuccess();
        } else {
            method.onError(dataMap.get(JsResponseKeys.errorCodeKey), dataMap.get(JsResponseKeys.errorMsgKey));
        }
    }

    private void dispatchRequest(JsMethod method, Map<String, String> dataMap) {
        // Runs after onJsResponse has removed the answered entry, so the tracker hears when the
        // last outstanding request is answered; it also fires for an unmatched response when
        // nothing is pending.
        if (pendingRequests.isEmpty()) {
            CoreRequestTracker.onAllRequestsFinished();
        }

        if (!CheckUtil.allNotNull(method, dataMap)) {
            log("请求注册的对象被超时返回了!!!  " + dataMap.toString());
            return;
        }

        boolean isSuccess = false;
        // A missing success flag counts as failure; parseBoolean gives true only for the text
        // true, ignoring case.
        if (dataMap.get(JsResponseKeys.isSuccessKey) != null) {
            isSuccess = Boolean.parseBoolean(dataMap.get(JsResponseKeys.isSuccessKey));
        }

        // Each constant goes to the notify method for its callback type; the BWTPING branch uses
        // no callback.
        switch (method) {
            case QRCODE:
                notifyModel(method.getResponseListener(), dataMap, isSuccess);
                break;
            case CITYLIST:
                notifyList(method.getErrorListener(), dataMap, isSuccess);
                break;
            case SYNCRULE:
                notifyVoid(method.getHandler(), dataMap, isSuccess);
                break;
            case GETSESSIONAUTH:
                notifyResult(method.getDataConsumer(), dataMap, isSuccess);
                break;
            case BWTPING:
                onPing();
                break;
            default:
                break;
        }
    }

    public boolean isExecuterLoaded() {
        return executerLoaded;
    }


    public boolean isPendingEmpty() {
        return pendingRequests.isEmpty();
    }

    /**
     * 判断地址是否与当前 core 页面同源
     */
    private boolean isCoreOrigin(String url) {
        // Without a version or a path there is no allowed origin, so every navigation is refused.
        if (url == null || CheckUtil.isNull(coreInfo) || coreInfo.getPath() == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri core = Uri.parse(coreInfo.getPath());
        // Scheme and authority are compared ignoring case, and String.valueOf turns a missing part
        // into the text null, so two URLs that both lack it still match. Example: an https URL on
        // the core host with another path matches, but the same host over http does not.
        return String.valueOf(target.getScheme()).toLowerCase(Locale.ROOT).equals(String.valueOf(core.getScheme()).toLowerCase(Locale.ROOT))
                && String.valueOf(target.getAuthority()).toLowerCase(Locale.ROOT).equals(String.valueOf(core.getAuthority()).toLowerCase(Locale.ROOT));
    }

    private class CoreChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());

            // 收到 core 的控制台输出即视为服务可用
            if (STATUS_SERVICE_SUCESS != getStatus()) {
                // Status is set before finishLoad so later console messages skip this block and
                // success is reported once per load.
                setStatus(STATUS_SERVICE_SUCESS);
                finishLoad(true);
            }
            // Returning false keeps the WebView's default console handling.
            return false;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            log("InsideWebChromeClient: onJsConfirm");
            // Returning false leaves the confirm dialog to the WebView's default handling.
            return false;
        }
    }

    private class CoreWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A finished page moves to loaded only if the console has not already marked the
            // service available, so the status never steps back.
            if (STATUS_LOAD_SUCESS != getStatus() && STATUS_SERVICE_SUCESS != getStatus()) {
                setStatus(STATUS_LOAD_SUCESS);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            log(CheckUtil.concat("Executer: ", "WebViewClient onReceivedError! url:->  "));
            // The error code and description of WebResourceError need API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                log(CheckUtil.concat("Executer: ", "WebViewClient onReceivedError! url:->  ", error.getErrorCode() + "  ", error.getDescription().toString()));
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            log(CheckUtil.concat("Executer: ", "WebViewClient onReceivedHttpError!   "));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            log(CheckUtil.concat("Executer: ", "WebViewClient load shouldOverrideUrlLoading! url:->  ", url));

            // The method returns true in every case, so the WebView never navigates by itself;
            // same-origin URLs are loaded here explicitly and all others are dropped with a log
            // entry.
            if (isCoreOrigin(url)) {
                webView.loadUrl(url);
            } else {
                log(CheckUtil.concat("Executer: ", "WebViewClient ignore url:->  ", url));
            }
            return true;
        }
    }
}
