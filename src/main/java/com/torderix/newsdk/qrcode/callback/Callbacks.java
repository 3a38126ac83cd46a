/*
 * Single-method suppliers of a boolean, long or string, so each can be given as a lambda.
 */
package com.torderix.newsdk.qrcode.callback;

/**
 * Value suppliers.
 */
public class Callbacks {
    public interface BooleanCallback {
        boolean getAsBoolean();
    }

    public interface LongCallback {
        long getAsLong();
    }

    public interface StringCallback {
        String getAsString();
    }
}
