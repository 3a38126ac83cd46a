/*
 * Posts a monitoring report to the appsdk/monitor/report endpoint under the SDK base URL, signed
 * with the current session's keys.
 */
package com.torderix.newsdk.qrcode.manager.api;

import com.torderix.newsdk.qrcode.SdkEnvironment;
import com.torderix.newsdk.qrcode.logging.AppContext;
import com.torderix.newsdk.qrcode.manager.api.request.MonitorRequest;
import com.torderix.newsdk.qrcode.modules.response.BaseResponse;
import com.torderix.newsdk.qrcode.net.BaseRequest;
import com.torderix.newsdk.qrcode.net.RequestFactory;
import com.torderix.newsdk.qrcode.net.RequestManager;
import com.torderix.newsdk.qrcode.net.Response;

/**
 * Sends monitoring reports to the platform.
 */
public class ModuleApi {
    public static void post(MonitorRequest request, Response.ResponseListener<BaseResponse> listener, Response.ErrorListener errorListener) {
        // The same encoded string is both the request body and the text passed to
        // BaseRequest.sign, so the signature covers exactly the parameters sent, in key order.
        String args = BaseRequest.encodeParams(request.toParams());
        RequestManager.getInstance().with(AppContext.getContext()).add(RequestFactory.newRequest(
                SdkEnvironment.baseUrl + "appsdk/monitor/report", BaseResponse.class, BaseRequest.sign(args), args,
                listener, errorListener, true, null));
    }
}
