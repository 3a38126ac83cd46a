/*
 * Names the operations sent to the page and holds, for each one, the listeners and parameters of
 * its pending call. Enum constants are singletons, so each setter overwrites state shared by every
 * caller of that constant. setParams fixes a request id on first use, and toJsonString merges the
 * method name and that id into the parameter map to build the message.
 */
package com.torderix.newsdk.qrcode.jsbridge;

import com.torderix.newsdk.qrcode.auth2.AccessTokenResult;
import com.torderix.newsdk.qrcode.callback.CityDetailCallback;
import com.torderix.newsdk.qrcode.callback.CityListCallback;
import com.torderix.newsdk.qrcode.callback.CityResultCallback;
import com.torderix.newsdk.qrcode.function.Callbacks;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.net.ApiParams;

import java.util.HashMap;

import org.json.JSONObject;

public enum  JsMethod {
    // 获取session_id
    GETSESSIONAUTH("GETSESSIONAUTH"),
    CITYLIST("CITYLIST"),
    QRCODE("QRCODE"),
    //与后台同步码规则
    SYNCRULE("SYNCRULE"),
    //上传日志
    UPLOADLOG("UPLOADLOG"),
    //心跳检测
    BWTPING("BWTPING");

    /**
     * The name placed in each message; each constant passes its own identifier.
     */
    private String methodName;
    /**
     * Null until the first setParams call, then kept, e.g. "QRCODE" followed by the digits from
     * ApiParams.randomNumbers().
     */
    private String requestId;
    private CityDetailCallback handler;
    private CityResultCallback responseListener;
    private CityListCallback errorListener;
    private Callbacks.BooleanCallback<AccessTokenResult> dataConsumer;
    private HashMap<String, String> params;

    JsMethod(String methodName) {
        this.methodName = methodName;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setErrorListener(CityListCallback errorListener) {
        this.errorListener = errorListener;
    }

    public void setResponseListener(CityResultCallback responseListener) {
        this.responseListener = responseListener;
    }

    public void setHandler(CityDetailCallback handler) {
        this.handler = handler;
    }

    public void setDataConsumer(Callbacks.BooleanCallback<AccessTokenResult> dataConsumer) {
        this.dataConsumer = dataConsumer;
    }

    /**
     * Only an empty requestId is replaced, so later calls keep the first id even though the params
     * change.
     */
    public void setParams(HashMap<String, String> params) {
        this.params = params;
        if (CheckUtil.isEmpty(requestId)) {
            requestId = methodName.concat(ApiParams.randomNumbers());
        }
    }

    public CityDetailCallback getHandler() {
        return handler;
    }

    public CityResultCallback getResponseListener() {
        return responseListener;
    }

    public CityListCallback getErrorListener() {
        return errorListener;
    }

    public Callbacks.BooleanCallback<AccessTokenResult> getDataConsumer() {
        return dataConsumer;
    }

    /**
     * Writes methodName and tag into the stored map itself, replacing any entries with those keys,
     * so they stay there for later calls. If setParams was never called, a new map is created and
     * the tag is the still-null requestId.
     */
    public String toJsonString() {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        this.params.put(JsResponseKeys.methodNameKey, methodName);
        this.params.put(JsResponseKeys.tagKey, requestId);
        return new JSONObject(params).toString();
    }

}
