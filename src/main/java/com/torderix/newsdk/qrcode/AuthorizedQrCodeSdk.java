/*
 * Implements the city and ride-code API by gating each request on the shared initialized flag and
 * handing the work to LoaderManager. isCityAvailable has to succeed first: it runs the base check,
 * starts Bootstrap on success and stores the outcome in initialized. Until then, getCityList,
 * getCityInfo and fetchCityByCode report INIT_FAIL through their callbacks, and init only writes a
 * debug log. Once initialized, init asks LoaderManager for a session token for the card. When a
 * token arrives, it is applied and the logs are uploaded.
 */
package com.torderix.newsdk.qrcode;

import android.content.Context;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.auth2.AccessTokenResult;
import com.torderix.newsdk.qrcode.auth.helper.SessionAuthHelper;
import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.callback.CityDetailCallback;
import com.torderix.newsdk.qrcode.callback.CityListCallback;
import com.torderix.newsdk.qrcode.callback.CityResultCallback;
import com.torderix.newsdk.qrcode.storage.ResultCode;
import com.torderix.newsdk.qrcode.auth.BaseQrRule;
import com.torderix.newsdk.qrcode.auth.CityApi;
import com.torderix.newsdk.qrcode.logging.AppContext;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.service.Bootstrap;
import com.torderix.newsdk.qrcode.h.loader.LoaderManager;

/**
 * 会话授权
 *
 */
public class AuthorizedQrCodeSdk extends BaseQrRule implements CityApi {

    /**
     * Lazily created singleton. getInstance builds it on the first call and returns that same
     * object afterwards.
     */
    private static AuthorizedQrCodeSdk instance;

    private static final String EMPTY = "";

    public static AuthorizedQrCodeSdk getInstance() {
        if (instance == null) {
            instance = new AuthorizedQrCodeSdk();
        }

        return instance;
    }

    /**
     * Callback target for the session request. A null result is ignored. Otherwise the session is
     * applied through SessionAuthHelper, and then the logs are uploaded with the captured context.
     */
    private static void saveLogRecord(final Context context, final AccessTokenResult accessTokenResult) {
        if (CheckUtil.isNull(accessTokenResult)) return;

        SessionAuthHelper.applySession(accessTokenResult);
        SdkUtils.uploadLogs(context);
    }

    /**
     * When initialization has not succeeded, this only writes a debug log, because there is no
     * callback to report the failure to.
     */
    @Override
    public void init(String cardId) {
        //检查是否初始化成功
        SdkUtils.logDebug(String.format("@@@@@@----uploadLog---- called  userId:%s,", cardId));
        if (!initialized) {
            SdkUtils.logDebug(String.format("初始化未成功"));
            return;
        }

        // Held in a final local so the lambda can capture it and pass it on when the token result
        // arrives.
        final Context context = AppContext.getInstance().getApplicationContext();
        LoaderManager.getInstance().requestSessionAuth(cardId, accessTokenResult -> saveLogRecord(context, accessTokenResult));
    }

    @Override
    public void getCityList(String userId, @NonNull AppAuthCallback appAuthCallback, @NonNull CityListCallback callback) {
        //检查是否初始化成功
        SdkUtils.logDebug(String.format("@@@@@@----getCityList---- called  userId: %s", userId));
        // Passes the INIT_FAIL message, while getCityInfo and fetchCityByCode pass an empty
        // message for the same code.
        if (!initialized) {
            callback.onError(ResultCode.INIT_FAIL.getCode(), ResultCode.INIT_FAIL.getMessage());
            return;
        }

        LoaderManager.getInstance().requestCityList(userId, callback);
    }

    @Override
    @Deprecated
    public void getCityInfo(String userId, String cityCode, @NonNull AppAuthCallback appAuthCallback, CityDetailCallback callback) {
        //检查是否初始化成功
        SdkUtils.logDebug(String.format("@@@@@@----synQrCodeRule---- called  userId:%s,  cityCode:%s", userId, cityCode));
        if (!initialized) {
            callback.onError(ResultCode.INIT_FAIL.getCode(), EMPTY);
            return;
        }

        LoaderManager.getInstance().syncRule(userId, cityCode, callback);
    }

    @Override
    public void fetchCityByCode(String userId, String cityCode, String serviceScope, String token, String deviceId, CityResultCallback callback) {
        //检查是否初始化成功
        SdkUtils.logDebug(String.format("@@@@@@DDD----getQrCode---- called " +
                " userId:%s,  cityCode:%s, serviceScope:%s", userId, cityCode, serviceScope));
        if (!initialized) {
            callback.onError(ResultCode.INIT_FAIL.getCode(), EMPTY);
            return;
        }

        LoaderManager.getInstance().requestQrcode(userId, cityCode, serviceScope, token,deviceId, callback);
    }

    /**
     * The result is also written to initialized. A later failing call therefore turns the gated
     * methods off again, and Bootstrap starts only when the base check passes.
     */
    @Override
    public boolean isCityAvailable(Context context, String dc, String appKey, String cityCode) {
        boolean result = super.isCityAvailable(context, dc, appKey, cityCode);
        if (result) {
            Bootstrap.start(context);
        }

        initialized = result;
        return result;
    }
}
