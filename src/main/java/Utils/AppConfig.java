/*
 * Holds process-wide settings and session state as public static fields, so any class can read or
 * overwrite them; none of these fields is volatile or guarded here, and deviceLock is the only
 * shared lock object. The methods work on that state. getDefaultCard and setDefaultCard keep a
 * private cache of the reader's default application and disconnect the reader once their calls
 * succeed. generateTraceNo builds a six-character serial from the clock and a random number.
 * isNfcDefault and setNfcDefault keep the NFC choice in private shared preferences through
 * appContext, which must be set before either is called.
 */
package Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;

import com.symetor.bean.CardInfo;
import com.symetor.pboc.PBOCBSP;
import com.symetor.pboc.PBOCDEVICE;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * Every member is static, so one copy of each value is shared by the whole process for as long as
 * the class stays loaded.
 */
public class AppConfig {

	public static final String CODE_00 = "00";
	public static final String CODE_99 = "99";

	public static final String CODE_01 = "01";
	
	public static final String CODE_03 = "03";

	public static final String FLAG_0 = "0";

	public static final String FLAG_1 = "1";

	public static final String FLAG_2 = "2";
	
	public static final String STATE_ONE = "1";

	public static final String DIGIT_4 = "4";
	public static final String DIGIT_6 = "6";

	public static final boolean FEATURE_OFF = false;

	public static final boolean FEATURE_ON = true;

	public static final boolean DEFAULT_ON = true;
	
	public static final boolean DEFAULT_OFF = false;
	
	/**
	 * Twelve zero digits. ZERO_AMOUNT_ALT holds the same value, as do the pairs CODE_05 and
	 * CODE_05_ALT and CODE_02 and CODE_02_ALT, so an equals check against either constant gives
	 * the same answer.
	 */
	public static final String ZERO_AMOUNT = "000000000000";

	public static final boolean CHECK_ENABLED = true;

	public static final String NETWORK_ERROR_MSG = "Network Error!";

	/**
	 * Not final, so this default can be replaced at run time, and every later reader sees the new
	 * value.
	 */
	public static String terminalId = "1201010000000003";

	public static boolean loggingEnabled = true;

	public static final int CODE_39321 = 39321;
	
	public static final int CODE_40 = 40;

	public static final int CODE_43 = 43;

	public static String txnCode1 = "801003";

	public static final int STATE_UNSET = -1;
	
	public static final int STATE_0 = 0;
	
	public static final int STATE_1 = 1;
	
	public static final int STATE_2 = 2;
	
	public static final int STATE_3 = 3;

	public static final String FI_CODE_41 = "FI0041";
	
	public static final String FI_CODE_42 = "FI0042";

	public static final int CODE_50 = 50;
	
	public static final int CODE_51 = 51;
	
	public static final int CODE_52 = 52;
	
	public static final int CODE_54 = 54;
	
	public static final int CODE_56 = 56;

	public static final int CODE_53 = 53;

	public static final int CODE_57 = 57;
	
	public static final int CODE_60 = 60;
	
	public static final int CODE_61 = 61;

	public static final int CODE_62 = 62;
	
	public static final int CODE_63 = 63;

	public static String txnCode2 = "801004";

	public static final String FI_CODE_43 = "FI0043";
	
	public static final int CODE_101 = 101;

	public static final int CODE_1005 = 1005;
	
	public static final int CODE_98 = 98;
	
	public static final int CODE_100 = 100;
	
	/**
	 * An int, unlike the String CODE_99, so it cannot be compared with the string code through
	 * equals.
	 */
	public static final int CODE_99_ALT = 99;
	
	public static final int MODE_1 = 1;

	public static final int MODE_2 = 2;
	
	public static final int MODE_3 = 3;

	public static final int LEVEL_1 = 1;

	public static final int LEVEL_2 = 2;

	public static final int LEVEL_3 = 3;

	public static final String APP_PACKAGE = "com.symetor.atms.mobilepay_forsd";

	public static final String APP_VERSION = "1.4.2";
	
	public static final String SDK_VERSION_CODE = "0130";

	public static final int CODE_88 = 88;

	public static final int CODE_89 = 89;
	
	public static final String CODE_02 = "02";
	
	public static final String CODE_04 = "04";
	
	public static final String CODE_05 = "05";
	
	public static final String CODE_06 = "06";

	public static final String CODE_07 = "07";

	public static final String CODE_09 = "09";
	
	public static final String CODE_05_ALT = "05";

	public static String txnCode3 = "801005";

	public static final String CHOICE_1 = "1";
	
	public static final String CHOICE_2 = "2";
	
	public static final String CHOICE_3 = "3";
	
	public static final String ZERO_AMOUNT_ALT = "000000000000";
	
	public static final String CODE_02_ALT = "02";

	public static boolean initialized = true;
	
	public static String txnCode4 = "801007";

	public static boolean isConnected = false;

	public static boolean isScanning = false;

	public static boolean isSwiping = false;

	public static final String EXTRA_TAG = "intentTag";

	public static final String EXTRA_CONTENT = "intentContent";

	public static String PREF_RECENT_CARD = "recentcard";

	public static String PREF_RECENT_DEVICE = "recentdevice";

	public static String internetPosUrl = "http://203.0.113.2:8001/app/InternetPosServlet";

	public static String icClientUrl = "http://203.0.113.2:8001/app/ICClientServlet";

	public static String MSG_FACE_PAY = "您的手机可使用刷脸取款、声纹取款、转账、线上支付等功能。";

	public static String MSG_NO_NFC = "您的手机不具备NFC功能，所以不支持刷手机消费。";

	public static String VERSION_TAG = "V5";

	public static final String SERVER_HOST_A = "203.0.113.35";

	public static final int SERVER_PORT_A = 12335;
	
	public static final String SERVER_HOST_B = "203.0.113.241";

	public static final int SERVER_PORT_B = 21009;
	
	public static String lastCardNo = "";
	
	public static String lastMessage = "";
	
	public static String SERVICE_CODE = "88#";
	
	public static String HOTLINE_NUMBER = "90000";

	/**
	 * A zero-length array, so it can be shared freely: it has no elements that could be changed.
	 */
	public static final byte[] EMPTY_BYTES = new byte[0];

	/**
	 * isNfcDefault and setNfcDefault call getSharedPreferences on this field, not on
	 * applicationContext, so while it is null both throw NullPointerException.
	 */
	public static Context appContext = null;

	public static Context applicationContext = null;

	public static boolean isReady = false;

	public static boolean logEnabled = false;

	public static boolean debugEnabled = false;

	/**
	 * Empty until getDefaultCard or setDefaultCard stores a value; the length check in
	 * getDefaultCard treats anything shorter than three characters as not cached.
	 */
	private static String defaultAppCache = "";

	public static boolean isRunning = false;

	public static boolean isOnline = false;

	public static boolean isEnabled = true;

	public static boolean nfcDefault = false;

	/**
	 * Built with argument 0 when the class is first loaded, before any method here runs.
	 */
	public static PBOCDEVICE pbocDevice = new PBOCDEVICE(0);

	public static PowerManager powerManager = null;

	public static PowerManager.WakeLock wakeLock = null;

	/** Guards every exchange with the SD-card secure element. */
	public static final Object deviceLock = new Object();

	/** ATR of the secure element, read once when its transport first opens. */
	public static String atr = "";

	/** POS number (serial) of the SD card, read with the ATR when snEnabled is set. */
	public static String posNo = "";

	public static boolean snEnabled = false;

	/** SEID of the secure element, cached after the first read. */
	public static String seId = "";

	/** Connection mode handed to the SD-card library. */
	public static int connectMode = 0;

	/** Reader port of the contact reader. */
	public static String devicePort = "";

	/** Client version sent with requests through the CCB mobile platform. */
	public static String ibsVersion = "";

	/** Whether TSM requests go through the CCB mobile platform rather than a direct POST. */
	public static boolean ccbMode = false;

	public static boolean isCcbMode() {
		return ccbMode;
	}

	public static String currentCardNo = "";

	public static CardInfo currentCardInfo = null;

	public static CardInfo previousCardInfo = null;

	public static String currentCardState = "0";

	public static String previousCardState = "0";
	
	public static String dealState = "0";

	public static String pendingToken = null;

	public static String pendingName = "";

	public static String pendingId = "";

	/**
	 * Boxed Booleans start as Boolean.FALSE through autoboxing; unboxing one in a condition throws
	 * NullPointerException if it is ever set to null.
	 */
	public static Boolean qrStarted = false;

	public static Boolean qrQueried = false;

	public static Boolean qrConfirmed = false;

	public static String PREF_QR_FLAG = "erweimaflag";

	public static boolean isQrMode = false;

	public static boolean qrFirstEntry = true;

	public static boolean qrTimedOut = false;
	
	public static Date startDate = new Date();
	
	/**
	 * Starts at -1, the same value as STATE_UNSET.
	 */
	public static int retryLimit = -1;
	
	/**
	 * Kept as text, so a caller must parse it into a number before using it as a duration in
	 * milliseconds.
	 */
	public static String timeoutMs = "5000";

	public static Boolean timeoutEnabled = true;
	
	public static boolean unlockPending = false;

	public static boolean unlockFailed = false;

	public static int errorIndex = -1;
	
	/**
	 * Read once from Build.VERSION.RELEASE when the class initializes.
	 */
	public static String osVersion = Build.VERSION.RELEASE;

	public static String defaultTerminalInfo = "0201000000000A62";

	public static boolean terminalReady = false;

	public static Boolean terminalBound = false;

	public static int maxRetry = 2;

	public static String pendingText = "";
	
	/**
	 * final fixes only the reference; entries can still be added, replaced and removed by any
	 * caller.
	 */
	public static final HashMap<String, String> cardCache = new HashMap<String,String>();

	public static String defaultPhoneNumber = "13800000000";

	public static int counter = 0;

	public static boolean phoneVerified = false;
	
	
	public final static HashMap<String, Boolean> cardFlags = new HashMap<String,Boolean>();

	public static Boolean scanfaceStarted = false;

	public static CardInfo scanfaceCardInfo = null;

	public static String scanfaceState = "0";

	/**
	 * 1800000 ms is 30 minutes (1800000 / 1000 / 60).
	 */
	public static long sessionTimeoutMillis = 1800000L;

	public static String PREF_SCANFACE_CARD = "scanfaceCard";

	public static boolean scanfaceFirstEntry = true;

	public static boolean scanfaceTimedOut = false;

	/**
	 * Set to the moment the class was loaded; it reflects a later time only after a caller assigns
	 * a new Date.
	 */
	public static Date scanfaceDate = new Date();

	public static String PREF_SCANFACE_FLAG = "scanfaceflag";

	public static String PREF_SCANFACE_ATM_FLAG = "scanfaceatmdriveflag";

	public static boolean scanfaceAtmDriven = false;

	public static String MSG_DRAGON_WITHDRAW = "龙支付取款";

	public static String SF_PREFIX = "SF";

	public static String pendingCode = null;

	public static Boolean scanfaceConfirmed = false;

	public static final HashMap<String, Boolean> cardStates = new HashMap<String,Boolean>();


	
	public static String VP_PREFIX = "VP";

	public static String voiceprintCode = "";

	public static String voiceprintCodeword = "";

	public static Boolean voiceprintStarted = false;

	public static CardInfo voiceprintCardInfo = null;

	public static CardInfo voiceprintSourceCardInfo = null;

	public static CardInfo voiceprintTargetCardInfo = null;

	public static String voiceprintState = "0";

	public static String voiceprintCodewordState = "0";
	
	public static String voiceprintScoreState = "0";

	public static String voiceprintDealState = "0";

	public static String PREF_VOICEPRINT_FLAG = "voiceprintflag";

	public static boolean voiceprintEnabled = false;

	public static String PREF_VOICEPRINT_CODEWORD = "voiceprintcodewordflag";

	public static String PREF_VOICEPRINT_SCORE = "voiceprintscoreflag";

	public static boolean voiceprintFirstEntry = true;

	public static boolean voiceprintTimedOut = false;

	public static Date voiceprintDate = new Date();

	public static String atmUnlockCardNo = "";

	public static String atmUnlockCode = "";

	public static String atmUnlockMessage = "";

	public static boolean atmUnlocked = false;

	public static String PREF_ATM_UNLOCK = "ATMUNLOCK";

	/** 读取默认应用，已缓存时直接返回缓存 */
	public static String getDefaultCard(PBOCBSP reader) {
		// A cached value of two characters or fewer, including the initial empty string, makes the
		// method query the reader again on the next call.
		if (defaultAppCache.length() > 2) {
			return defaultAppCache;
		}
		try {
			// Disconnect runs only when getDefaultApp returns without throwing. If it throws, the
			// exception is logged, the reader stays connected and the previous cache value is
			// returned.
			defaultAppCache = reader.getDefaultApp();
			reader.Disconnect();
		} catch (Exception e) {
			LogHelper.AppLog.log(e.toString());
		}
		return defaultAppCache;
	}

	/**
	 * Failures are logged, not rethrown, so the caller gets no signal. The cache changes only
	 * after SetDefaultCard succeeds, and it keeps the new value even if Disconnect then throws.
	 */
	public static void setDefaultCard(String defaultApp, PBOCBSP reader) {
		try {
			reader.SetDefaultCard(defaultApp);
			defaultAppCache = defaultApp;
			reader.Disconnect();
		} catch (Exception e) {
			LogHelper.AppLog.log(e.toString());
		}
	}

	/** 由当前时间(HHmmss)和三位随机数拼接，取末6位作为流水号 */
	public static String generateTraceNo() {
		Random rand = new Random();
		// Reduces the random int to at most three digits.
		int seq = Math.abs(rand.nextInt()) % 1000;
		String seqStr = seq + "";
		// Left-pads to three digits: 7 becomes "007" and 42 becomes "042".
		if (seqStr.length() == 1) {
			seqStr = "00" + seqStr;
		} else if (seqStr.length() == 2) {
			seqStr = "0" + seqStr;
		}
		// Uses the device's default time zone, so the digits follow local wall-clock time.
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		String dateTime = sdf.format(new java.util.Date());
		String traceNo = dateTime + seqStr;
		// Time plus padding gives nine characters, and the first three are dropped. For example,
		// 14:35:09 with seq 42 gives "143509042", so the result is "509042". The hour and the
		// first minute digit are lost.
		return traceNo.substring(traceNo.length() - 6);
	}

	public static boolean isNfcDefault() {
		SharedPreferences nfcPrefs = appContext.getSharedPreferences("defaultCard", Context.MODE_PRIVATE);
		// Also refreshes the static nfcDefault field, so later reads of the field match the stored
		// preference; a missing key yields false.
		nfcDefault = nfcPrefs.getBoolean("nfc", false);
		LogHelper.AppLog.log("NFC 默认选择方式为" + nfcDefault);
		return nfcDefault;
	}

	public static void setNfcDefault(boolean value) {
		SharedPreferences nfcPrefs = appContext.getSharedPreferences("defaultCard", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = nfcPrefs.edit();
		editor.putBoolean("nfc", value);
		// commit writes synchronously and returns whether the write succeeded. That result is not
		// checked, and the field is updated regardless.
		editor.commit();
		nfcDefault = value;
		LogHelper.AppLog.log("NFC 默认选择方式为" + nfcDefault);
	}

	/**
	 * Declared in the order init, query, confirm, so the ordinals are 0, 1 and 2.
	 */
	public static enum DealStep {
		deal_init, deal_query, deal_confirm;
	}
}
