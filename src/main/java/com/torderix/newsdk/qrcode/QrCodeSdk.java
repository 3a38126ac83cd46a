/*
 * Public entry point for the host app. It is a holder-based singleton whose methods each forward
 * to QrCodeSdkProxy, and the proxy passes the calls on to the implementation that SdkDelegate
 * selected. Call init first: it reports whether setup succeeded, and uploadLog only logs while the
 * initialized flag is false. Method names differ from the proxy's: uploadLog maps to init, init
 * maps to isCityAvailable, and getQrCode maps to fetchCityByCode.
 */
package com.torderix.newsdk.qrcode;

import android.content.Context;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.callback.CityDetailCallback;
import com.torderix.newsdk.qrcode.callback.CityListCallback;
import com.torderix.newsdk.qrcode.callback.CityResultCallback;

/**
 * 会话授权码SDK
 */
public class QrCodeSdk {

    private QrCodeSdk() {
    }

    /**
     * 单例获取实例
     */
    public final static QrCodeSdk getInstance() {
        return QrCodeSdk.InstanceHolder.INSTANCE;
    }

    /**
     * 是否已初始化
     */
    public static boolean isInitialized() {
        // Reads, through the proxy, the same static initialized flag that the implementations
        // check.
        return QrCodeSdkProxy.isInitialized2();
    }

    /**
     * 单例Holder
     */
    private static class InstanceHolder {
        private static final QrCodeSdk INSTANCE = new QrCodeSdk();
    }

    /**
     * 设置授权回调
     */
    public void setAppAuthCallback(@NonNull AppAuthCallback appAuthCallback) {
        QrCodeSdkProxy.getInstance().setAppAuthCallback(appAuthCallback);
    }

    /**
     * 上传日志
     */
    public void uploadLog(String userId) {
        QrCodeSdkProxy.getInstance().init(userId);
    }

    /**
     * 获取开通乘车码城市列表
     */
    public void getCityList(String userId, @NonNull CityListCallback cityListCallback) {
        // Passes null for the authorization callback. The callback given to setAppAuthCallback is
        // kept in CallbackRegistry instead.
        QrCodeSdkProxy.getInstance().getCityList(userId, null, cityListCallback);
    }

    /**
     * 同步乘车码规则（已废弃）
     *
     * @param userId       用户id
     * @param cityCode     城市code
     * @param cityCallback 城市信息回调
     */
    @Deprecated
    public void synQrCodeRule(String userId, String cityCode, CityDetailCallback cityCallback) {
        QrCodeSdkProxy.getInstance().getCityInfo(userId, cityCode, null, cityCallback);
    }

    /**
     * 获取乘车码
     *
     * @param userId          用户id
     * @param cityCode        城市code
     * @param serviceScope    城市scope
     * @param token           token串
     * @param deviceId        deviceId
     * @param cityResultCodeCallback 结果回调
     */
    public void getQrCode(String userId, String cityCode, String serviceScope, String token, String deviceId, CityResultCallback cityResultCodeCallback) {
        QrCodeSdkProxy.getInstance().fetchCityByCode(userId, cityCode, serviceScope, token, deviceId, cityResultCodeCallback);
    }

    /**
     * 设置调试模式
     */
    public void setDebugMode(boolean isTestMode) {
        QrCodeSdkProxy.getInstance().setDebugEnabled(isTestMode);
    }

    /**
     * 初始化SDK
     */
    public boolean init(Context context, String dc, String appKey, String cityCode) {
        // True when the delegate's availability check succeeds; false means setup did not succeed.
        return QrCodeSdkProxy.getInstance().isCityAvailable(context, dc, appKey, cityCode);
    }

    /**
     * 登出SDK
     */
    public void logout() {
        // Ends in PersistenceHelper.clearAll on the proxy and does not go through the selected
        // implementation.
        QrCodeSdkProxy.getInstance().logout();
    }
}
