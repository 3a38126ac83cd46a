package com.torderix.newsdk.qrcode.upload;

public class UploadConfig {

    /**
     * Built once at class load. Reassigning it redirects later uploads.
     */
    public static String uploadUrl = getBaseUrl() + "applog/v1/upload";

    private static String getBaseUrl() {
        // The system property qrsdk.upload_url (ending with "/") points the uploads elsewhere.
        return System.getProperty("qrsdk.upload_url", "https://upload.qrcode.example/");
    }

}
