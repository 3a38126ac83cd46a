/*
 * Holds the SDK version string as a single public compile-time constant.
 */
package com.c.config;

/**
 * SDK 版本号
 */
public class SdkVersion {

    public static final String VERSION = "3.0";

}
