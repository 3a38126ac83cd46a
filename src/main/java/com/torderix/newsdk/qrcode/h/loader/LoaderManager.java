/*
 * Drives the start-up of the script kernel and sends the SDK's requests through it, guarded by a
 * numeric status. load picks a version (the given one or VersionManager's latest valid one), marks
 * it current and starts WebCoreExecutor off the calling thread; onInitResult then sets status 2,
 * which makes setStatus send a ping, or on failure sets -1 and retries with the next version. Each
 * public request needs status 3 with the kernel loaded, then non-empty parameters and no pending
 * request of the same kind, before it fills the JsMethod's params and listener and passes it to
 * the executor. Failures are reported through the caller's callback.
 */
package com.torderix.newsdk.qrcode.h.loader;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.auth2.AccessTokenResult;
import com.torderix.newsdk.qrcode.callback.CityDetailCallback;
import com.torderix.newsdk.qrcode.callback.CityListCallback;
import com.torderix.newsdk.qrcode.callback.CityResultCallback;
import com.torderix.newsdk.qrcode.storage.ResultCode;
import com.torderix.newsdk.qrcode.function.Callbacks;
import com.torderix.newsdk.qrcode.jsbridge.JsMethod;
import com.torderix.newsdk.qrcode.jsbridge.JsResponseKeys;
import com.torderix.newsdk.qrcode.jsbridge.WebCoreExecutor;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.Logger;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.ThreadUtil;
import com.torderix.newsdk.qrcode.version.VersionPojo;
import com.torderix.newsdk.qrcode.versionmanager.VersionManager;

import java.util.HashMap;

public class LoaderManager {
    /**
     * Status codes used here: 0 before any load, 1 loading, 2 kernel ready for the ping, 3 ready
     * for requests, -1 failed; this class never sets 3 itself, it arrives through setStatus.
     */
    private int status = 0;

    private LoaderManager() {

    }

    private static final class InstanceHolder {
        private static final LoaderManager INSTANCE = new LoaderManager();
    }

    public static final LoaderManager getInstance() {
        return LoaderManager.InstanceHolder.INSTANCE;
    }

    private void startExecuter(final VersionPojo version) {
        // onInitResult is passed as the executor's completion callback and moves the status on.
        WebCoreExecutor.getInstance().load(version, this::onInitResult);
    }

    private void pingIfReady() {
        //状态2: 内核初始化成功后发送ping
        if (2 == status) {
            sendBwtPing();
        }
    }

    private boolean preCheck() {
        SdkUtils.logDebug(CheckUtil.join("LoaderManager:-preCheck ",
                "this.status: ", status + "",
                "Executer.getInstance().isExecuterLoadSuccess(): " + WebCoreExecutor.getInstance().isExecuterLoaded()));
        //请求前需要状态3且内核已加载
        if (status == 3 && (WebCoreExecutor.getInstance().isExecuterLoaded())) {
            return true;
        }
        return false;
    }

    /**
     * Same guard as preCheck, but for status 2, the only state in which the ping is sent.
     */
    private boolean preCheckBeforePing() {
        SdkUtils.logDebug(CheckUtil.join("LoaderManager:-preCheckBeforePing ",
                "this.status: ", status + "",
                "Executer.getInstance().isExecuterLoadSuccess(): " + WebCoreExecutor.getInstance().isExecuterLoaded()));
        if (status == 2 && (WebCoreExecutor.getInstance().isExecuterLoaded())) {
            return true;
        }
        return false;
    }

    /**
     * Every status change goes through here, so setting 2 from anywhere also triggers the ping.
     */
    public void setStatus(int status) {
        SdkUtils.logDebug("LoaderManagerStatus: " + status);
        this.status = status;
        pingIfReady();
    }

    public void load(VersionPojo versionPojo) {
        //状态1: 加载中, 避免重复加载
        if (getStatus() == 1) {
            return;
        }
        // Status 1 is set before the version lookup, so another load arriving meanwhile returns
        // early; if no version is found the status ends at -1 rather than staying at 1.
        setStatus(1);
        if (CheckUtil.isNull(versionPojo)) {
            versionPojo = VersionManager.getInstance().findLatestValidVersion();
        }
        if (CheckUtil.isNull(versionPojo)) {
            //状态-1: 加载失败
            setStatus(-1);
            return;
        }
        // The version is recorded as current before start-up, so the retry in onInitResult can ask
        // VersionManager for the one after it.
        VersionManager.getInstance().setCurrentVersion(versionPojo);
        final VersionPojo version = versionPojo;
        // The executor load runs asynchronously, so load returns while the status is still 1.
        ThreadUtil.runAsync(() -> {
            startExecuter(version);
        });
    }

    public void requestCityList(String mobile, CityListCallback callback) {
        if (!preCheck()) {
            callback.onError(ResultCode.SDK_CORE_CHECK_FAIL.getCode(), "SDK加载错误!");
            return;
        }
        if (CheckUtil.isEmpty(mobile)) {
            callback.onError(ResultCode.PARAMETER_ERROR.getCode(), "参数为空!");
            return;
        }
        JsMethod jsMethod = JsMethod.CITYLIST;
        // A second request of the same method is refused while one is pending, since params and
        // listener are set on the JsMethod.CITYLIST value itself and would replace those of the
        // pending call.
        if (WebCoreExecutor.getInstance().containsRequest(jsMethod)) {
            callback.onError(ResultCode.REPEATREQUEST.getCode(), "重复请求!");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put(JsResponseKeys.userIdKey, mobile);
        jsMethod.setParams(params);
        jsMethod.setErrorListener(callback);
        WebCoreExecutor.getInstance().request(jsMethod);
    }

    /**
     * Unlike the other requests, every failure here is only logged and reported to the consumer as
     * a null result, with no error code passed on.
     */
    public void requestSessionAuth(final String userId, @NonNull final Callbacks.BooleanCallback<AccessTokenResult> consumer) {
        if (!preCheck()) {
            SdkUtils.logDebug("getSessionAuth "
                    + ResultCode.SDK_CORE_CHECK_FAIL + " SDK加载错误!");
            consumer.accept(null);
            return;
        }
        if (!CheckUtil.isNotEmpty(userId)) {
            SdkUtils.logDebug("getSessionAuth " + ResultCode.PARAMETER_ERROR + " 参数为空!");
            consumer.accept(null);
            return;
        }
        JsMethod jsMethod = JsMethod.GETSESSIONAUTH;
        if (WebCoreExecutor.getInstance().containsRequest(jsMethod)) {
            SdkUtils.logDebug("getSessionAuth " + ResultCode.REPEATREQUEST + " 重复请求!");
            consumer.accept(null);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put(JsResponseKeys.userIdKey, userId);
        jsMethod.setParams(params);
        jsMethod.setDataConsumer(consumer);
        WebCoreExecutor.getInstance().request(jsMethod);
    }

    /**
     * Sends the mobile under the user-id key and cityCode under the card-id key; the callback is
     * attached as the method's handler.
     */
    @Deprecated
    public void syncRule(String mobile, String cityCode, CityDetailCallback callback) {
        if (!preCheck()) {
            callback.onError(ResultCode.SDK_CORE_CHECK_FAIL.getCode(), "SDK加载错误!");
            return;
        }
        if (!CheckUtil.isNotEmpty(mobile, cityCode)) {
            callback.onError(ResultCode.PARAMETER_ERROR.getCode(), "参数为空!");
            return;
        }
        JsMethod jsMethod = JsMethod.SYNCRULE;
        if (WebCoreExecutor.getInstance().containsRequest(jsMethod)) {
            callback.onError(ResultCode.REPEATREQUEST.getCode(), "重复请求!");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put(JsResponseKeys.userIdKey, mobile);
        params.put(JsResponseKeys.cardIdKey, cityCode);
        jsMethod.setParams(params);
        jsMethod.setHandler(callback);
        WebCoreExecutor.getInstance().request(jsMethod);
    }

    public void requestQrcode(String mobile, String cityCode, String serviceScope, String lng, String lat, CityResultCallback cityResultCallback) {
        if (!preCheck()) {
            cityResultCallback.onError(ResultCode.SDK_CORE_CHECK_FAIL.getCode(), "SDK加载错误!");
            return;
        }
        // Only mobile, cityCode and serviceScope must be non-empty; lng and lat are put into the
        // params as given, null included.
        if (!CheckUtil.isNotEmpty(mobile, cityCode, serviceScope)) {
            cityResultCallback.onError(ResultCode.PARAMETER_ERROR.getCode(), "参数为空!");
            return;
        }
        JsMethod jsMethod = JsMethod.QRCODE;
        if (WebCoreExecutor.getInstance().containsRequest(jsMethod)) {
            cityResultCallback.onError(ResultCode.REPEATREQUEST.getCode(), "重复请求!");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put(JsResponseKeys.userIdKey, mobile);
        params.put(JsResponseKeys.cardIdKey, cityCode);
        params.put(JsResponseKeys.serviceScopeKey, serviceScope);
        params.put(JsResponseKeys.lngKey, lng);
        params.put(JsResponseKeys.latKey, lat);
        jsMethod.setParams(params);
        jsMethod.setResponseListener(cityResultCallback);
        WebCoreExecutor.getInstance().request(jsMethod);
    }

    /**
     * The status is set to -1 first so that load's status-1 guard does not block the retry; if
     * findNextVersion yields null, load falls back to the latest valid version, and if that is
     * null too the status ends at -1.
     */
    public void onInitResult(boolean isSuccess) {
        if (isSuccess) {
            setStatus(2);
        } else {
            setStatus(-1);
            //自动切换到如下一个可用版本
            load(VersionManager.getInstance().findNextVersion(VersionManager.getInstance().getCurrentVersion()));
        }
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Sends an empty parameter map only at status 2 with the kernel loaded and no ping pending;
     * setStatus calls it on every change to 2.
     */
    public void sendBwtPing() {
        SdkUtils.logDebug("bwtPing action");
        if (!preCheckBeforePing()) {
            Logger.error("SDK加载错误!");
            return;
        }
        JsMethod jsMethod = JsMethod.BWTPING;
        if (WebCoreExecutor.getInstance().containsRequest(jsMethod)) {
            Logger.error("重复请求!");
            return;
        }
        jsMethod.setParams(new HashMap<String, String>());
        WebCoreExecutor.getInstance().request(jsMethod);
    }


}
