package com.lorvatix.mobile.signutil;

public final class BuildConfig {
}
