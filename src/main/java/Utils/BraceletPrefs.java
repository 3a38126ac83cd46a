/*
 * Persists two user records and two boolean flags in app-private SharedPreferences, spread over
 * three preference files. Each record is written field by field under fixed keys and read back
 * into a fresh bean, so a save followed by a load round-trips every string field. Fields that were
 * never saved load as empty strings, except the nickname. The two flags share one file and read as
 * false until set. Every method is static and takes a Context only to reach the preference files.
 */
package Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.symetor.bean.CCBUserData;
import com.symetor.bean.HuaMiLoginBean;

public class BraceletPrefs {
    /**
     * Three separate preference files hold the login record, the user/device record and the flags,
     * so clearing one file leaves the others intact.
     */
    private static final String LOGIN_PREFS_FILE = "braceletLogin";
    private static final String CCB_PREFS_FILE = "ccbUserData";
    private static final String FLAG_PARAMS_PREFS = "flagParams";
    private static final String HM_CODE_KEY = "hm_code";
    private static final String HM_MESSAGE_KEY = "hm_message";
    private static final String HM_USER_ID_KEY = "hm_userId";
    private static final String HM_APP_TOKEN_KEY = "hm_appToken";
    private static final String HM_USER_NAME_KEY = "hm_username";
    private static final String MAC_KEY = "MAC";
    private static final String PHONE_ID_KEY = "PHONE_ID";
    private static final String SEID_KEY = "SEID";
    private static final String CARD_INFO_KEY = "CARD_INFO";
    private static final String USER_ID_KEY = "USERID";
    private static final String BINDING_STATE_KEY = "BINDING_STATE";
    private static final String DEVICE_NAME_KEY = "DEVICENAME";
    private static final String CIPHER_KEY = "CIPER";
    private static final String TIMESTAMP_KEY = "TIMESTAMP";
    private static final String NICKNAME_KEY = "NICKNAME";
    private static final String SHOW_CREDIT_KEY = "showCredit";
    private static final String BRA_HAS_CARD_KEY = "bra_has_card";

    /**
     * Overwrites all five login fields in one edit; in SharedPreferences, putting a null value
     * removes that key, so a null field loads back as an empty string.
     */
    public static void saveHuaMiLogin(Context context, HuaMiLoginBean huaMiLoginBean) {

        SharedPreferences.Editor editor = context.getSharedPreferences(LOGIN_PREFS_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(HM_CODE_KEY, huaMiLoginBean.getCode());
        editor.putString(HM_MESSAGE_KEY, huaMiLoginBean.getMessage());
        editor.putString(HM_USER_ID_KEY, huaMiLoginBean.getUserId());
        editor.putString(HM_APP_TOKEN_KEY, huaMiLoginBean.getAppToken());
        editor.putString(HM_USER_NAME_KEY, huaMiLoginBean.getUserName());
        // commit writes synchronously on the calling thread, so the values are on disk when this
        // method returns.
        editor.commit();
    }

    /**
     * Builds a new bean on every call and never returns null; a login that was never saved yields
     * a bean whose fields are all empty strings.
     */
    public static HuaMiLoginBean loadHuaMiLogin(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_PREFS_FILE, Context.MODE_PRIVATE);
        HuaMiLoginBean huaMiLoginBean = new HuaMiLoginBean();
        huaMiLoginBean.setCode(sharedPreferences.getString(HM_CODE_KEY, ""));
        huaMiLoginBean.setMessage(sharedPreferences.getString(HM_MESSAGE_KEY, ""));
        huaMiLoginBean.setUserId(sharedPreferences.getString(HM_USER_ID_KEY, ""));
        huaMiLoginBean.setAppToken(sharedPreferences.getString(HM_APP_TOKEN_KEY, ""));
        huaMiLoginBean.setUserName(sharedPreferences.getString(HM_USER_NAME_KEY, ""));
        return huaMiLoginBean;
    }

    /**
     * The key constants are shared with loadCcbUserData, so changing a key's value orphans data
     * already stored under the old key.
     */
    public static void saveCcbUserData(Context context, CCBUserData ccbUserData) {

        SharedPreferences.Editor editor = context.getSharedPreferences(CCB_PREFS_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(MAC_KEY, ccbUserData.getMAC_ADDRESS());
        editor.putString(PHONE_ID_KEY, ccbUserData.getPHONE_ID());
        editor.putString(SEID_KEY, ccbUserData.getSEID());
        editor.putString(CARD_INFO_KEY, ccbUserData.getCARD_INFO());
        editor.putString(USER_ID_KEY, ccbUserData.getUSERID());
        editor.putString(BINDING_STATE_KEY, ccbUserData.getBINDING_STATE());
        editor.putString(DEVICE_NAME_KEY, ccbUserData.getDEVICENAME());
        editor.putString(CIPHER_KEY, ccbUserData.getKEY_CIPER());
        editor.putString(TIMESTAMP_KEY, ccbUserData.getTIMESTAMP());
        editor.putString(NICKNAME_KEY, ccbUserData.getNICKNAME());
        editor.commit();
        // Reads the record straight back from the file and logs its string form, with the load
        // defaults standing in for any null fields.
        LogHelper.AppLog.log(loadCcbUserData(context).toString());
    }

    /**
     * Fields are set in a different order than in saveCcbUserData, which has no effect because
     * each one is looked up by key.
     */
    public static CCBUserData loadCcbUserData(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(CCB_PREFS_FILE, Context.MODE_PRIVATE);
        CCBUserData ccbUserData = new CCBUserData();
        ccbUserData.setDEVICENAME(sharedPreferences.getString(DEVICE_NAME_KEY, ""));
        ccbUserData.setBINDING_STATE(sharedPreferences.getString(BINDING_STATE_KEY, ""));
        ccbUserData.setCARD_INFO(sharedPreferences.getString(CARD_INFO_KEY, ""));
        ccbUserData.setMAC_ADDRESS(sharedPreferences.getString(MAC_KEY, ""));
        ccbUserData.setPHONE_ID(sharedPreferences.getString(PHONE_ID_KEY, ""));
        ccbUserData.setSEID(sharedPreferences.getString(SEID_KEY, ""));
        ccbUserData.setUSERID(sharedPreferences.getString(USER_ID_KEY, ""));
        ccbUserData.setKEY_CIPER(sharedPreferences.getString(CIPHER_KEY, ""));
        ccbUserData.setTIMESTAMP(sharedPreferences.getString(TIMESTAMP_KEY, ""));
        // The nickname is the one field whose default is a fixed non-empty name, so an absent
        // nickname never loads as empty.
        ccbUserData.setNICKNAME(sharedPreferences.getString(NICKNAME_KEY, "HuaShan"));
        return ccbUserData;
    }

    /**
     * apply changes the in-memory value at once and writes to disk in the background, so an
     * isShowCredit call right after this sees the new value.
     */
    public static void setShowCredit(Context context , boolean showCredit){
        context.getSharedPreferences(FLAG_PARAMS_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(SHOW_CREDIT_KEY , showCredit).apply();
    }

    public static boolean isShowCredit(Context context){
       return context.getSharedPreferences(FLAG_PARAMS_PREFS , Context.MODE_PRIVATE).
                getBoolean(SHOW_CREDIT_KEY , false);
    }

    public static void setBraHasCard(Context context , boolean hasCard) {
        context.getSharedPreferences(FLAG_PARAMS_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(BRA_HAS_CARD_KEY , hasCard).apply();
    }

    /**
     * Uses the same flag file as showCredit and returns false until setBraHasCard has been called.
     */
    public static boolean isBraHasCard(Context context) {
        return context.getSharedPreferences(FLAG_PARAMS_PREFS , Context.MODE_PRIVATE).
                getBoolean(BRA_HAS_CARD_KEY , false);
    }
}
