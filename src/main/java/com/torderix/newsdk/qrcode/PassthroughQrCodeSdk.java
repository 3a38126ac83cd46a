/*
 * Implements the same API as a thin forwarder to existing managers: CityListManager for city
 * lists, QrCodeRule for rule sync and BaseQrCode for ride codes. Unlike the authorized variant,
 * only init checks the shared initialized flag; the other request methods forward at once. init
 * uploads logs directly without first requesting a session, and isCityAvailable neither starts
 * Bootstrap nor writes the flag itself.
 */
package com.torderix.newsdk.qrcode;

import android.content.Context;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.callback.CityDetailCallback;
import com.torderix.newsdk.qrcode.callback.CityListCallback;
import com.torderix.newsdk.qrcode.callback.CityResultCallback;
import com.torderix.newsdk.qrcode.auth.BaseQrCode;
import com.torderix.newsdk.qrcode.auth.BaseQrRule;
import com.torderix.newsdk.qrcode.auth.CityApi;
import com.torderix.newsdk.qrcode.auth.CityListManager;
import com.torderix.newsdk.qrcode.auth.QrCodeRule;
import com.torderix.newsdk.qrcode.logging.AppContext;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;

/**
 * 会话授权
 */
public class PassthroughQrCodeSdk extends BaseQrRule implements CityApi {

    /**
     * Lazily created on the first getInstance call and reused afterwards.
     */
    private static PassthroughQrCodeSdk instance;

    private static final String EMPTY = "";

    public static PassthroughQrCodeSdk getInstance() {
        if (instance == null) {
            instance = new PassthroughQrCodeSdk();
        }
        return instance;
    }

    /**
     * Only logs when not initialized or when no application context is available. Otherwise it
     * uploads logs straight away.
     */
    @Override
    public void init(String cardId) {
        //检查是否初始化成功
        SdkUtils.logDebug(String.format("@@@@@@----uploadLog---- called  userId:%s,", cardId));
        if (!initialized) {
            SdkUtils.logDebug(String.format("初始化未成功"));
            return;
        }

        Context context = AppContext.getInstance().getApplicationContext();
        if (CheckUtil.isNotNull(context)) {
            SdkUtils.uploadLogs(context);
        } else {
            SdkUtils.logDebug(String.format("uploadLog params  context is null !"));
        }
    }
    @Override
    public void getCityList(String tag, @NonNull AppAuthCallback appAuthCallback, @NonNull CityListCallback cityListCallback) {
        SdkUtils.logDebug(String.format("@@@@@@----getCityList---- called  userId: %s", tag));
        // No initialized check here. The auth callback and list callback go to CityListManager
        // unchanged.
        CityListManager.getInstance().getCityList(tag, appAuthCallback, cityListCallback);
    }

    @Override
    @Deprecated
    public void getCityInfo(String tag, String cityCode, @NonNull AppAuthCallback appAuthCallback, CityDetailCallback cityDetailCallback) {
        SdkUtils.logDebug(String.format("@@@@@@----synQrCodeRule---- called  userId:%s,  cityCode:%s", tag, cityCode));
        QrCodeRule.getInstance().syncQrCodeRule(tag, cityCode, appAuthCallback, cityDetailCallback);
    }

    /**
     * The extra argument before the callback is passed as null to BaseQrCode.getQrCode.
     */
    @Override
    public void fetchCityByCode(String userId, String cityCode, String serviceScope, String token, String deviceId, CityResultCallback callback) {
        SdkUtils.logDebug(String.format("@@@@@@----getQrCode---- called " +
                " userId:%s,  cityCode:%s, serviceScope:%s", userId, cityCode, serviceScope));
        BaseQrCode.getInstance().getQrCode(userId, cityCode, serviceScope, token, deviceId, null, callback);
    }

    /**
     * Returns the base check result unchanged, with no Bootstrap start and no assignment to
     * initialized in this method.
     */
    @Override
    public boolean isCityAvailable(Context context, String dc, String appKey, String cityCode) {
        return super.isCityAvailable(context, dc, appKey, cityCode);
    }
}
