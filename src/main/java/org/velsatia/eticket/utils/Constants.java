package org.velsatia.eticket.utils;

import android.app.Application;

import CCB.NETBANK.SAFE.eSafeLib;
import com.symetor.qrcodesdk.maker.SharedPreferUtil;

/**
 * The CCB (Dragon Pay) SDK settings: the app key and secret the CCB requests are signed with, and the
 * CCB security component and the ride-code seed cache, set up once by initSDK.
 */
public class Constants {
    /** Issued by CCB; not in the project (blank). */
    public static String ccbKey = "";
    /** Issued by CCB; not in the project (blank). */
    public static String keySecret = "";
    public static eSafeLib eSafe;

    public static void initSDK(Application application) {
        eSafe = new eSafeLib(application);
        // the offline ride-code seed cache of CCBQRCodeMaker (QRCodeUtil) keeps nothing until this is set
        SharedPreferUtil.getInstance().initSdkData(application);
    }
}
