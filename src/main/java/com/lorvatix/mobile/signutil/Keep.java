package com.lorvatix.mobile.signutil;

/**
 * 被该注解修饰的对象不会被混淆
 */
public @interface Keep {
}
