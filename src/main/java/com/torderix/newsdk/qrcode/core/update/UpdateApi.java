/*
 * Builds a signed request that asks the appsdk/module/check endpoint about a set of local modules,
 * then queues it on the shared request manager. The answer arrives through the listener as a
 * ModuleListResponse, and failures arrive through the error listener.
 */
package com.torderix.newsdk.qrcode.core.update;

import com.torderix.newsdk.qrcode.SdkEnvironment;
import com.torderix.newsdk.qrcode.h.modules.ModuleConverter;
import com.torderix.newsdk.qrcode.logging.AppContext;
import com.torderix.newsdk.qrcode.manager.api.ModuleType;
import com.torderix.newsdk.qrcode.modules.local.ModuleInfo;
import com.torderix.newsdk.qrcode.modules.response.ModuleListResponse;
import com.torderix.newsdk.qrcode.net.BaseRequest;
import com.torderix.newsdk.qrcode.net.RequestFactory;
import com.torderix.newsdk.qrcode.net.RequestManager;
import com.torderix.newsdk.qrcode.net.Response;
import com.torderix.newsdk.qrcode.storage.DataHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the platform which modules have newer versions than the local ones.
 */
public class UpdateApi {
    public static void checkModules(String os, String sdkVersion, Map<ModuleType, List<ModuleInfo>> modules,
                                    Response.ResponseListener<ModuleListResponse> listener, Response.ErrorListener errorListener) {
        Map<String, String> param = new HashMap<>();
        param.put("os", os);
        param.put("sdk_version", sdkVersion);
        // The whole module map travels as one JSON string under the key modules, next to the os
        // and sdk_version values.
        param.put("modules", ModuleConverter.toJsonString(modules));
        // The same encoded string is both signed and passed on as the arguments, so every
        // parameter must be in param before this line.
        String args = BaseRequest.encodeParams(param);
        // This uses the context stored by AppContext.init.
        RequestManager.getInstance().with(AppContext.getContext()).add(RequestFactory.newRequest(
                SdkEnvironment.baseUrl + "appsdk/module/check", ModuleListResponse.class, BaseRequest.sign(args), args,
                listener, errorListener, true, DataHelper.getUserId()));
    }
}
