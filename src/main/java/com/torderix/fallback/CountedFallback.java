package com.torderix.fallback;

import androidx.annotation.NonNull;

import com.torderix.core.common.function.RuleCallbacks;

/**
 * 计数的回调包装工具
 *
 * <p>前 {@link #remaining} 次调用运行指定的回退处理，之后才执行回调
 */
public class CountedFallback {
    /**
     * Shared by all callbacks this instance wraps; a call through any of them consumes one.
     */
    protected int remaining;

    private Runnable fallback;

    public CountedFallback(int remaining) {
        this.remaining = remaining;
    }

    private void invokeOrFallback(RuleCallbacks.BooleanResultCallback wrapped, Object p1, Object p2, Object p3) {
        // Decremented first: with 2, calls one and two fall back and call three passes; 0 or less
        // never falls back.
        remaining--;
        if (remaining < 0) {
            wrapped.accept(p1, p2, p3);
        } else {
            runFallback();
        }
    }

    private void invokeOrFallback(RuleCallbacks.ErrorCallback wrapped, Object p1, Object p2) {
        remaining--;
        if (remaining < 0) {
            wrapped.accept(p1, p2);
        } else {
            runFallback();
        }
    }

    public <T, R, V> RuleCallbacks.BooleanResultCallback<T, R, V> wrap(@NonNull RuleCallbacks.BooleanResultCallback<T, R, V> callback) {
        return (p1, p2, p3) -> invokeOrFallback(callback, p1, p2, p3);
    }

    public <T, R> RuleCallbacks.ErrorCallback<T, R> wrap(@NonNull RuleCallbacks.ErrorCallback<T, R> callback) {
        return (p1, p2) -> invokeOrFallback(callback, p1, p2);
    }

    public CountedFallback setFallback(@NonNull Runnable fallback) {
        this.fallback = fallback;
        return this;
    }

    /**
     * Call setFallback before any call can fall back; the field starts null.
     */
    public void runFallback() {
        this.fallback.run();
    }
}
