/*
 * Gates callbacks behind a countdown: each call through a wrapper lowers one shared counter and
 * runs the fallback while the count stays non-negative, then the wrapped callback once it drops
 * below zero. All wrappers from one instance share that count, and setFallback must be called
 * before any call that can still fall back.
 */
package com.torderix.fallback;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.function.Callbacks;

/**
 * 计数的回调包装工具
 *
 * <p>前 {@link #remaining} 次调用运行指定的回退处理，之后才执行回调
 */
public class CountedFallback {
    protected int remaining;

    private Runnable fallback;

    public CountedFallback(int remaining) {
        this.remaining = remaining;
    }

    private void invokeOrFallback(Callbacks.ErrorCallback wrapped, Object p1, Object p2, Object p3) {
        // The decrement comes before the test, so with remaining 2 the first two calls leave 1 and
        // 0 and run the fallback, and the third leaves -1 and reaches the callback.
        remaining--;
        if (remaining < 0) {
            wrapped.accept(p1, p2, p3);
        } else {
            runFallback();
        }
    }

    private void invokeOrFallback(Callbacks.PairCallback wrapped, Object p1, Object p2) {
        remaining--;
        if (remaining < 0) {
            wrapped.accept(p1, p2);
        } else {
            runFallback();
        }
    }

    public <T, R, V> Callbacks.ErrorCallback<T, R, V> wrap(@NonNull Callbacks.ErrorCallback<T, R, V> callback) {
        return (p1, p2, p3) -> invokeOrFallback(callback, p1, p2, p3);
    }

    public <T, R> Callbacks.PairCallback<T, R> wrap(@NonNull Callbacks.PairCallback<T, R> callback) {
        return (p1, p2) -> invokeOrFallback(callback, p1, p2);
    }

    public CountedFallback setFallback(@NonNull Runnable fallback) {
        this.fallback = fallback;
        return this;
    }

    public void runFallback() {
        this.fallback.run();
    }
}
