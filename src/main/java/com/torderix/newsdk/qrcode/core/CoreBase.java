package com.torderix.newsdk.qrcode.core;

/**
 * 核心模块抽象类
 */
public abstract class CoreBase {

}
