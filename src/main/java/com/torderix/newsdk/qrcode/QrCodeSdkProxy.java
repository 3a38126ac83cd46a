/*
 * Sits between QrCodeSdk and the implementation chosen by SdkDelegate. Every CityApi method is
 * forwarded to the delegate captured when the proxy is constructed. Two duties stay here: storing
 * the app authorization callback in CallbackRegistry and clearing persisted data on logout.
 * RideCodeApi also takes its context from this singleton by calling getContext.
 */
package com.torderix.newsdk.qrcode;

import android.content.Context;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.auth.helper.PersistenceHelper;
import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.callback.CityDetailCallback;
import com.torderix.newsdk.qrcode.callback.CityListCallback;
import com.torderix.newsdk.qrcode.callback.CityResultCallback;
import com.torderix.newsdk.qrcode.auth.BaseQrRule;
import com.torderix.newsdk.qrcode.auth.CityApi;

/**
 * 二维码动态码SDK代理对象
 */
public class QrCodeSdkProxy extends BaseQrRule implements CityApi {

    /**sdk代理对象*/
    private CityApi delegate = SdkDelegate.getDelegate();
    /**单例对象*/
    private static QrCodeSdkProxy instance;

    /**空串*/
    private static final String EMPTY = "";

    /**
     * 获取单例
     */
    public static QrCodeSdkProxy getInstance() {
        // Built lazily on the first call. Its field initializer reads SdkDelegate, which triggers
        // that class's static selection of the delegate.
        if (instance == null) {
            instance = new QrCodeSdkProxy();
        }

        return instance;
    }

    /**
     * 是否已初始化
     */
    public static boolean isInitialized2() {
        // Read from a static method, so initialized is a static field of the BaseQrRule hierarchy.
        // It is the same field that AuthorizedQrCodeSdk writes.
        return initialized;
    }

    /**
     * 授权回调
     */
    public void setAppAuthCallback(@NonNull AppAuthCallback appAuthCallback) {
        // CallbackRegistry throws IllegalArgumentException when the callback is null.
        CallbackRegistry.getInstance().setAuthCallback(appAuthCallback);
    }

    @Override
    public void init(String userId) {
        delegate.init(userId);
    }



    @Override
    public void getCityList(String tag, @NonNull AppAuthCallback appAuthCallback, @NonNull CityListCallback cityListCallback) {
        delegate.getCityList(tag, appAuthCallback, cityListCallback);
    }

    @Override
    @Deprecated
    public void getCityInfo(String tag, String cityCode, @NonNull AppAuthCallback appAuthCallback, CityDetailCallback cityDetailCallback) {
        delegate.getCityInfo(tag, cityCode, appAuthCallback, cityDetailCallback);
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
    @Override
    public void fetchCityByCode(String userId, String cityCode, String serviceScope, String token, String deviceId, CityResultCallback cityResultCodeCallback) {
        delegate.fetchCityByCode(userId, cityCode, serviceScope, token, deviceId, cityResultCodeCallback);
    }


    /**
     * Forwarded even though the proxy is itself a BaseQrRule. The base check and any state it
     * keeps therefore run on the delegate instance, not on the proxy.
     */
    @Override
    public boolean isCityAvailable(Context context, String dc, String appKey, String cityCode) {
        return delegate.isCityAvailable(context, dc, appKey, cityCode);
    }

    /**
     * 登出SDK
     */
    public void logout() {
        // Calls PersistenceHelper.clearAll directly; the delegate is not involved.
        PersistenceHelper.getInstance().clearAll();
    }
}
