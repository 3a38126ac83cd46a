package com.torderix.newsdk.qrcode;

/**
 * Where the ride-code platform is. Set by the system properties qrsdk.base_url (ending with "/"),
 * qrsdk.base_host and qrsdk.travel_url, read when the SDK first loads.
 */
public class SdkEnvironment {
    public static String baseUrl = System.getProperty("qrsdk.base_url", "");
    public static String baseHost = System.getProperty("qrsdk.base_host", "");
    public static String travelUrl = System.getProperty("qrsdk.travel_url", "");
}
