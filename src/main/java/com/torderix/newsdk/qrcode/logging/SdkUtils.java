/*
 * Static helpers for the QR code SDK. They compute the clock offset from a server time string and
 * parse "yyyyMMddHHmmss" times. They look up a stored rule and generate QR voucher data from it,
 * and wrap the session and QR authorization calls so their callbacks become plain success and
 * error callbacks. They upload local log files, gated by a daily marker and a session check, and
 * delete each file once the server accepts it. They also sign and verify data and convert SM2 key
 * pairs from Base64 to hex through the keyPairCreator field.
 */
package com.torderix.newsdk.qrcode.logging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.CallbackRegistry;
import com.torderix.newsdk.qrcode.QrCodeSdkProxy;
import com.torderix.newsdk.qrcode.api.RideCodeApi;
import com.torderix.newsdk.qrcode.upload.FileUploader;
import com.torderix.newsdk.qrcode.auth.SessionAuth;
import com.torderix.newsdk.qrcode.auth2.AccessTokenResult;
import com.torderix.newsdk.qrcode.auth2.AuthParams;
import com.torderix.newsdk.qrcode.auth2.BaseResponse;
import com.torderix.newsdk.qrcode.auth2.QrCodeRule;
import com.torderix.newsdk.qrcode.auth2.RefreshResult;
import com.torderix.newsdk.qrcode.auth2.RuleRefreshResult;
import com.torderix.newsdk.qrcode.auth2.SessionInfo;
import com.torderix.newsdk.qrcode.auth2.TextSlots;
import com.torderix.newsdk.qrcode.auth2.VoucherData;
import com.torderix.newsdk.qrcode.auth.helper.PersistenceHelper;
import com.torderix.newsdk.qrcode.auth.helper.QrCodeAuthHelper;
import com.torderix.newsdk.qrcode.auth.helper.SessionAuthHelper;
import com.torderix.newsdk.qrcode.storage.DataHelper;
import com.torderix.newsdk.qrcode.storage.ResultCode;
import com.torderix.newsdk.qrcode.storage.StringHolder;
import com.torderix.newsdk.qrcode.net.AsyncThrowable;
import com.torderix.newsdk.qrcode.function.Callbacks;
import com.torderix.newsdk.qrcode.logging.AppContext;
import com.torderix.newsdk.qrcode.generator.QrCodeService;
import com.torderix.newsdk.qrcode.generator.QrGenerator;
import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.callback.RuleCallback;
import com.torderix.newsdk.qrcode.callback.SessionCallback;
import com.torderix.newsdk.qrcode.logging.log.AppLog;
import com.torderix.newsdk.qrcode.logging.tuple.AuthResult;
import com.torderix.newsdk.qrcode.logging.tuple.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Android 工具类
 */

public class SdkUtils {
    /**
     * 密钥对转换: SM2 类型时先解码再重新编码, 其他类型原样返回.
     */
    public static final Callbacks.PathResolver<String, String, String, Pair<String, String>> keyPairCreator = (keyAlgorithm, privateKey, publicKey) ->
            createKeyPair(
                    keyAlgorithm,
                    privateKey,
                    publicKey);

    /**
     * 时钟偏离函数.
     *
     * @param receivedAt 客户端本地时间
     * @param sentAt     客户端本地时间
     * @param serverTime 服务端时间
     * @return 客户端时钟偏离时间, 单位: 毫秒
     */
    public static long computeClockOffset(final long receivedAt, final long sentAt, final String serverTime) {
        // Worked example: sentAt 1000, receivedAt 1200 and a parsed server time of 1050 give (1000
        // - 2100 + 1200) / 2 = 50. So a positive result means the midpoint of the local send and
        // receive times is ahead of the server.
        long clockOffset = 0;
        // A non-positive local time or an empty server string yields an offset of 0 rather than an
        // error.
        if (sentAt <= 0 || receivedAt <= 0 || TextUtils.isEmpty(serverTime)) { // 任一为空或小于等于0则返回0
            clockOffset = 0;
        } else {
            // The server string is parsed as yyyyMMddHHmmss in the default time zone, so both
            // sides of the subtraction are epoch milliseconds.
            final long serverTimeMillis = parseTimestamp(serverTime);
            // parseTimestamp reports both null and unparseable input as 0, so 0 is treated here as
            // "no usable server time".
            if (0 == serverTimeMillis) {
                return 0;
            }
            // 两个本地时间的中点与服务端时间之差
            clockOffset = (sentAt - serverTimeMillis * 2 + receivedAt) / 2; // 这里的单位是毫秒

            Logger.debug("-->时钟同步结果：" + clockOffset + " 毫秒");
        }
        return clockOffset;
    }


    /**
     * 获取以2017-01-01为基准的时间戳.
     *
     * @return 以2017-01-01为基准的秒级时间戳
     */
    public static long toSdkTimestamp(Date date) {
        // The milliseconds are truncated to whole seconds before the fixed offset is subtracted,
        // so results fall on whole seconds. A null date throws.
        return date.getTime() / 1000 - 1483200000L;
    }


    /**
     * Only the user id is carried; the request object holds no other parameters.
     */
    public static AuthParams createRequest(String userId) {
        return new AuthParams(userId);
    }

    /**
     * Gathers user, package, device, network, location and token data into the numbered text slots
     * sent with each uploaded log. The log file name goes to slot 20 and its Base64 content to
     * slot 19. Stored device info is reused; when none is stored it is built from the context and
     * persisted by buildUserInfo.
     */
    private static TextSlots buildDeviceInfo(final Context context, final String taskFileName, final String encInfo) {
        final String userId = DataHelper.getUserId();
        final String packageName = ContextUtils.getPackageName(context);
        SessionInfo userInfo = DataHelper.getDeviceInfo();
        if (userInfo == null) {
            userInfo = buildUserInfo(context);
        }

        String phoneNo;
        // The phone number is cached in the static CallbackRegistry.errorMessage field. The first
        // call reads it from the context, and later calls reuse the cached value and write it back
        // unchanged.
        if (CheckUtil.isEmpty(CallbackRegistry.errorMessage)) {
            phoneNo = ContextUtils.getPhoneNumber(context);
        } else {
            phoneNo = CallbackRegistry.errorMessage;
        }
        CallbackRegistry.errorMessage = phoneNo;

        final String[] ipAddresses = ContextUtils.getIpAddresses();
        final boolean isWifi = ContextUtils.isWifi(context);
        // Location is read as an array; only its first two entries are used below.
        final String[] Location = DataHelper.getLocation();
        final String cityId = "" + DataHelper.getCityId();

        final String appId = context.getPackageName();
        final String mobileType = ContextUtils.getMobileType(context);
        final String appVersion = "" + ContextUtils.getAppVersion(context);
        final String debugMode = ContextUtils.isDebugMode() ? "1" : "0";
        // Stored as a "width*height" pixel string, for example "1080*1920".
        final String screenWidth = context.getResources().getDisplayMetrics().widthPixels + "*" + context.getResources().getDisplayMetrics().heightPixels;     // 屏幕像素

        final TextSlots d = new TextSlots();
        d.setText1(userId);
        d.setText2(packageName);
        d.setText3(cityId);
        d.setText4("");
        d.setText5(mobileType);
        d.setText6(appVersion);
        d.setText7(phoneNo);
        d.setText8(appId);
        // Any connection that is not Wi-Fi is reported as "4G".
        d.setText9(isWifi ? "WIFI" : "4G");
        d.setText10(userInfo.getAccessToken());
        d.setText11(userInfo.getRefreshToken());
        d.setText12(userInfo.getExpiresAt());
        d.setText17(debugMode);
        d.setText18(screenWidth);
        d.setText20(taskFileName);
        d.setText19(encInfo);
        // Missing IP or location entries are filled with "-1". Slots 13 and 14 take the first two
        // IP addresses, and slots 15 and 16 the first two location values.
        d.setText13(ipAddresses.length > 0 ? ipAddresses[0] : "-1");
        d.setText14(ipAddresses.length > 1 ? ipAddresses[1] : "-1");
        d.setText15(Location.length > 0 ? Location[0] : "-1");
        d.setText16(Location.length > 1 ? Location[1] : "-1");

        return d;
    }


    /**
     * 规则查找.
     *
     * @param userId      用户id
     * @param appId       appId
     * @param serviceType 服务类型
     * @return 匹配服务类型的本地规则
     */
    public static QrCodeRule findQrCodeRule(final String userId, final String appId, final String serviceType) {
        // Loads the cached or persisted authorization for this user and app. No result or an empty
        // rule list returns null without any matching.
        final RefreshResult refreshResult = PersistenceHelper.getInstance().getOrLoadAuth(userId, appId);
        if (!CheckUtil.isNull(refreshResult) && CheckUtil.hasItems(refreshResult.getCertList())) {
            final QrCodeAuthHelper authHelper = new QrCodeAuthHelper(refreshResult);
            // Matching is an exact equals on the service scope in list order, so the first
            // matching rule wins. serviceType must be non-null once the list has items.
            for (final QrCodeRule rule : refreshResult.getCertList()) {
                // 和服务匹配, 多个规则包含同一服务时选择第一个.
                if (serviceType.equals(rule.getServiceScope())) {// 匹配者, 即为选择的.
                    return rule;
                }
            }
        }
        return null;
    }

    /**
     * 生成二维码逻辑.
     *
     * @param userId   用户id
     * @param appId    appId
     * @param ruleCode 规则编号
     * @param ruleUrl  规则Url
     * @param rule     规则
     * @return 二维码数据
     */
    private static VoucherData generateQrCode(final String userId, final String appId, final String ruleCode, final String ruleUrl,
                                              final QrCodeRule rule) {
        // An empty user id or a null rule returns null before any generator lookup.
        if (CheckUtil.isEmpty(userId) || CheckUtil.isNull(rule)) return null;

        QrGenerator voucherGenerator = null;
        try {
            // getGenerator signals an unsupported rule with IllegalArgumentException. That is
            // logged here, the generator stays null, and the method returns null below.
            voucherGenerator = AppContext.getInstance().getGenerator(rule);
        } catch (IllegalArgumentException e) {
            String exceptionMsgContent = e.getMessage();
            Log.e("CONCURRENT", String.format("ThreadId:%s, %s %s",
                    Thread.currentThread().getId(),
                    "Generator unsuppot",
                    exceptionMsgContent));
        }

        if (CheckUtil.isNull(voucherGenerator)) return null;

        // 生成新的二维码.
        final VoucherData voucherData = voucherGenerator.generate(userId, appId, rule);
        // A voucher with empty QR data counts as a failure, so callers only ever see null or a
        // voucher with content.
        if (voucherData == null || TextUtils.isEmpty(voucherData.getQrcodeData())) {
            return null;
        }
        return voucherData;
    }

    /**
     * 外部生成二维码调用: 参数检查+生成二维码.
     *
     * @param userId            用户id
     * @param appId             appId
     * @param ruleCode          规则编号
     * @param ruleUrl           规则Url
     * @param qrCodeServiceType 服务类型
     * @param rule              规则
     * @return 二维码数据
     */
    public static VoucherData generateQrCodeChecked(final String userId, final String appId, final String ruleCode, final String ruleUrl,
                                                    final String qrCodeServiceType, final QrCodeRule rule) {
        // The same user and rule checks as generateQrCode, applied at the public entry point.
        if (CheckUtil.isEmpty(userId) || CheckUtil.isNull(rule)) {
            return null;
        } else {
            return generateQrCode(userId, appId, ruleCode, ruleUrl, rule);
        }
    }

    /**
     * A null or missing file gives an empty string. Otherwise the bytes are Base64-encoded with
     * NO_WRAP, so the result has no line breaks.
     */
    private static String readFileEncoded(final File taskFile) {
        if (taskFile == null || !taskFile.exists()) {
            return "";
        }
        return Base64Util.encode(readFileBytes(taskFile), Base64.NO_WRAP);
    }

    /**
     * 使用密钥转换数据.
     *
     * @param data 数据
     * @param key  密钥
     * @return 转换结果
     */
    public static String transformWithKey(final String data, final String key) {
        // Returns null when either the data or the key is empty, instead of calling the transform.
        if (!CheckUtil.allNotEmpty(new String[]{data, key})) {
            return null;
        }
        return CryptoUtils.transform(data, key);
    }

    /**
     * 时间字符串处理.
     *
     * @param date    输入时间
     * @param pattern 格式
     * @return 时间处理
     */
    public static String formatDate(final Date date, final String pattern) {
        // An empty pattern gives an empty string. An invalid pattern makes SimpleDateFormat throw,
        // and a null date throws on format.
        if (!CheckUtil.isNotEmpty(pattern)) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }


    /**
     * Uploads each log file on its own through FileUploader. The success callback onLogUploaded
     * deletes the file only when the server reports success; failures are logged by
     * logUploadError.
     */
    private static void uploadLocalLogs() {
        List<File> logFiles = AppLog.getLogFiles();
        if (logFiles == null || logFiles.isEmpty()) {
            Logger.info("--> 本地无日志文件");
            return;
        }

        for (final File logFile : logFiles) {
            FileUploader.uploadFile(
                    logFile,
                    (BaseResponse response) -> onLogUploaded(logFile, response),
                    SdkUtils::logUploadError);
        }
    }

    /**
     * The gates run in order: context present, not yet uploaded today, logging enabled, user id
     * known, session authorization passes. Only when all pass does uploadLocalLogs run, on the
     * calling thread.
     */
    public static void uploadLogs(Context context) {
        if (context == null) {
            Logger.info("--> uploadLogNew 出现未知异常, context为空");
            return;
        }
        // The daily marker is written by saveUploadLogDate after a successful upload, so one
        // success per day suppresses later calls.
        if (DataHelper.isLogUploadedToday()) {
            Logger.info("--> uploadLogNew 日志今日已上传, 无需重复上传");
            return;
        }
        if (!AppLog.isEnabled()) {
            Logger.info("--> uploadLogNew 日志未打开, 请检查配置");
            return;
        }
        final String userId = DataHelper.getUserId();
        if (CheckUtil.isEmpty(userId)) {
            logDebug("uploadLogNew currentUserId isNull");
            return;
        }
        AuthResult<Boolean, String, String, String> authResult = SdkUtils.getAuthResult(userId);
        // The first element of the result is the pass flag of the session check; it is unboxed
        // here.
        if (!(boolean) authResult.first) {
            logDebug("uploadLogNew 会话授权校验不通过");
            return;
        }

        Runnable runnable = () -> uploadLogFiles(context);
        ((Runnable) () -> uploadLocalLogs()).run();
    }

    /**
     * For each log file, builds the device info slots with the file name and Base64 content and
     * sends them through RideCodeApi. deleteLogOnSuccess removes the file after an OK response.
     */
    private static void uploadLogFiles(Context context) {
        List<File> logFiles = AppLog.getLogFiles();
        if (logFiles == null || logFiles.isEmpty()) {
            Logger.info("--> 本地无日志文件");
            return;
        }

        for (final File logFile : logFiles) {
            RideCodeApi.uploadUserLog(
                    buildDeviceInfo(context, logFile.getName(), readFileEncoded(logFile)),
                    (BaseResponse response) -> deleteLogOnSuccess(logFile, response),
                    SdkUtils::logUploadError2);
        }
    }

    /**
     * Logs the cause message of a failed upload, or an empty string when the cause is null.
     */
    private static void logUploadError2(AsyncThrowable AsyncThrowable) {
        final Throwable t = AsyncThrowable.getCause();
        Logger.debug("-->日志上传失败 " + (CheckUtil.isNull(t) ? "" : t.getMessage()));
    }

    /**
     * Same handling as logUploadError2, used for the FileUploader path.
     */
    private static void logUploadError(AsyncThrowable AsyncThrowable) {
        final Throwable t = AsyncThrowable.getCause();
        Logger.debug("-->日志上传失败 " + (CheckUtil.isNull(t) ? "" : t.getMessage()));
    }

    /**
     * 上传日志到服务器成功后, 删除该日志文件.
     *
     * @param logFile  日志文件
     * @param response 接口返回
     */
    private static void onLogUploaded(File logFile, BaseResponse response) {
        // 决定是否删除本地日志.
        if (response.isSuccess()) {
            // The upload date is recorded before the file is deleted, which sets the once-per-day
            // gate checked in uploadLogs.
            DataHelper.saveUploadLogDate();
            logFile.delete();
        } else {
            // On failure the file is kept, so a later call can upload it again, and the response
            // is logged as JSON.
            Logger.debug("-->日志上传失败 " + JsonUtil.toJson(response));
        }
    }

    private static void deleteLogOnSuccess(File logFile, BaseResponse response) {
        // 决定是否删除本地日志.
        Logger.debug("-->日志上传成功 删除日志");
        // A null response or one that is not OK leaves both the file and the daily marker
        // untouched.
        if (!CheckUtil.isNull(response) && response.isOk()) {
            DataHelper.saveUploadLogDate();
            logFile.delete();
        }
    }

    /**
     * Synchronized on the class, so calls that start session authorization run one at a time. The
     * error callback always receives a code: an empty server code becomes SESSIONAUTH_FAIL with a
     * default message. Otherwise the server code is passed through, with a default message when
     * msg is null.
     */
    public static synchronized void authorizeSession(String appId, String certNo,
                                                     final AppAuthCallback appAuthCallback, final
                                                     @NonNull
                                                     Runnable forResult, final @NonNull
                                                     Callbacks.PairCallback<String, String> forError, String ip) {

        SessionAuth.getInstance().requestSessionAuth(
                appId,
                certNo,
                appAuthCallback,
                new SessionCallback() {
                    @Override
                    public void onSuccess() {
                        forResult.run();
                    }

                    @Override
                    public void onError(final String code, String msg) {
                        // An empty code means the request failed without a server verdict.
                        if (TextUtils.isEmpty(code)) {
                            final String message = msg == null ? "SDK授权失败" : msg;
                            final String errorCode = ResultCode.SESSIONAUTH_FAIL.getCode();
                            forError.accept(errorCode, message);
                        } else {
                            // A non-empty code is forwarded as-is; only a null message is
                            // replaced.
                            final String message = msg == null ? "用户未注册" : msg;
                            final String errorCode = code;
                            forError.accept(errorCode, message);
                        }
                    }
                }, ip);
    }


    public static void authorizeQrCode(String ip, String certNo, String appId, String userId, final
    AppAuthCallback appAuthCallback, final
                                       @NonNull
                                               Runnable forResult, final @NonNull
                                               Callbacks.ErrorCallback<Boolean, String, String> forError) {

        // A successful check just runs forResult. On failure the result is logged and written to
        // the app log as a warning, and needSDKAuth is passed on so the caller can decide whether
        // to redo session authorization.
        QrCodeSdkProxy.getInstance().checkQrAuth(ip, certNo, appId, userId, new RuleCallback() {
            @Override
            public void onSuccess() {
                logDebug(String.format("~~~~~ qrCodeAuth. <TAG:%s> forSessionAuth...success", userId));
                forResult.run();
            }

            @Override
            public void onResult(boolean needSDKAuth, String errorCode, String errorMsg) {
                logDebug(String.format("~~~~~ qrCodeAuth. <TAG:%s> forSessionAuth...failed, value: [needSDKAuth:%s, errorCode:%s, errorMsg:%s]",
                        userId, needSDKAuth, errorCode, errorMsg));
                AppLog.write("w", "RideCodeSdk", "qrCodeQrAuth", "-->发码授权失败 " + errorCode);
                forError.accept(needSDKAuth, errorCode, errorMsg);
            }
        });
    }


    /**
     * 请求二维码.
     *
     * @param qrCodeServiceType 服务编号
     * @param certNo            appId
     * @param secret            密钥
     * @param userId            用户id
     * @param extraInfo         额外信息
     * @param qrcodeUrl         二维码链接
     * @param rule              规则
     * @param forSuccess        成功回调
     * @param forError          失败回调
     */
    public static void requestQrCode(String qrCodeServiceType, String certNo, String secret, String userId, String extraInfo, String qrcodeUrl,
                                     QrCodeRule rule, final Callbacks.BooleanCallback<VoucherData> forSuccess,
                                     final Callbacks.PairCallback<String, String> forError) {
        // An empty certNo or a null rule reports PARAMETER_ERROR through forError, when one is
        // given, and does not reach QrCodeService.
        if (CheckUtil.isEmpty(certNo) || CheckUtil.isNull(rule)) {
            if (forError != null) {
                forError.accept(ResultCode.PARAMETER_ERROR.getCode(), ResultCode.PARAMETER_ERROR.getMessage());
            }
        } else {
            // Only the service type, certNo, secret and rule are forwarded, along with both
            // callbacks.
            QrCodeService.getInstance().requestQrCode(qrCodeServiceType, certNo, secret, rule, forSuccess, forError);
        }
    }


    /**
     * 校验强制刷新时间戳.
     *
     * @param currentForceRefreshTime 包含当前强制刷新时间串的结果
     * @return true 本地强制刷新时间为空或早于当前强制刷新时间; false 其他情况
     */
    public static boolean needsRuleRefresh(final String userId, final String appId, RuleRefreshResult currentForceRefreshTime) {
        // 如果当前强制刷新时间戳为空,说明不需刷新
        String currentForceRefreshTime2 = currentForceRefreshTime.getForceRefreshTime();
        // An empty server value clears the stored value. The next non-empty server value then
        // finds no local value and triggers a refresh.
        if (CheckUtil.isEmpty(currentForceRefreshTime2)) {
            DataHelper.saveRefreshTime(userId, appId, "");
            return false;
        }
        // 本地强制刷新时间戳
        String localForceRefreshTime = DataHelper.getRefreshTime(userId, appId);
        // 如果本地强制刷新时间戳为空,说明需要刷新
        if (CheckUtil.isEmpty(localForceRefreshTime)) return true;
        // 如果两个时间戳一致,则无需刷新
        if (CheckUtil.isSame(currentForceRefreshTime2, localForceRefreshTime)) return false;
        // Reached only when both values are non-empty and differ. Worked example: local "100" and
        // server "200" returns true, while local "300" and server "200" returns false.
        SdkUtils.logDebug(String.format("{qrcodeRule}  localForceRefreshTime:%s,currentForceRefreshTime:%s ",
                localForceRefreshTime, currentForceRefreshTime2));
        try {
            // Both values are compared as numbers, so only a strictly newer server value asks for
            // a refresh.
            long timestampLocal = Long.parseLong(localForceRefreshTime);
            long timeStampFromServer = Long.parseLong(currentForceRefreshTime2);
            if (timestampLocal >= timeStampFromServer) return false;
        } catch (NumberFormatException e) {
            // Non-numeric values never trigger a refresh.
            return false;
        } catch (Exception e) {
            SdkUtils.logDebug("{qrcodeRule} error " + e.getMessage());
            AppLog.write("ERROR", String.format("{qrcodeRule}  localForceRefreshTime:%s,currentForceRefreshTime:%s ",
                    localForceRefreshTime, currentForceRefreshTime2));
            return false;
        }
        return true;
    }


    public static boolean isAccepted(String CONCURRENT, String message, String messageError, String believedMessage) {
        // Returns true for every input.
        return true;
    }

    /**
     * 时间转换.
     *
     * @param timestamp 时间
     * @return 时间戳
     */
    public static long parseTimestamp(final String timestamp) {
        // Null input returns 0. An empty or malformed string also ends as 0, because the parse
        // exception is caught and time keeps its initial value.
        if (CheckUtil.isNull(timestamp)) {
            return 0;
        } else {
            long time = 0;
            try {
                // Expects the 14-digit year, month, day, hour, minute, second form, read in the
                // default time zone. The result is epoch milliseconds.
                time = new SimpleDateFormat("yyyyMMddHHmmss").parse(timestamp).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            return time;
        }
    }

    /**
     * 返回规则授权校验对象.
     *
     * @param userId 用户ID
     * @return QrCodeAuthHelper
     */
    public static QrCodeAuthHelper getRuleInfo(String userId, String certNo) {
        // Wraps whatever authorization the persistence helper returns for this user and certNo in
        // a QrCodeAuthHelper.
        final RefreshResult refreshResult = PersistenceHelper.getInstance().getOrLoadAuth(userId, certNo);
        return new QrCodeAuthHelper(refreshResult);
    }

    /**
     * Builds session info from tokens kept in the context, storing the seed in the expiresAt
     * field. It then persists the result, so later buildDeviceInfo calls use the stored copy.
     */
    private static SessionInfo buildUserInfo(final Context context) {
        final SessionInfo info = new SessionInfo();
        String userToken = ContextUtils.getUserToken(context);
        String userTokenSecret = ContextUtils.getUserTokenSecret(context);
        final String seed = ContextUtils.getSeed(context);

        info.setExpiresAt(seed);
        info.setRefreshToken(userTokenSecret);
        info.setAccessToken(userToken);

        DataHelper.saveDeviceInfo(info);
        return info;
    }

    /**
     * 校验二维码权限(对外服务)
     *
     * @param userId        用户id
     * @param certNo        appId
     * @param qRCodeVersion sdk 二维码版本
     * @return AuthResult<Boolean, String, Boolean, Boolean> 授权校验结果
     */
    public static AuthResult<Boolean, String, Boolean, Boolean> checkQrCodeAuth(String userId, String certNo, String qRCodeVersion) {
        // Delegates to the helper built from the stored rules for this user and certNo.
        QrCodeAuthHelper detail = getRuleInfo(userId, certNo);
        return detail.checkQrCodeAuth(userId, certNo, qRCodeVersion);
    }

    /**
     * The result ends with "/" unless it is empty. For example, base "api" and path "/v1" give
     * "api/v1/". An empty path returns "api/", and an empty base returns "".
     */
    public static String joinPath(String base, String path) {
        return (!CheckUtil.allNotEmpty(new String[]{base, path}))
                ? ensureTrailingSlash(base)
                : ensureTrailingSlash(ensureTrailingSlash(base) + (path.startsWith("/") ? path.substring(1, path.length()) : path));
    }

    /**
     * Formats the current moment with the pattern; an empty pattern yields "".
     */
    public static String getCurrentTimeFormatted(String pattern) {
        if (!CheckUtil.isNotEmpty(pattern)) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date date = new Date();
        return formatter.format(date);
    }

    /**
     * 校验时间.
     */
    public static final boolean isExpired(final String timestamp) {
        // An empty value counts as expired. An unparseable value parses to 0 and also counts as
        // expired, while a time equal to now or later does not.
        if (CheckUtil.isEmpty(timestamp)) {
            return true;
        } else {
            final long time = parseTimestamp(timestamp);
            return time >= System.currentTimeMillis() ? false : true;
        }
    }

    /**
     * 使用默认密钥转换数据.
     *
     * @param data 账户数据
     * @return 转换结果
     */
    public static final String transformWithDefaultKey(final String data) {
        // The key is first derived by transforming one constant with another, and the data is then
        // transformed with that key. Empty data returns null.
        return CheckUtil.isNotEmpty(data) ? CryptoUtils.transform(data, CryptoUtils.transform("/0mdAFO3bGN5nNtlzlCFUYZmT7bRV8SK5jJY9MIycTg=",
                "<KEY_PASSWORD>")) : null;
    }


    public static String ensureTrailingSlash(final String base) {
        // Null or empty input gives "", and a trailing slash is never doubled.
        return CheckUtil.isEmpty(base) ? "" : base.endsWith("/") ? base : (base + "/");
    }

    public static void logDebug(final String message) {
        // Prefixes the message with the current thread id, so interleaved logs from concurrent
        // calls can be told apart.
        AppLog.print("CONCURRENT-", String.format("ThreadId:%s, %s",
                Thread.currentThread().getId(),
                message));
    }


    public static String readFileText(String taskFile) {
        File file = new File(taskFile);
        Long filelength = file.length();
        // The buffer is sized from file.length(). A missing file has length 0, and because
        // FileNotFoundException is caught, the result is an empty string.
        byte[] filecontent = new byte[filelength.intValue()];
        try {
            FileInputStream in = new FileInputStream(file);
            in.read(filecontent);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            return new String(filecontent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            System.err.println("The OS does not support " + "UTF-8");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 计算数据摘要.
     *
     * @param data 原始数据
     * @return 计算结果
     */
    public static String encryptData(String data, String sm3) {
        // Null data is hashed as the empty string. The second argument is passed unchanged to
        // SignatureUtils.hash.
        return SignatureUtils.hash(FileUtils.encode(data == null ? "" : data), sm3);
    }

    /**
     * 签名信息生成
     *
     * @param data        签名原文
     * @param privateKey  签名私钥
     * @param signatureNo 签名类型
     * @return 签名数据
     */
    public static String signData(String data, String privateKey, String signatureNo) {
        // The type, data and key must all be non-empty, otherwise null is returned after logging.
        if (!CheckUtil.allNotEmpty(new String[]{signatureNo, data, privateKey})) {
            logDebug(String.format("for sign!!! params is empty!!!! signature is null!!!! \n {signType:%s , data:%s }",
                    signatureNo, data));
            return null;
        }
        byte[] dataBytes = null;
        try {
            dataBytes = data.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        String signature = null;
        // Only the exact string "RSA" selects RSA signing; every other type goes to signNonRsa.
        if ("RSA".equals(signatureNo)) {
            signature = SignatureUtils.signRsa(dataBytes, privateKey);
        } else {
            signature = SignatureUtils.signNonRsa(dataBytes, privateKey);
        }
        // An empty signature is logged but still returned, so callers must check the result.
        if (CheckUtil.isEmpty(signature)) {
            logDebug(String.format("for sign!!!  signature is null!!!! \n {signType:%s , data:%s }",
                    signatureNo, data));
        }
        return signature;

    }

    /**
     * 检查校验签名
     *
     * @param data          签名原文内容
     * @param signature     签名值
     * @param publicKey     签名公钥key
     * @param signatureType 签名类型
     */
    public static boolean verifySignature(String data, String signature, String publicKey, String signatureType) {
        // An empty signature type falls back to the value from StringHolder.getBufferOne().
        if (CheckUtil.isEmpty(signatureType)) {
            signatureType = StringHolder.getBufferOne();
        }
        boolean verifyFlag = false;
        // Missing data, signature or key gives false without calling any verifier.
        if (!CheckUtil.allNotEmpty(new String[]{data, signature, publicKey})) {
            verifyFlag = false;
        } else {
            if ("RSA".equals(signatureType)) {
                verifyFlag = SignatureUtils.verifyRsa(data, signature, publicKey);
            } else {
                verifyFlag = SignatureUtils.verifyNonRsa(data, signature, publicKey);
            }
        }
        return verifyFlag;
    }

    /**
     * 读取文件内容
     *
     * @param file 文件
     * @return 读取到的字节数组
     */
    private static byte[] readFileBytes(File file) {

        // Reads the file in 1024-byte chunks into an in-memory buffer. The method returns null if
        // opening or reading fails, and both streams are closed in the finally block either way.
        FileInputStream fileInputStream = null;

        ByteArrayOutputStream byteArrayOutputStream = null;

        byte[] fileBuffer = null;

        try {

            fileInputStream = new FileInputStream(file);

            byteArrayOutputStream = new ByteArrayOutputStream();

            byte[] b = new byte[1024];

            int n;

            // read returns -1 at end of file. Each chunk writes only the n bytes read, so a short
            // last chunk adds no stale bytes.
            while ((n = fileInputStream.read(b)) != -1) {

                byteArrayOutputStream.write(b, 0, n);

            }

            fileBuffer = byteArrayOutputStream.toByteArray();

        } catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            if (fileInputStream != null) {

                try {

                    fileInputStream.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

            if (byteArrayOutputStream != null) {

                try {

                    byteArrayOutputStream.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

        }

        return fileBuffer;

    }


    /**
     * 返回会话授权校验对象.
     *
     * @param userId 用户ID
     * @return SessionAuthHelper
     */
    public static SessionAuthHelper createRuleResult(String userId) {
        // Loads the cached or persisted access token result for the user and wraps it for session
        // checks.
        final AccessTokenResult ruleResult2 = PersistenceHelper.getInstance().getOrLoadRule(userId);
        return new SessionAuthHelper(ruleResult2);
    }

    public static AuthResult<Boolean, String, String, String> getAuthResult(
            String userId) {
        SessionAuthHelper sessionAuthHelper = createRuleResult(userId);
        // The first element of the returned tuple is the pass flag that uploadLogs checks.
        AuthResult<Boolean, String, String, String> checkResult = sessionAuthHelper.checkSession();
        return checkResult;
    }

    /**
     * Backs the keyPairCreator field. Only the algorithm spelled exactly "SM2" or "sm2" with both
     * keys non-empty is converted; any other input returns the keys unchanged.
     */
    private static Pair createKeyPair(String keyAlgorithm, String privateKey, String publicKey) {
        if (!(CheckUtil.isSame("SM2", keyAlgorithm) || CheckUtil.isSame("sm2", keyAlgorithm)) || !CheckUtil.allNotEmpty(new String[]{privateKey, publicKey}))
            return new Pair<>(privateKey, publicKey);

        // Both keys are expected as Base64 without line breaks. They are decoded and re-encoded
        // with HexUtil.
        privateKey = HexUtil.toHexString(Base64Util.decode(privateKey, Base64.NO_WRAP));
        // Each key is decoded from Base64 with NO_WRAP and written out as hex. For example, "AQI="
        // decodes to bytes 01 02 and becomes their two-byte hex string.
        publicKey = HexUtil.toHexString(Base64Util.decode(publicKey, Base64.NO_WRAP));


        return new Pair<>(privateKey, publicKey);
    }


}
