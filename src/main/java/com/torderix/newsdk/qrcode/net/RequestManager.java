/*
 * Holds one process-wide Volley request queue that with(Context) creates and add feeds. At least
 * one call to with must come before add, since the queue field starts null and add would then
 * throw NullPointerException.
 */
package com.torderix.newsdk.qrcode.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The SDK's one request queue.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();
    private RequestQueue queue;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two threads calling at once can't both create and start a queue. Only the
     * first call builds it, caching under a "qrsdk" folder in the app's cache directory, and later
     * calls ignore their context.
     */
    public synchronized RequestManager with(Context context) {
        if (queue == null) {
            queue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "qrsdk")),
                    new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return this;
    }

    public void add(Request<?> request) {
        queue.add(request);
    }
}
