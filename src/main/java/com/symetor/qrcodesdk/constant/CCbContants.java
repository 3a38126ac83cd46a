/*
 * Static constants shared across the SDK; the maker reports SDK_VERSION and preferences use
 * SHARED_NAME.
 */
package com.symetor.qrcodesdk.constant;

public class CCbContants {
    public static final String SDK_VERSION = "1.0";
    public static final boolean LOG = false;
    public static final String URL = "";//线上地址
    //sharepreference缓存
    public static final String SHARED_NAME = "ccbsdkfile";
}
