package com.pelrofen.idcardscan.sdk;

import android.content.Context;

/**
 * The outcome of the last engine initialisation: its result code (0 ok, 102 null key, 103 no
 * authorisation, 201-205 licence check failures) and the licence requests' trace, which
 * EngineInitializer appends to.
 */
public class InitReport {

    public static int resultCode;

    public static String log = "";

    public static String buildLog(Context context, String key) {
        return "pkg:" + (context == null ? "" : context.getPackageName())
                + "\nkey:" + key
                + "\nresultCode:" + resultCode
                + "\n" + log;
    }
}
