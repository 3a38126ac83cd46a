/*
 * Adds a predicate to the countdown gate that lets a call through early. A call reaches the
 * wrapped callback when the shared count has dropped below zero or the filter returns true for one
 * of its arguments. Otherwise it runs the fallback.
 */
package com.torderix.fallback;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.function.Callbacks;

/**
 * 在计数的基础上增加过滤：过滤条件为真时不再等待计数，直接执行回调
 */
public class FilteredFallback extends CountedFallback {
    public FilteredFallback(int remaining) {
        super(remaining);
    }

    private void invokeFilteredOrFallback(Callbacks.AppValidator filter, Callbacks.ResultCallback wrapped, Object p1, Object p2, Object p3, Object p4) {
        remaining--;
        // The count drops even on calls the filter passes, so those calls use up fallback slots.
        // Once remaining is negative, the || skips the filter entirely. The three- and
        // four-argument forms test the second argument.
        if (remaining < 0 || (boolean) filter.apply(p2)) {
            wrapped.accept(p1, p2, p3, p4);
        } else {
            runFallback();
        }
    }
    private void invokeFilteredOrFallback(Callbacks.AppValidator filter, Callbacks.ErrorCallback wrapped, Object p1, Object p2, Object p3) {
        remaining--;
        if (remaining < 0 || (boolean) filter.apply(p2)) {
            wrapped.accept(p1, p2, p3);
        } else {
            runFallback();
        }
    }

    private void invokeFilteredOrFallback(Callbacks.AppValidator filter, Callbacks.PairCallback wrapped, Object p1, Object p2) {
        remaining--;
        // The two-argument form tests the first argument instead, matching the filter's T type in
        // its wrapFiltered overload.
        if (remaining < 0 || (boolean) filter.apply(p1)) {
            wrapped.accept(p1, p2);
        } else {
            runFallback();
        }
    }

    public <T, R, V, P> Callbacks.ResultCallback<T, R, V, P> wrapFiltered(@NonNull Callbacks.ResultCallback<T, R, V, P> callback, @NonNull Callbacks.AppValidator<R, Boolean> filter) {
        return (p1, p2, p3, p4) -> invokeFilteredOrFallback(filter, callback, p1, p2, p3, p4);
    }

    public <T, R, V> Callbacks.ErrorCallback<T, R, V> wrapFiltered(@NonNull Callbacks.ErrorCallback<T, R, V> callback, @NonNull Callbacks.AppValidator<R, Boolean> filter) {
        return (p1, p2, p3) -> invokeFilteredOrFallback(filter, callback, p1, p2, p3);
    }

    public <T, R> Callbacks.PairCallback<T, R> wrapFiltered(@NonNull Callbacks.PairCallback<T, R> callback, @NonNull Callbacks.AppValidator<T, Boolean> filter) {
        return (p1, p2) -> invokeFilteredOrFallback(filter, callback, p1, p2);
    }
}
