/*
 * Declares the city operations the SDK exposes: an init call that takes an app key, city list and
 * city detail lookups keyed by a user id, a lookup by country, province and city code within a
 * service scope, and a synchronous availability check that needs an Android context.
 */
package com.torderix.newsdk.qrcode.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.callback.CityDetailCallback;
import com.torderix.newsdk.qrcode.callback.CityListCallback;
import com.torderix.newsdk.qrcode.callback.CityResultCallback;

public interface CityApi {

    void init(String appKey);

    /**
     * 获取城市列表
     */
    void getCityList(String userId, @NonNull AppAuthCallback appAuthCallback, @NonNull CityListCallback callback);

    void getCityInfo(String userId, String countryCode, @NonNull AppAuthCallback appAuthCallback, CityDetailCallback callback);

    void fetchCityByCode(String userId, String countryCode, String provinceCode, String cityCode, String serviceScope, @NonNull CityResultCallback callback);

    boolean isCityAvailable(Context context, String countryCode, String provinceCode, String cityCode);
}
