/*
 * Keeps the single app authorization callback in a lazily created singleton. Also offers a helper
 * that tells whether a result code means a network or server error. The callback can only be set
 * from this package, which QrCodeSdkProxy does, and null is rejected.
 */
package com.torderix.newsdk.qrcode;

import android.content.Context;

import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.storage.ResultCode;
import com.torderix.newsdk.qrcode.logging.CheckUtil;

/**
 * 管理回调
 *
 */
public class CallbackRegistry {

    /**授权回调**/
    private AppAuthCallback authCallback;

    /**SDK 的应用 Context**/
    public static Context appContext;

    /**异常消息**/
    public static String errorMessage;

    private CallbackRegistry() {
    }

    /**实例持有者**/
    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched, on the first getInstance call. Class
         * initialization makes this exactly one instance.
         */
        private static CallbackRegistry INSTANCE = new CallbackRegistry();
    }

    /**
     * 获取实例对象
     */
    public static CallbackRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 是否为网络/服务异常
     */
    public static final boolean isNetworkOrServerError(String code) {
        // True when code equals either the NET_ERROR code string or the SERVER_ERROR code string.
        return CheckUtil.isEqual(ResultCode.NET_ERROR.getCode(), code)
                || CheckUtil.isEqual(ResultCode.SERVER_ERROR.getCode(), code);
    }

    /**
     * 设置授权回调
     */
    void setAuthCallback(AppAuthCallback authCallBack) {
        // Because null is refused, getAuthCallback returns null only while no callback has been
        // set.
        if (authCallBack == null) {
            throw new IllegalArgumentException("OnAppAuthCallBack is null...");
        }

        this.authCallback = authCallBack;
    }

    /**
     * 获取授权回调
     */
    public AppAuthCallback getAuthCallback() {
        return authCallback;
    }
}
