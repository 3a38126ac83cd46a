package org.velsatia.eticket.utils;

import android.app.Application;

import CCB.NETBANK.SAFE.eSafeLib;

/**
 * The CCB (Dragon Pay) SDK settings: the app key and secret the CCB requests are signed with, and the
 * CCB security component, made once by initSDK.
 */
public class Constants {
    /** Issued by CCB; not in the project (blank). */
    public static String ccbKey = "";
    /** Issued by CCB; not in the project (blank). */
    public static String keySecret = "";
    public static eSafeLib eSafe;

    public static void initSDK(Application application) {
        eSafe = new eSafeLib(application);
    }
}
