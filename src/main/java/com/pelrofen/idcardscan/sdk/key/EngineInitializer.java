/*
 * Checks a licence key for the native ID-card scanning engine, starts that engine and sends device
 * usage reports. initialize picks one of two paths from where the key's last hyphen sits. On the
 * long-key path the engine starts with the key itself; a report-type digit in the key may then
 * start a background usage report and a check of the cached server authorisation. On the open path
 * a cached or freshly fetched JSON authorisation must pass first, and the engine then starts with
 * the secret that response carried. Both paths read instance state (prefs, deviceId,
 * packageSignature, licenseKey, secret) that initialize fills first, and both record their result
 * code in InitReport.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.pelrofen.idcardscan.sdk.InitReport;
import com.pelrofen.nativelib.IDCardScan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class EngineInitializer {
    private static String updateUrl = "https://download.acme.example/app/query_updates2";
    /**
     * Query fragments appended in this order by sendUpdateReport; only the first starts with '?'
     * because it follows the bare endpoint path.
     */
    private static String idParamPrefix = "?ID=";
    private static String platformParam = "&PL=";
    private static String platformVersionParam = "&PV=";
    private static String productParam = "&P=";
    private static String sdkVersionParam = "&VE=";
    private static String modelParam = "&M=";
    private static String countryParam = "&L=";
    private static String languageParam = "&LANG=";
    /**
     * Query fragments for the authorisation URL, followed by the raw key and package name without
     * URL encoding.
     */
    private static String appKeyParam = "?app_key=";
    private static String appIdParam = "&app_id=";
    /**
     * Endpoint that both requestAuthOnline and requestOpenAuthOnline post to, after licenceUrl may
     * swap its host.
     */
    private static String usageReportUrl = "https://bcrs.acme.example/bcr/BCRSDK_Update_Usage_2";
    /**
     * Labels that build the newline-separated POST body
     * "app_id:<pkg>\ndevice_id:<id>\napp_key:<key>".
     */
    private static String appIdLabel = "app_id:";
    private static String deviceIdLabel = "\ndevice_id:";
    private static String appKeyLabel = "\napp_key:";

    /**
     * Result codes returned by initialize; it can also return a non-200 HTTP status or a server
     * "error" value unchanged, so callers may see other numbers.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_INVALID_KEY = 101;
    public static final int CODE_NULL_KEY = 102;
    public static final int CODE_NO_AUTH = 103;
    public static final int CODE_NETWORK_DENIED = 104;
    public static final int CODE_SIGNATURE_MISMATCH = 201;
    public static final int CODE_PARSE_ERROR = 202;
    public static final int CODE_REQUEST_FAILED = 203;
    public static final int CODE_CONNECTION_FAILED = 204;
    public static final int CODE_ENGINE_FAILED = 205;

    /**
     * Static, so shared by all instances; a successful long-key initialize replaces it with the
     * ROT13 of the key suffix, and sendUpdateReport sends it unencoded as the VE parameter.
     */
    static String vendorName = "Acme";
    /**
     * Sent as the PV query parameter of the update report.
     */
    public static final String sdkVersion = "1.0.10.20170505";// x.x.x.yyyyMMdd

    private static final String logTag = "SDK";

    private final String prefsName = "IDCardScanSDK";
    private final String deviceIdPrefKey = "DEVICEID";
    private final String authInfoPrefKey = "AUTHINFO";
    /**
     * On the long-key path this becomes true once the engine starts, even when the later auth
     * check returns a failure code; on the open path it becomes true only after auth succeeds.
     */
    protected boolean initialized = false;
    /**
     * Overwritten by every parsed authorisation response, including responses that later fail the
     * signature check; the open path hands it to initEngine as the engine key.
     */
    private String secret = "";
    /**
     * Report type is the digit parsed from the key: 1 reports at once, 2 reports only after the
     * install timeout, and any value other than 0, including -1 from a parse failure, also runs
     * checkLocalAuth.
     */
    final int reportTypeNone = 0;
    final int reportTypeUpdate = 1;
    final int reportTypeUsage = 2;
    final int reportTypeOther = 3;
    int reportType = reportTypeNone;
    final String productName = "IDCardSDK";
    private String defaultAppId = "YOUR_APP_ID";
    /**
     * Filled by getDeviceId2 during initialize and read later by sendUpdateReport on a background
     * thread.
     */
    String deviceId;
    /**
     * Must be set before getDeviceId2 or checkInstallTimeout runs, because both read this field
     * and do not take preferences from their caller.
     */
    SharedPreferences prefs;
    String packageName;
    String packageSignature;
    String licenseKey;
    /**
     * The open path caches its server response under this key, apart from AUTHINFO, so the two
     * paths never read each other's data.
     */
    private final String openAuthInfoPrefKey = "AUTHINFOOPEN";

    /**
     * The licence hosts: the system property idcardscan.licence.url (e.g. "https://127.0.0.1:9")
     * replaces the scheme and host of url, keeping its path; unset, url is returned as it is.
     */
    static String licenceUrl(String url) {
        String host = System.getProperty("idcardscan.licence.url");
        if (host == null || host.isEmpty()) {
            return url;
        }
        return host.replaceFirst("/+$", "") + url.replaceFirst("^[a-zA-Z]+://[^/]+", "");
    }

    public String getVersion() {
        return IDCardScan.GetVersion();
    }

    /**
     * A null key returns CODE_NULL_KEY before prefs, deviceId or InitReport are touched; every
     * other path writes its final code to InitReport.resultCode.
     */
    public int initialize(Context context, String key) {
        int result = CODE_SUCCESS;
        licenseKey = key;
        if (licenseKey == null) {
            return CODE_NULL_KEY;
        }

        // pre. initialize data
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        packageName = context.getPackageName();
        // Null when the package lookup fails or there are no signatures; a null hash then never
        // equals a non-empty secret, so signature checks return CODE_SIGNATURE_MISMATCH.
        packageSignature = getSignatureHash(context, packageName);
        logDebug(" pkg " + packageName + " " + packageSignature);
        deviceId = getDeviceId2(context);

        // 1. check online/local or long/short key
        int lineNum = licenseKey.lastIndexOf("-");
        Log.d("Test--linenum", new StringBuilder().append(lineNum).toString());
        // Example: a 30-char key whose last hyphen is at index 27 takes the long path, and so does
        // a 26-char key whose only hyphen is at index 0; a key with no hyphen gives -1 and takes
        // the open path whatever its length.
        if ((lineNum == 0 && licenseKey.length() >= 26) || lineNum >= 26) {
            result = initEngine(context, licenseKey);
            Log.d("Test--Auth-code", new StringBuilder().append(result).toString());
            if (result == CODE_SUCCESS) {
                // A key whose selected character is not a digit yields -1, which is not
                // reportTypeNone, so the local auth check still runs.
                reportType = EngineInitializer.parseReportType(licenseKey);
                Log.d("Test---type_of_report", new StringBuilder().append(reportType).toString());
                // Null when the last hyphen is at index 0, which keeps the previous vendorName.
                String company = EngineInitializer.rot13Suffix(licenseKey);
                if (company != null) {
                    vendorName = company;
                }
                // Any report starts on its own thread, so it can run before or after the auth
                // check below.
                handleReportType(context, reportType);
                if (reportType != reportTypeNone) {
                    // 3. check auth
                    result = checkLocalAuth(context, packageSignature, prefs);
                }
                initialized = true;
            }
        } else {
            // open auth
            result = authenticateOpen(context, licenseKey);
            if (result == CODE_SUCCESS) {
                initialized = true;
                // The engine's return value is discarded, so the result reflects only the open
                // authorisation.
                initEngine(context, this.secret);
            }
        }
        InitReport.resultCode = result;
        String log = InitReport.buildLog(context, key);
        Log.d("InitLog:", new StringBuilder().append(log).toString());
        return result;
    }

    /**
     * Uses the same 26-character threshold that initialize applies to keys.
     */
    private boolean isShortKey(String licenseKey) {
        if (licenseKey.length() < 26) {
            return true;
        }
        return false;
    }

    /**
     * Runs requestAuthOnline on a new thread and drops its result code; only its side effects
     * remain: the cached response in prefs and an updated secret.
     */
    private void runAuthInBackground(final Context context, final String pkg, final String key,
                                     final String signature, final SharedPreferences prefs) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                requestAuthOnline(context, pkg, key, signature, prefs);
            }
        }).start();
    }

    /**
     * Maps the native codes -1, -2 and -3 to 102, 205 and 103; any other value passes through, so
     * a native 0 means CODE_SUCCESS.
     */
    private int initEngine(Context context, String licenseKey) {
        int r = IDCardScan.InitEngine(context, licenseKey);
        int result = r;
        if (r == -1) {
            result = CODE_NULL_KEY;
        } else if (r == -2) {
            result = CODE_ENGINE_FAILED;
        } else if (r == -3) {
            result = CODE_NO_AUTH;
        }
        return result;
    }

    /**
     * Returns the uppercase hex MD5 of the first signing certificate only, or null if the lookup
     * throws or lists no signatures.
     */
    private String getSignatureHash(Context context, String pkg) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    pkg, PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            if (signs.length != 0) {
                return md5Hex(signs[0].toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Null if the MD5 digest cannot be obtained, and that null flows on as the package signature.
     */
    private String md5Hex(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            return toHex(digest.digest());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Each byte becomes two hex digits, so a 16-byte MD5 gives 32 characters.
     */
    private String toHex(byte[] buffer) {
        char[] TABLE = new char[]{
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        StringBuilder sb = new StringBuilder();
        for (byte b : buffer) {
            // The mask is needed because bytes are signed: -1 (0xFF) shifted right gives -1, and &
            // 0x0F turns it into 15, or 'F'; 0x3A gives '3' then 'A'.
            sb.append(TABLE[(b >> 4) & 0x0F]);
            sb.append(TABLE[b & 0x0F]);
        }

        return sb.toString();
    }

    /**
     * With no cached AUTHINFO this starts a background request and returns CODE_SUCCESS at once,
     * so a first run succeeds before any server reply arrives.
     */
    private int checkLocalAuth(Context context, String signature, SharedPreferences prefs) {
        String result = null;
        result = prefs.getString(authInfoPrefKey, null);
        if (!TextUtils.isEmpty(result)) {
            // 1.1 local auth and must verify
            Log.d("Test--Local-content", new StringBuilder().append(result).toString());
            return parseAuthResponse(result, signature, context, packageName, licenseKey, false);
        }
        // else should verify at once
        Log.d("Test-Local-No-content", "");
        runAuthInBackground(context, packageName, licenseKey, signature, this.prefs);
        return CODE_SUCCESS;
    }

    /**
     * mustVerify true is for fresh responses: a non-zero error is returned as is, and a non-empty
     * secret must match the signature. mustVerify false is for cached data: no signature check,
     * error 103 triggers a blocking request, and an expired deadline only starts a background
     * refresh while still returning success.
     */
    private int parseAuthResponse(String result, String signature, Context context, String pkg, String key, boolean mustVerify) {
        int errorCode = 0;
        try {
            JSONObject json = new JSONObject(result);

            // Missing fields default to 0, "" and 0, so cached data without deadLine always counts
            // as expired, and an empty secret skips the signature comparison.
            errorCode = json.optInt("error");
            String readSecret = json.optString("secret");
            long deadLine = json.optLong("deadLine");
            secret = readSecret;

            Log.d("Test-Local--content--detail:", "error:" + errorCode + ",secret：" + readSecret + ",deadLine" + deadLine);
            if (mustVerify) {
                if (errorCode == 0) {
                    Log.d("secret:", "secret:" + readSecret + ",signature：" + signature);
                    // Example: secret "ab:cd" becomes "ABCD" after removing colons and
                    // uppercasing, and must equal the uppercase hex signature exactly.
                    if (!TextUtils.isEmpty(readSecret) && !TextUtils.equals(signature, readSecret.replace(":", "").toUpperCase())) {
                        Log.d("secret:", "secret:" + readSecret + ",signature：" + signature);
                        return CODE_SIGNATURE_MISMATCH;
                    }
                } else {
                    return errorCode;
                }
            } else {
                // local auth info
                // no auth info got last time, request network at once
                if (errorCode == CODE_NO_AUTH) {
                    // Blocks the calling thread on network I/O and returns the online result in
                    // place of the cached one.
                    return requestAuthOnline(context, pkg, key, signature, prefs);
                }
                // deadLine is in seconds, so the current time is cut from milliseconds to seconds
                // before comparing.
                long currentTime = System.currentTimeMillis() / 1000;
                // formatTimestamp expects milliseconds, hence the multiply by 1000.
                Log.d("Test-Time:deadLine date:", formatTimestamp(new StringBuilder().append(deadLine * 1000).toString()));
                Log.d("Test-Time:", "currentTime:" + currentTime + ",deadLine：" + deadLine);
                // else local auth info expired (currentTime > deadLine)
                if (currentTime > deadLine) {
                    runAuthInBackground(context, pkg, key, signature, prefs);
                }
                // else local auth info is still valid
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return CODE_PARSE_ERROR;
        }
        return CODE_SUCCESS;
    }

    /**
     * Sends the POST, then on HTTP 200 caches the raw body and verifies it with mustVerify true.
     * Other statuses come back as the result code, for example 403. Any exception, including an
     * unknown host, gives CODE_CONNECTION_FAILED. Each step appends to InitReport.log.
     */
    private int requestAuthOnline(Context context, String pkg, String key,
                                  String signature, SharedPreferences prefs) {
        HttpsURLConnection conn = null;
        try {
            // 2.2 check network auth, and MUST verify response
            String postData = new StringBuffer().append(appIdLabel)
                    .append(pkg).append(deviceIdLabel)
                    .append(getDeviceId2(context)).append(appKeyLabel)
                    .append(key).toString();
            String requestUrl = new StringBuffer().append(licenceUrl(usageReportUrl))
                    .append(appKeyParam).append(key).append(appIdParam)
                    .append(pkg).toString();
            InitReport.log = new StringBuilder().append(InitReport.log).append(postData)
                    .append("\n").append(requestUrl).toString();
            Log.d("Test---HTTP--postData", new StringBuilder().append(postData).toString());
            URL url = new URL(requestUrl);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.getOutputStream().write(postData.getBytes());
            int code = conn.getResponseCode();
            InitReport.log = new StringBuilder().append(InitReport.log).append(code)
                    .append("\n").toString();
            Log.d("Test---HTTP--CODE", new StringBuilder().append(code).toString());
            if (code == HttpURLConnection.HTTP_OK) {
                String res = readStream(conn.getInputStream());
                InitReport.log = new StringBuilder().append(InitReport.log).append(res)
                        .append("\n").toString();
                // The body is stored before it is parsed, so it is cached whether or not it later
                // passes verification.
                saveAuthInfo(res, prefs);
                return parseAuthResponse(res, signature, context, pkg, key, true);
            } else {
                return code;
            }
        } catch (UnknownHostException e) {
            InitReport.log = new StringBuilder().append(InitReport.log)
                    .append(e.getMessage()).append("\n").toString();
            return CODE_CONNECTION_FAILED;
        } catch (Exception ex) {
            InitReport.log = new StringBuilder().append(InitReport.log)
                    .append(ex.getMessage()).append("\n").toString();
            ex.printStackTrace();
            return CODE_CONNECTION_FAILED;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Null counts as too many zeros. Example: a 15-character id of all '0' has more than 10 zeros
     * and returns true, which sends getDeviceId2 on to the serial-number fallback.
     */
    private boolean hasTooManyZeros(String id) {
        if (id == null) {
            return true;
        }
        int zeroCount = 0;
        char[] chars = id.toCharArray();
        for (char c : chars) {
            if (c == '0') {
                zeroCount++;
            }
        }
        if (zeroCount > 10) {
            return true;
        }
        return false;
    }

    /**
     * Adds "\n" after each line, so the result ends with a newline; the bytes are decoded with the
     * platform default charset.
     */
    private String readStream(InputStream in) throws IOException {
        String line = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuffer sb = new StringBuffer();
        while ((line = reader.readLine()) != null) {
            sb.append(new StringBuilder().append(line).append("\n").toString());
        }
        return sb.toString();
    }

    private void saveAuthInfo(String result, SharedPreferences prefs) {
        Log.d("Test---HTTP--saveAuthInfo", new StringBuilder().append(result).toString());
        // commit writes synchronously, so the cache is on disk before parsing starts.
        prefs.edit().putString(authInfoPrefKey, result).commit();
    }

    private void logDebug(String logInfo) {
        Log.d(logTag, logInfo);
    }

    /**
     * Type 2 reports only after the install timeout and type 1 reports at once; every other type
     * sends nothing.
     */
    void handleReportType(final Context context, final int reportType) {
        if (reportType == reportTypeUsage) {
            checkInstallTimeout(context);
        } else if (reportType == reportTypeUpdate) {
            reportUsageInBackground();
        }
    }

    /**
     * Exceptions in the report thread are printed and dropped, so a failed report never reaches
     * the caller.
     */
    void reportUsageInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendUpdateReport();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The first call stores the current time as the install time; later calls reuse it, so a
     * report starts only once the clock passes that stored time plus the offset below.
     */
    void checkInstallTimeout(Context context) {
        long time = prefs.getLong("PELROFEN-SDK-INSTALL-TIME", -1);
        // save installed time at the first time
        if (time == -1) {
            time = System.currentTimeMillis();
            prefs.edit().putLong("PELROFEN-SDK-INSTALL-TIME", time).commit();
        }

        time += 1471228928;// 17days
        long currTime = System.currentTimeMillis();
        if (currTime > time) {
            reportUsageInBackground();
        }
    }

    /**
     * Sends a GET with 3-second connect and read timeouts and reads only the status code, never
     * the body. It always returns null, and any failure is caught and printed.
     */
    private String sendUpdateReport() {
        try {
            String vendor = vendorName;
            String osVersion = "Android" + Build.VERSION.RELEASE;
            String phoneModel = Build.MODEL;
            // use default locale, such as en/cn
            Locale locale = Locale.getDefault();
            // Example: "en_US" lowercases to "en_us" and stays at 5 chars, while "zh_CN_#Hans" is
            // cut to "zh_cn".
            String language = locale.toString().toLowerCase();
            int endIndex = language.length() <= 5 ? language.length() : 5;
            language = language.subSequence(0, endIndex).toString();
            StringBuffer sb = new StringBuffer();
            // deviceId, osVersion and model are URL-encoded; sdkVersion, productName, vendor,
            // country and language are appended as they are.
            sb.append(licenceUrl(updateUrl))
                    .append(idParamPrefix).append(urlEncode(deviceId))
                    .append(platformParam).append(urlEncode(osVersion))
                    .append(platformVersionParam).append(sdkVersion)
                    .append(productParam).append(productName)
                    .append(sdkVersionParam).append(vendor)
                    .append(modelParam).append(urlEncode(phoneModel))
                    .append(countryParam).append(locale.getCountry())
                    .append(languageParam).append(language);
            String url = sb.toString();
            URL u = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) u.openConnection();
            int code;
            try {
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                code = conn.getResponseCode();
            } finally {
                conn.disconnect();
            }
            Log.d("report info: ", new StringBuilder().append(sb).toString());
            Log.d("report code", new StringBuilder().append(code).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * If UTF-8 is reported unsupported, the input comes back unencoded.
     */
    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Reuses a stored id only when it is exactly 64 chars. Otherwise it tries, in order, the
     * telephony device id (skipped if empty or over 10 zeros), ro.serialno, ANDROID_ID and finally
     * the current time in milliseconds. It stores the DigestUtils.hashText result, or the raw id
     * if hashing throws. this.prefs must already be set.
     */
    public String getDeviceId2(Context context) {
        SharedPreferences prefs = this.prefs;
        String id = null;
        id = prefs.getString(deviceIdPrefKey, null);
        if (id != null) {
            if (id.length() == 64) {//hash value
                return id;
            } else {
                id = null;
            }
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Failures such as a denied permission are caught, leaving id null so the fallbacks
            // below apply.
            id = tm.getDeviceId();
        } catch (Exception ex) {
            Log.d("TelephonyManager", "TelephonyManager error");
        }

        if (TextUtils.isEmpty(id) || hasTooManyZeros(id)) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                id = (String) get.invoke(c, "ro.serialno");
            } catch (Exception ex) {
                Log.d("ro.serialno", "ro.serialno error");
            }
        }

        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (TextUtils.isEmpty(id)) {
            // This value differs on every call, so it stays stable only when hashing yields a
            // 64-char value that is reused next time.
            id = "" + System.currentTimeMillis();
        }
        try {
            id = DigestUtils.hashText(id, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        prefs.edit().putString(deviceIdPrefKey, id).commit();
        return id;
    }

    /**
     * A valid cache returns success at once and refreshes in the background; any local failure,
     * including no cache, waits for the online result instead.
     */
    private int authenticateOpen(final Context context, final String key) {
        int result = 0;
        SharedPreferences prefs = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        String pkg = context.getPackageName();
        String signature = getSignatureHash(context, pkg);
        logDebug(" pkg " + pkg + " " + signature);

        result = checkOpenAuthInfo(context, signature, prefs);
        if (result != CODE_SUCCESS) {
            // 2.1 if local check failed, verify by network
            result = requestOpenAuthOnline(context, pkg, key, signature, prefs);
        } else {
            // 2.2 if local check success, verify by network in backgroud
            runOpenAuthInBackground(context, pkg, key, signature, prefs);
        }
        return result;
    }

    /**
     * A missing cache returns CODE_NO_AUTH, which makes authenticateOpen go online at once.
     */
    private int checkOpenAuthInfo(Context context, String signature,
                                  SharedPreferences prefs) {
        String result = null;
        result = prefs.getString(this.openAuthInfoPrefKey, null);
        if (!TextUtils.isEmpty(result)) {
            return parseOpenAuthResponse(result, signature);
        }
        // else should verify at once
        return CODE_NO_AUTH;
    }

    /**
     * Unlike the cached mode of parseAuthResponse, this checks both the signature and the deadline
     * every time. An expired or missing deadline gives CODE_NO_AUTH, and an empty secret skips
     * only the signature comparison.
     */
    private int parseOpenAuthResponse(String result, String signature) {
        int errorCode = 0;
        try {
            JSONObject json = new JSONObject(result);
            errorCode = json.optInt("error");
            String readSecret = json.optString("secret");
            long deadLine = json.optLong("deadLine");// in seconds
            this.secret = readSecret;

            long currentTime = System.currentTimeMillis() / 1000;
            if (errorCode == 0) {
                if (!TextUtils.isEmpty(readSecret)
                        && !TextUtils.equals(signature, readSecret.replace(":", "").toUpperCase())) {
                    return CODE_SIGNATURE_MISMATCH;
                }
                if (currentTime > deadLine) {
                    return CODE_NO_AUTH;
                }
            } else {
                return errorCode;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return CODE_PARSE_ERROR;
        }
        return CODE_SUCCESS;
    }

    private void saveOpenAuthInfo(String result, SharedPreferences prefs) {
        Log.d("Test---HTTP--saveAuthInfo--OPNE", new StringBuilder().append(result).toString());
        prefs.edit().putString(this.openAuthInfoPrefKey, result).commit();
    }

    /**
     * Uses the same body and URL as requestAuthOnline, but caches under AUTHINFOOPEN and maps
     * every non-200 status to CODE_REQUEST_FAILED.
     */
    private int requestOpenAuthOnline(Context context, String pkg, String key,
                                      String signature, SharedPreferences prefs) {
        HttpsURLConnection conn = null;
        try {
            // 2.2 check network auth, and MUST verify response
            String postData = new StringBuffer().append(appIdLabel)
                    .append(pkg).append(deviceIdLabel)
                    .append(getDeviceId2(context)).append(appKeyLabel)
                    .append(key).toString();
            String requestUrl = new StringBuffer().append(licenceUrl(usageReportUrl))
                    .append(appKeyParam).append(key).append(appIdParam)
                    .append(pkg).toString();
            InitReport.log = new StringBuilder().append(InitReport.log).append(postData)
                    .append("\n").append(requestUrl).toString();
            URL url = new URL(requestUrl);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(postData.getBytes());
            int code = conn.getResponseCode();
            InitReport.log = new StringBuilder().append(InitReport.log)
                    .append("\n").append(code).append("\n").toString();
            if (code == HttpURLConnection.HTTP_OK) {
                String res = readStream(conn.getInputStream());
                InitReport.log = new StringBuilder().append(InitReport.log).append(res)
                        .append("\n").toString();
                saveOpenAuthInfo(res, prefs);
                return parseOpenAuthResponse(res, signature);
            } else {
                return 203;
            }
        } catch (UnknownHostException e) {
            InitReport.log = new StringBuilder().append(InitReport.log)
                    .append(e.getMessage()).append("\n").toString();
            return CODE_CONNECTION_FAILED;
        } catch (Exception ex) {
            InitReport.log = new StringBuilder().append(InitReport.log)
                    .append(ex.getMessage()).append("\n").toString();
            ex.printStackTrace();
            return CODE_CONNECTION_FAILED;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The thread's result is dropped; only the cached response and the secret change.
     */
    private void runOpenAuthInBackground(final Context context, final String pkg, final String key,
                                         final String signature, final SharedPreferences prefs) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                requestOpenAuthOnline(context, pkg, key, signature, prefs);
            }
        }).start();
    }

    /**
     * Reads 5 hex digits ending one char before the last hyphen, or chars 20 to 24 when there is
     * no hyphen or it sits at index 0, then adds 20000000. Example: "29A09" is 170505, giving
     * "20170505". Values below 20150000 return null, and non-hex text returns "error".
     */
    public static String parseKeyDate(String licenseKey) {
        int lineNum = licenseKey.lastIndexOf('-');
        int subIndex = lineNum > 0 ? lineNum - 6 : 20;
        int subEnd = lineNum > 0 ? lineNum - 1 : 25;
        try {
            String sub = licenseKey.substring(subIndex, subEnd);
            int value = Integer.parseInt(sub, 16) + 20000000;
            if (value < 20150000) {
                return null;
            }
            return new StringBuilder().append(value).toString();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return "error";
        }
    }

    /**
     * Rotates letters after the last hyphen by 13 and leaves other chars as they are. Example:
     * "Xyz" gives "Klm". A key ending in a hyphen yields "", and a hyphen at index 0 or none
     * yields null.
     */
    public static String rot13Suffix(String licenseKey) {
        int lineNum = licenseKey.lastIndexOf('-');
        if (lineNum > 0) {
            try {
                String suffix = licenseKey.substring(lineNum + 1);
                char[] rotChars = new char[suffix.length()];
                for (int i = 0; i < rotChars.length; i++) {
                    rotChars[i] = rot13Char(suffix.charAt(i));
                }
                return new String(rotChars);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Takes the single char just before the last hyphen, or the last char when the hyphen is
     * absent or at index 0. Example: "...2-ABC" gives 2; a non-digit gives -1.
     */
    public static int parseReportType(String licenseKey) {
        try {
            int lineNum = licenseKey.lastIndexOf('-');
            if (lineNum > 0) {
                String sub = licenseKey.substring(lineNum - 1, lineNum);
                return Integer.parseInt(sub);
            } else {
                String sub = licenseKey.substring(licenseKey.length() - 1, licenseKey.length());
                return Integer.parseInt(sub);
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    static char rot13Char(char c) {
        if (c >= 'a' && c <= 'z') {
            // Char arithmetic can pass 'z', so 26 is subtracted to wrap: 'x' (120) + 13 = 133,
            // which becomes 107, or 'k'. Applying the function twice restores the input.
            c += 13;
            if (c > 'z') {
                c -= 26;
            }
        } else if (c >= 'A' && c <= 'Z') {
            c += 13;
            if (c > 'Z') {
                c -= 26;
            }
        }
        return c;
    }

    public static void main(String[] args) {
        // The char before the last hyphen is '0', so this prints 0.
        System.out.println(parseReportType("YOUR_LICENSE_KEY_0-SUFFIX"));
    }

    public static boolean hasSoftwareNavigation(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // True unless the device has both a permanent menu key and a hardware back key.
        return !hasMenuKey || !hasBackKey;
    }

    /**
     * Expects epoch milliseconds as decimal text, formatted in the default time zone; non-numeric
     * input throws NumberFormatException from the Long constructor.
     */
    public static String formatTimestamp(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long timeLong = new Long(time);
        String d = simpleDateFormat.format(new Date(timeLong));
        return d;
    }
}
