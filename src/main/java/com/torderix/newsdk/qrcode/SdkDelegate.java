/*
 * Chooses, once at class initialization, which CityApi implementation backs the SDK, and exposes
 * it through getDelegate. Monitor reports are gated on the same switch.
 */
package com.torderix.newsdk.qrcode;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.auth.CityApi;
import com.torderix.newsdk.qrcode.monitor.MonitorEmitter;

/**
 * 乘车码/会话授权 代理
 */
public class SdkDelegate {
    private static CityApi delegate;

    /**
     * 根据开关选择代理实现
     */
    static {
        // isEnabled returns false, so this selects PassthroughQrCodeSdk. AuthorizedQrCodeSdk is
        // used only when that switch returns true.
        if (isEnabled()) {
            useAuthorized();
        } else {
            usePassthrough();
        }
    }

    /**
     * 获取代理对象
     */
    public static CityApi getDelegate() {
        return delegate;
    }

    /**
     * 监控上报，仅在启用时转发
     */
    public static void forwardRequest(String cardId, String cityCode, @NonNull String serviceScope, @NonNull String reason) {
        // With the switch off, the method returns before anything reaches MonitorEmitter.
        if (!isEnabled()) {
            return;
        }

        MonitorEmitter.send(cardId, cityCode, serviceScope, reason);
    }

    /**
     * 是否已启用
     */
    public static boolean isEnabled() {
        return false;
    }

    private static void useAuthorized() {
        delegate = AuthorizedQrCodeSdk.getInstance();
    }

    private static void usePassthrough() {
        delegate = PassthroughQrCodeSdk.getInstance();
    }
}
