/*
 * Runs work either on the main thread, through a Handler on the main Looper, or on a shared cached
 * thread pool that reuses idle threads. execute and post both queue work on the main thread.
 * runOnMainThread runs the work at once when the caller is already on the main thread.
 */
package com.torderix.newsdk.qrcode.logging;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void execute(Runnable r) {
        post(r);
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    public static void runAsync(Runnable r) {
        BACKGROUND.execute(r);
    }
}
