package com.torderix.newsdk.qrcode.upload;

public class UploadConfig {

    /**
     * Built once at class load. Reassigning it redirects later uploads.
     */
    public static String uploadUrl = getBaseUrl() + "applog/v1/upload";

    private static String getBaseUrl() {
        return "https://upload.qrcode.example/";
    }

}
