package com.torderix.newsdk.qrcode.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The SDK's one request queue.
 */
public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();
    private RequestQueue queue;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public synchronized RequestManager with(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return this;
    }

    public void add(Request<?> request) {
        queue.add(request);
    }
}
