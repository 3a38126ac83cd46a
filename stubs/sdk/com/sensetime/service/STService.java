package com.sensetime.service;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the SenseTime card OCR SDK's licence service (the SDK is not served). Activation
 * checks the licence for (issuer, subject) on a background thread; the licence check stays in
 * force and, with no licence to be had here, always refuses: the service stays unactivated, which
 * the SDK's scanner screens report as result code 3 (recognizer cannot initialise).
 */
public class STService {

    private static final String TAG = "STService";
    private static STService instance;

    private final Context context;

    private STService(Context context) {
        this.context = context;
    }

    public static synchronized STService getInstance(Context context) {
        if (instance == null) {
            instance = new STService(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    public void activateInBackground(final String issuer, final String subject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "licence activation refused for issuer \"" + issuer + "\", subject \""
                        + subject + "\" (" + (context == null ? "" : context.getPackageName()) + ")");
            }
        }, TAG).start();
    }
}
