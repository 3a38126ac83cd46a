/*
 * Builds each endpoint URL once, when the class is first initialized, by appending a fixed path to
 * SdkEnvironment.baseUrl. The base must therefore be set before ApiUrls is first used, and it must
 * end with a slash, because the paths start without one.
 */
package com.torderix.newsdk.qrcode.api;

import com.torderix.newsdk.qrcode.SdkEnvironment;

/**
 * 接口地址管理
 */
public class ApiUrls {
    /**sdk授权*/
    public static String SDK_AUTH_URL = baseUrl() + "qrcode/sdk_auth";
    /**动态码申请*/
    public static String QR_CODE_URL = baseUrl() + "appsdk/qrcode/get";
    /**授权申请*/
    public static String AUTH_APPLY_URL = baseUrl() + "appsdk/qrcode/auth_apply";
    /**城市列表*/
    public static String REGION_LIST_URL = baseUrl() + "appsdk/qrcode/region/list";
    /**规则*/
    public static String RULE_URL = baseUrl() + "appsdk/qrcode/rule";
    /**log上传*/
    public static String LOG_UPLOAD_URL = baseUrl() + "appsdk/log/upload";

    /**
     * @return 接口基础地址
     */
    private static String baseUrl() {
        return SdkEnvironment.baseUrl;
    }
}
