/*
 * Receives a city list, or an error code and message.
 */
package com.torderix.newsdk.qrcode.callback;

import com.torderix.newsdk.qrcode.auth2.CityInfo;

import java.util.List;

public interface CityListCallback {
    void onSuccess(List<CityInfo> cityList);

    void onError(String errorCode, String errorMsg);
}
