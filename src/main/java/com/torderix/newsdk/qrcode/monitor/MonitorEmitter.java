/*
 * Reports a monitoring event for one module version to the server through ModuleApi, tagged with
 * the stored user id. Both the reply and any error are passed to handlers that do nothing.
 */
package com.torderix.newsdk.qrcode.monitor;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.net.AsyncThrowable;
import com.torderix.newsdk.qrcode.storage.DataHelper;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.manager.api.ModuleApi;
import com.torderix.newsdk.qrcode.manager.api.request.MonitorRequest;
import com.torderix.newsdk.qrcode.modules.response.BaseResponse;

/**
 * 监控上报
 */
public class MonitorEmitter {

    private static void handleResponse(BaseResponse baseResponse) {
        //Nothing
    }

    private static void handleError(AsyncThrowable throwable) {
        //Nothing
    }

    /**
     * Without a user id nothing is sent and only a debug line is logged. MonitorRequest takes
     * userId before version, an order that differs from this method's parameters.
     */
    public static void send(String monitorAction, String result, @NonNull String module, @NonNull String version) {
        String userId = DataHelper.getUserId();
        if (CheckUtil.isEmpty(userId)) {
            SdkUtils.logDebug("{MonitorEmitter--send} interrupt,userId is null");
            return;
        }
        ModuleApi.post(new MonitorRequest(monitorAction, result, module, userId, version), baseResponse -> {
            handleResponse(baseResponse);
        }, throwable -> {
            handleError(throwable);
        });
    }
}
