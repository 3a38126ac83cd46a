/*
 * Produces a ride QR code for a user, city and service scope, or reports why it cannot.
 * getQrCodeChecked checks SDK readiness and parameters, stores the request values, and asks
 * AuthManager whether generation may proceed. When it may not, it routes to session authorization,
 * QR-code authorization or a rule sync, and each of these calls getQrCodeChecked again on success
 * so every check runs anew. When it may, the stored rule type chooses offline generation (locally
 * or through a key-based request) or an online request to RideCodeApi. A failed online request can
 * trigger one session re-authorization, marked by wrapping the caller's callback in
 * RetriedCallback.
 */
package com.torderix.newsdk.qrcode.auth;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.SdkDelegate;
import com.torderix.newsdk.qrcode.api.RideCodeApi;
import com.torderix.newsdk.qrcode.auth2.QrCodeRule;
import com.torderix.newsdk.qrcode.auth2.VoucherData;
import com.torderix.newsdk.qrcode.auth2.VoucherResponse;
import com.torderix.newsdk.qrcode.auth.helper.CertInfoHelper;
import com.torderix.newsdk.qrcode.auth.helper.PersistenceHelper;
import com.torderix.newsdk.qrcode.callback.AppAuthCallback;
import com.torderix.newsdk.qrcode.callback.CityResultCallback;
import com.torderix.newsdk.qrcode.callback.SyncCallback;
import com.torderix.newsdk.qrcode.storage.DataHelper;
import com.torderix.newsdk.qrcode.storage.ResultCode;
import com.torderix.newsdk.qrcode.net.ServerException;
import com.torderix.newsdk.qrcode.h.genqr.GenQrCodeJsManage;
import com.torderix.newsdk.qrcode.manager.api.ModuleType;
import com.torderix.newsdk.qrcode.function.Callbacks.BooleanCallback;
import com.torderix.newsdk.qrcode.function.Callbacks.ErrorCallback;
import com.torderix.newsdk.qrcode.function.Callbacks.PairCallback;
import com.torderix.newsdk.qrcode.function.Callbacks.StringSupplier;
import com.torderix.newsdk.qrcode.logging.Base64Util;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.HexUtil;
import com.torderix.newsdk.qrcode.logging.JsonUtil;
import com.torderix.newsdk.qrcode.logging.Logger;
import com.torderix.newsdk.qrcode.logging.RequestState;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.fallback.CountedFallback;
import com.torderix.newsdk.qrcode.logging.ThreadUtil;
import com.torderix.newsdk.qrcode.logging.log.AppLog;
import com.torderix.newsdk.qrcode.logging.tuple.AuthResult;
import com.torderix.newsdk.qrcode.net.AsyncThrowable;
import com.torderix.newsdk.qrcode.core.SdkStatus;

/**
 * 发码入口：根据授权状态与发码规则类型，选择离线发码或线上发码。
 */
public class BaseQrCode extends BaseQrRule {

    /**
     * Prefix that logInfo puts before every message, so "x" is logged as "BaseQrCode: x".
     */
    private static final String TAG = "BaseQrCode";

    /**
     * Shared instance handed out by getInstance; created on the first call and reused afterwards.
     */
    private static BaseQrCode instance;

    /**
     * Returns the single shared instance, creating it when the field is still null.
     */
    public static BaseQrCode getInstance() {
        if (null == instance) instance = new BaseQrCode();
        return instance;
    }

    /**
     * 发码入口
     */
    public synchronized void getQrCode(final String userId, final String cityId, final String serviceScope, final String longitude,
                                       final String latitude, @NonNull final AppAuthCallback appAuthCallback,
                                       @NonNull final CityResultCallback qrCodeResultCallback) {
        // Scene tag that follows this request through every log line and re-entry, e.g.
        // "getQrCode-" followed by the value of getDefaultScope().
        final String scene = new StringBuffer("getQrCode-").append(getDefaultScope()).toString();

        logInfo(String.format(">>> getQrCode. <TAG:%s> ", scene));
        getQrCodeChecked(userId, cityId, serviceScope, longitude, latitude, appAuthCallback, qrCodeResultCallback, scene);
    }

    /**
     * Both this method and getQrCode lock the instance, so re-entries from authorization or sync
     * callbacks wait for the same monitor as fresh calls.
     */
    synchronized void getQrCodeChecked(final String userId, final String cityId, final String serviceScope, final String longitude,
                                       final String latitude, @NonNull final AppAuthCallback appAuthCallback,
                                       @NonNull final CityResultCallback qrCodeResultCallback, final String scene) {
        logInfo(String.format("----- getQrCode. <TAG:%s> param: [userId:%s, cityId:%s, serviceScope:%s]", scene, userId, cityId, serviceScope));

        // Readiness is checked first, so a call made before the SDK is ready fails with INIT_FAIL
        // and nothing is stored.
        if (!SdkStatus.isReady()) {
            ResultCode resultCode = ResultCode.INIT_FAIL;
            logInfo(String.format("<<< getQrCode >_<|||. <TAG:%s> onError failed, value:[errorCode:%s ,errorMsg:%s]",
                    scene, resultCode.getCode(), resultCode.getMessage()));

            qrCodeResultCallback.onError(resultCode.getCode(), resultCode.getMessage());
            return;
        }

        // Only userId, cityId and serviceScope are validated; longitude and latitude are passed on
        // as given.
        if (!CheckUtil.isAllValid(userId, cityId, serviceScope)) {
            ResultCode resultCode = ResultCode.PARAMETER_ERROR;
            logInfo(String.format("<<< getQrCode >_<|||. <TAG:%s> onError failed, value:[errorCode:%s ,errorMsg:%s]",
                    scene, resultCode.getCode(), resultCode.getMessage()));

            qrCodeResultCallback.onError(resultCode.getCode(), resultCode.getMessage());
            return;
        }

        // The request values are stored before authorization, and each re-entry of this method
        // stores them again.
        DataHelper.clearLocation();
        DataHelper.saveLocation(latitude, longitude);
        DataHelper.saveUserId(userId);
        DataHelper.saveCityId(cityId);
        DataHelper.saveServiceScope(serviceScope);

        // first tells whether generation may proceed, second carries the failure message, third
        // marks a failure that ends the request, and fourth selects QR-code authorization over a
        // rule sync.
        AuthResult<Boolean, String, Boolean, Boolean> result = AuthManager.requestAuth(userId, cityId, serviceScope);

        if (!(Boolean) result.first) {
            // A terminal failure is reported with CREATE_OFFLINECODE_FAIL and AuthManager's own
            // message rather than the ResultCode message.
            if ((Boolean) result.third) {
                ResultCode resultCode = ResultCode.CREATE_OFFLINECODE_FAIL;
                logInfo(String.format("<<< getQrCode >_<|||. <TAG:%s> onError failed, value:[errorCode:%s ,errorMsg:%s]",
                        scene, resultCode.getCode(), result.second));

                qrCodeResultCallback.onError(resultCode.getCode(), (String) result.second);
                return;
            } else {
                // Session authorization takes precedence: QR-code authorization and rule sync are
                // tried only when checkSdkAuthStatus reports the session valid.
                if (!AuthManager.checkSdkAuthStatus(userId)) {
                    // 先进行会话鉴权，再重新发码
                    sessionAuthGenerate(userId, cityId, serviceScope, longitude, latitude, appAuthCallback, qrCodeResultCallback, scene);
                } else {
                    if (result.fourth) {
                        // 先进行发码鉴权，再重新发码
                        onLineWithRetry(userId, cityId, serviceScope, longitude, latitude, appAuthCallback, qrCodeResultCallback, scene);
                    } else {
                        // 同步发码规则后重新发码
                        synRuleThenGenerate(userId, cityId, serviceScope, longitude, latitude, appAuthCallback, qrCodeResultCallback, scene);
                    }
                }
                // Each recovery route calls back into this method itself, so nothing more is done
                // here.
                return;
            }
        }

        // The stored certificate id chooses the generation mode: "01" leads to offline generation,
        // "02" to the online request, and any other value, including null, ends in
        // CREATE_OFFLINECODE_FAIL.
        String ruleType = PersistenceHelper.getInstance().getCertIdOf(userId, cityId);
        QrCodeRule ruleData = SdkUtils.findQrCodeRule(userId, cityId, serviceScope);

        SdkUtils.logDebug(String.format("---getQrCode--- ruleType:%s", ruleType));
        if ("01".equals(ruleType)) {
            // 本地发码
            offLineGenerate(userId, cityId, serviceScope, longitude, latitude, ruleData, appAuthCallback, qrCodeResultCallback, scene);
        } else if ("02".equals(ruleType)) {
            // 线上发码
            onLineCertWithRetry(userId, cityId, serviceScope, longitude, latitude, ruleData, appAuthCallback, qrCodeResultCallback, scene);
        } else {
            AppLog.write("w", "BwtRideCodeSdk", "getQrcode", "生成二维码失败:发码类型不支持! ruleType:" + ruleType);
            qrCodeResultCallback.onError(ResultCode.CREATE_OFFLINECODE_FAIL.getCode(), "生成二维码失败,发码类型不支持!");
            Logger.log("-->发码类型不支持");
        }
    }

    /**
     * 获取离线码
     */
    public void offLineGenerate(final String userId, final String cityId, final String serviceScope, final String longitude,
                                final String latitude, @NonNull QrCodeRule qrCodeRule, AppAuthCallback appAuthCallback,
                                @NonNull CityResultCallback resultCallback, final String scene) {
        // Offline generation has two routes: with a key it requests the code asynchronously, and
        // without one it builds the code on the calling thread.
        logInfo(String.format("----- offLineQrCodeGenerate. <TAG:%s>  param: [userId:%s, cityId:%s, serviceScope:%s]",
                scene, userId, cityId, serviceScope));

        // The rule is checked here because findQrCodeRule in getQrCodeChecked may return null
        // despite the annotation.
        if (!CheckUtil.isAllValid(userId, cityId, serviceScope) || CheckUtil.isNull(qrCodeRule)) {
            ResultCode resultCode = ResultCode.CREATE_OFFLINECODE_FAIL;
            logInfo(String.format("<<< getQrCode >_<|||. <TAG:%s> onError failed  {offline}, value:[errorCode:%s ,errorMsg:%s]",
                    scene, resultCode.getCode(), "生成二维码失败,参数错误."));
            resultCallback.onError(resultCode.getCode(), "生成二维码失败,参数错误.");
            return;
        }

        Runnable synRuleInner = () -> synRuleInner(userId, cityId, serviceScope, appAuthCallback);
        StringSupplier certKey = () -> getCertKey(qrCodeRule);
        StringSupplier cacheKey = () -> findCachedKey(qrCodeRule);

        // The certificate's public key is preferred; the cached generation source is looked up
        // only when that key is empty, and the synchronous route is taken only when both are
        // empty.
        String key = certKey.getAsString();
        key = CheckUtil.isEmpty(key) ? cacheKey.getAsString() : key;

        if (CheckUtil.isNotEmpty(key)) {
            // 有可用的 key 时异步发码
            SdkUtils.requestQrCode(key, userId, cityId, latitude, longitude, serviceScope, qrCodeRule,
                    voucherData -> offlineCreateResult(userId, cityId, serviceScope, qrCodeRule, scene, resultCallback, voucherData),
                    (errorCode, errorMsg) -> offlineCreateFailed(userId, cityId, serviceScope, qrCodeRule, resultCallback, errorCode, errorMsg)
            );

        } else {
            // 否则直接本地发码
            VoucherData voucherData = SdkUtils.generateQrCodeChecked(
                    userId, cityId, latitude, longitude, serviceScope, qrCodeRule);

            // A missing voucher or missing code data is reported upstream as a native generation
            // failure before the caller gets a fixed message.
            if (voucherData == null || voucherData.getQrcodeData() == null) {
                String info = String.format("getQrcode error! >> _qrCodeResult or _qrCodeResult.getQrcodeData is null![userId:%s, cardId:%s,  serviceScope:%s, certInfo:%s]",
                        userId, cityId, serviceScope, JsonUtil.toJson(qrCodeRule));
                SdkDelegate.forwardRequest("PrimordialCreateCodeFail", "info", ModuleType.GENCODE.getValue(), info);

                ResultCode resultCode = ResultCode.CREATE_OFFLINECODE_FAIL;
                logInfo(String.format("<<< getQrCode >_<|||. <TAG:%s> onError failed  {offline}, value:[errorCode:%s ,errorMsg:%s]",
                        scene, resultCode.getCode(), "生成二维码失败"));
                resultCallback.onError(resultCode.getCode(), "生成二维码失败");
                return;
            }

            // The generation count is incremented only after a code exists, so failed attempts are
            // not counted.
            DataHelper.incrementQrCodeGenCount(userId, cityId);


            logInfo(String.format("<<< getQrCode ^_^. <TAG:%s> ...{offline}", scene));
            // In this branch success is delivered on the calling thread, unlike the asynchronous
            // branch, which goes through ThreadUtil.
            resultCallback.onSuccess(voucherData);

        }
    }

    /**
     * 线上请求发码
     */
    private void onLineGenerate(final String userId, final String cardId, final String serviceScope,
                                final String longitude, final String latitude, @NonNull QrCodeRule qrCodeRule,
                                @NonNull final AppAuthCallback appAuthCallback, @NonNull final BooleanCallback<VoucherData> qrCodeCallback,
                                @NonNull final PairCallback<String, String> errorCodeCallback, final String scene) {


        // Makes the server request; the response goes to onRideQrCodeResponse and transport
        // failures to reportError, each ending in exactly one of the two callbacks given here.
        logInfo(String.format("----- onLineQrCodeGenerate. <TAG:%s>  param: [userId:%s, cityId:%s, serviceScope:%s]",
                scene, userId, cardId, serviceScope));

        if (!CheckUtil.isAllValid(userId, cardId, serviceScope) || CheckUtil.isNull(qrCodeRule)) {
            errorCodeCallback.accept(ResultCode.CREATE_OFFLINECODE_FAIL.getCode(), "生成二维码失败,参数错误.");
            return;
        }

        RideCodeApi.getQrCode(userId, cardId, serviceScope, longitude, latitude,
                qrCodeResponse -> onRideQrCodeResponse(scene, errorCodeCallback, qrCodeCallback, qrCodeResponse),
                error -> reportError(errorCodeCallback, scene, error));
    }

    /**
     * 线上发码，失败时按 requestState 决定是否重新鉴权后重试。
     *
     * @param userId           userId
     * @param cardId           cardId
     * @param serviceScope     serviceScope
     * @param appAuthCallback  appAuthCallback
     * @param qrCodeRule       qrCodeRule
     * @param cityResCallback  cityResultCallback
     * @param longitude        longitude
     * @param latitude         latitude
     */
    private void onLineCertWithRetry(final String userId, final String cardId, final String serviceScope, final String longitude,
                                     final String latitude, @NonNull QrCodeRule qrCodeRule, @NonNull AppAuthCallback appAuthCallback,
                                     @NonNull CityResultCallback cityResCallback, final String scene) {
        // Validates like offLineGenerate, then starts the online request with callbacks that allow
        // one re-authorization on failure.
        logInfo(String.format("----- onLineQrCodeGenerateWithCertInfoWithRetry. <TAG:%s>  param: [userId:%s, cityId:%s, serviceScope:%s]",
                scene, userId, cardId, serviceScope));

        if (!CheckUtil.isAllValid(userId, cardId, serviceScope) || CheckUtil.isNull(qrCodeRule)) {
            ResultCode resultCode = ResultCode.CREATE_OFFLINECODE_FAIL;
            logInfo(String.format("<<< getQrCode >_<|||. <TAG:%s> onError failed  {offline}, value:[errorCode:%s ,errorMsg:%s]",
                    scene, resultCode.getCode(), "生成二维码失败,参数错误."));
            cityResCallback.onError(resultCode.getCode(), "生成二维码失败,参数错误.");
            return;
        }

        // The counter is 0 when the callback already carries a used retry and 1 otherwise;
        // onLineRetryFailed reads it through isOut() before retrying.
        RequestState requestState = new RequestState(cityResCallback instanceof RetriedCallback ? 0 : 1);
        BooleanCallback<VoucherData> qrCodeCallback = qrCodeData -> onlineSuccess(scene, cityResCallback, qrCodeData);
        PairCallback<String, String> errorCallback = (erroCode, errorMsg) ->
                onLineRetryFailed(requestState, userId, cardId, serviceScope, longitude, latitude,
                        appAuthCallback, cityResCallback, scene, erroCode, errorMsg);
        // The request is wrapped in a Runnable and run at once, so it starts before this method
        // returns.
        Runnable delegate = () -> onLineCertDelegate(userId, cardId, serviceScope, longitude, latitude,
                qrCodeRule, appAuthCallback, qrCodeCallback, errorCallback, scene);
        delegate.run();
    }

    /**
     * Passes every argument unchanged to onLineGenerate.
     */
    private void onLineCertDelegate(String userId, String cardId, String serviceScope, String longitude, String latitude,
                                    QrCodeRule qrCodeRule, AppAuthCallback appAuthCallback,
                                    BooleanCallback<VoucherData> qrCodeCallback, PairCallback<String, String> errorCodeCallback, String scene) {
        onLineGenerate(userId, cardId, serviceScope, longitude, latitude, qrCodeRule, appAuthCallback, qrCodeCallback, errorCodeCallback, scene);
    }

    /**
     * 同步发码规则，不设结果回调。
     */
    private void synRuleInner(String userId, String cardId, String serviceScope, AppAuthCallback appAuthCallback) {
        // Builds a tag such as "synQrCodeRule-<scope>-inner" that marks this sync as internal in
        // the logs.
        String interTAG = new StringBuffer("synQrCodeRule-").append(getDefaultScope()).append("-inner").toString();
        // The fully qualified name is needed because the single-type import of auth2.QrCodeRule
        // shadows this package's class of the same name. Passing null as the result callback
        // leaves the outcome unreported.
        com.torderix.newsdk.qrcode.auth.QrCodeRule.getInstance().syncQrCodeRuleForScope(userId, cardId, serviceScope, appAuthCallback, null, interTAG);
    }

    /**
     * 会话鉴权;
     * 鉴权成功后调用 runnable 进行相应的后续流程。
     *
     * @param TAG              上层TAG
     * @param userId           userId
     * @param cardId           cardId
     * @param appAuthCallback  授权回调；
     * @param runnable         鉴权成功回调，处理后续流程。
     * @param authErrorCallback 异常回调。
     */
    private static void sessionAuthDo(String TAG, String userId, String cardId, AppAuthCallback appAuthCallback, Runnable runnable, PairCallback<String, String> authErrorCallback) {
        logInfo(String.format("~~~~~ sessionAuthForGetQrCode. <TAG:%s> do...", TAG));

        // SdkUtils runs the session authorization and calls runnable on success or
        // authErrorCallback with a code and message on failure.
        SdkUtils.authorizeSession(userId, cardId, appAuthCallback, runnable, authErrorCallback, TAG);
    }

    /**
     * 授权失败，返回原因。
     */
    private static void onSessionAuthFailed(String TAG, CityResultCallback rulePrepareCallback, String code, String desc) {
        logInfo(String.format("~~~~~ sessionAuthForGetQrCode. <TAG:%s> Failed... result [errorCode:%s, desc:%s]", TAG, code, desc));
        logInfo(String.format("<<< getQrCode >_<|||. <TAG:%s> onError failed, value:[errorCode:%s ,errorMsg:%s]", TAG, code, desc));

        // The code goes through clearCacheOnError before the caller sees it, so cached state tied
        // to that code is handled first.
        clearCacheOnError(code);
        rulePrepareCallback.onError(code, desc);
    }

    /**
     * 发码鉴权成功，重新进入发码流程。
     */
    private void qrCodeAuthSuccess(String scene, String userId, String cardId, String serviceScope, String longitude, String latitude,
                                   AppAuthCallback appAuthCallback, CityResultCallback qrCodeResultCallback) {
        logInfo(String.format("~~~~~ qrCodeAuthForGetQrCode. <TAG:%s>  Success...", scene));

        // Re-entering the full checked flow lets the new authorization state decide the route
        // again, rather than assuming generation may now proceed.
        getQrCodeChecked(userId, cardId, serviceScope, longitude, latitude, appAuthCallback, qrCodeResultCallback, scene);
    }

    /**
     * 发码鉴权;
     * 鉴权成功后调用 qrCodeEntry 进行相应的后续流程。
     *
     * @param TAG                   上层TAG
     * @param userId                userId
     * @param cardId                cardId
     * @param serviceScope          serviceScope
     * @param qrCodeEntry           鉴权成功回调;
     * @param qrCodeDataAbnormalCallback 异常回调。
     */
    private static void qrCodeAuthDo(String TAG, String userId, String cardId, String serviceScope, AppAuthCallback appAuthCallback,
                                     Runnable qrCodeEntry, ErrorCallback qrCodeDataAbnormalCallback) {
        logInfo(String.format("~~~~~ qrCodeAuthForGetQrCode. <TAG:%s> do...", TAG));

        // SdkUtils runs the QR-code authorization, calling qrCodeEntry on success or the error
        // callback with needSessionAuth, a code and a message.
        SdkUtils.authorizeQrCode(userId, cardId, serviceScope, TAG, appAuthCallback, qrCodeEntry, qrCodeDataAbnormalCallback);
    }

    /**
     * 授权失败，返回原因。
     */
    private static void onAuthFailed(String TAG, CityResultCallback qrCodeResultCallback, Boolean needSessionAuth, String code, String desc) {
        logInfo(String.format("~~~~~ qrCodeAuthForGetQrCode. <TAG:%s> Failed... result [errorCode:%s,errorMsg:%s, needSessionAuth:%s]",
                TAG, code, desc, needSessionAuth));
        // needSessionAuth is only logged; the caller receives the code and description alone.
        logInfo(String.format("<<< getQrCode >_<|||. <TAG:%s> onError failed, value:[errorCode:%s ,needSessionAuth:%s]", TAG, code, needSessionAuth));

        qrCodeResultCallback.onError(code, desc);
    }

    /**
     * 会话鉴权成功，重新进入发码流程。
     */
    private void getQrCodeEntry(String TAG, String userId, String cardId, String serviceScope, String longitude, String latitude,
                                AppAuthCallback appAuthCallback, CityResultCallback intactQrCodeResultCallback) {
        logInfo(String.format("~~~~~ sessionAuthForGetQrCode. <TAG:%s>  Success...", TAG));

        // Like qrCodeAuthSuccess, this restarts at getQrCodeChecked so the refreshed session is
        // checked along with everything else.
        getQrCodeChecked(userId, cardId, serviceScope, longitude, latitude, appAuthCallback, intactQrCodeResultCallback, TAG);
    }

    /**
     * QR-code authorization route: success re-enters getQrCodeChecked through qrCodeAuthSuccess,
     * and failure reaches onAuthFailed through the error callback.
     */
    private void onLineWithRetry(String userId, String cardId, String serviceScope, String longitude, String latitude,
                                 @NonNull AppAuthCallback appAuthCallback, @NonNull CityResultCallback intactQrCodeResultCallback, String scene) {
        logInfo(String.format("----- qrCodeAuthForGetQrCode. <TAG:%s>  param: [userId:%s, cityId:%s, serviceScope:%s]",
                scene, userId, cardId, serviceScope));

        Runnable qrCodeEntry = () -> qrCodeAuthSuccess(scene, userId, cardId, serviceScope, longitude, latitude,
                appAuthCallback, intactQrCodeResultCallback);
        ErrorCallback<Boolean, String, String> qrCodeDataAbnormalCallback = (needSessionAuth, errorCode, errorMsg)
                -> onAuthFailed(scene, intactQrCodeResultCallback, needSessionAuth, errorCode, errorMsg);

        // The chain wraps the error callback, and runFallback starts qrCodeAuthDo at once with
        // that wrapped callback, so failures pass through the chain before reaching onAuthFailed.
        CountedFallback chain = new CountedFallback(0);
        ErrorCallback wrappedCallback = chain.wrap(qrCodeDataAbnormalCallback);
        chain.setFallback(() -> qrCodeAuthDo(scene, userId, cardId, serviceScope, appAuthCallback, qrCodeEntry, wrappedCallback)).runFallback();
    }

    /**
     * 同步发码规则后重新发码。
     */
    private void synRuleThenGenerate(String userId, String cardId, String serviceScope, String longitude, String latitude,
                                     AppAuthCallback appAuthCallback, @NonNull CityResultCallback resultCallback, String scene) {
        // Both onSuccess and onFinish call getQrCodeChecked again. onError keeps the sync error
        // code but replaces the message with a fixed text, and is silent when there is no result
        // callback.
        syncAuth(userId, cardId, serviceScope, scene, new SyncCallback() {
            @Override
            public void onSuccess() {
                // Re-entry repeats every check with the synced rules, so generation still depends
                // on what AuthManager reports afterwards.
                BaseQrCode.this.getQrCodeChecked(userId, cardId, serviceScope, longitude, latitude, appAuthCallback, resultCallback, scene);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // The sync error code is kept while its message is replaced with a fixed text.
                if (CheckUtil.isNotNull(resultCallback)) {
                    resultCallback.onError(errorCode, "规则同步失败.");
                }
            }

            @Override
            public void onFinish() {
                BaseQrCode.this.getQrCodeChecked(userId, cardId, serviceScope, longitude, latitude, appAuthCallback, resultCallback, scene);
            }
        });
    }

    /**
     * 先进行会话鉴权，再重新发码。
     */
    private void sessionAuthGenerate(String userId, String cardId, String serviceScope, String longitude, String latitude,
                                     @NonNull AppAuthCallback appAuthCallback, @NonNull CityResultCallback intactQrCodeResultCallback, String scene) {
        // Session authorization route: success re-enters through getQrCodeEntry, and failure
        // reaches onSessionAuthFailed.
        logInfo(String.format("----- sessionAuthForGetQrCode. <TAG:%s>  param: [userId:%s, cityId:%s, serviceScope:%s]",
                scene, userId, cardId, serviceScope));

        Runnable qrcodeEntry = () -> getQrCodeEntry(scene, userId, cardId, serviceScope, longitude, latitude, appAuthCallback, intactQrCodeResultCallback);
        PairCallback<String, String> authErrorCallback = (errorCode, errorMsg)
                -> onSessionAuthFailed(scene, intactQrCodeResultCallback, errorCode, errorMsg);

        // As in onLineWithRetry, the chain wraps the error callback and starts sessionAuthDo at
        // once through runFallback.
        CountedFallback chain = new CountedFallback(0);
        PairCallback wrappedCallback = chain.wrap(authErrorCallback);
        chain.setFallback(() -> sessionAuthDo(scene, userId, cardId, appAuthCallback, qrcodeEntry, wrappedCallback)).runFallback();
    }


    /**
     * 从证书信息中取 key
     */
    private static String getCertKey(QrCodeRule qrCodeRule) {
        // Reads the public key from the rule's certificate data; an empty result makes
        // offLineGenerate fall back to findCachedKey.
        CertInfoHelper certInfoHelper = new CertInfoHelper(qrCodeRule);
        return certInfoHelper.getCertPublicKey();
    }

    /**
     * 按规则的标准类型与版本查找已缓存的发码脚本
     */
    private static String findCachedKey(QrCodeRule qrCodeRule) {
        // The lookup runs only when SdkDelegate is enabled and a rule exists; otherwise null is
        // returned, which offLineGenerate treats as no key.
        if (SdkDelegate.isEnabled() && CheckUtil.isNotNull(qrCodeRule)) {
            String criteriaKey = CheckUtil.joinValues(qrCodeRule.getCriterionType(), qrCodeRule.getCriterionVersion());
            return GenQrCodeJsManage.getInstance().getGenQrcodeSrc(criteriaKey);
        }
        return null;
    }

    /**
     * 码类型为 "03" 时，对码数据解码后再转为十六进制字符串。
     */
    public static void decodeResponse(VoucherData voucherData) {
        // The data is changed in place and only for format "03" with non-empty data; every other
        // voucher is left as it is. In this class only onlineSuccess calls it.
        if (CheckUtil.isNotNull(voucherData) && CheckUtil.isEqual(voucherData.getQrcodeFormat(), "03")
                && CheckUtil.isNotEmpty(voucherData.getQrcodeData())) {
            voucherData.setQrcodeData(HexUtil.toHexString(Base64Util.decode(voucherData.getQrcodeData(), 2)));
        }
    }

    /**
     * 处理线上发码响应
     */
    private static void onRideQrCodeResponse(String scene, PairCallback<String, String> errorCodeCallback, BooleanCallback<VoucherData> qrCodeCallback,
                                             VoucherResponse qrCodeResponse) {
        logInfo(String.format(" ----- getRideQrCodeForVolley._QrCodeResponse  <TAG:%s> ...{onLine}", scene));

        // A null response is reported as RIDEQRCODE_RESULT_ISNULL instead of being treated as
        // success.
        if (CheckUtil.isNull(qrCodeResponse)) {
            ResultCode resultCode = ResultCode.RIDEQRCODE_RESULT_ISNULL;
            logInfo("<anchor>  online  response is null.");
            errorCodeCallback.accept(resultCode.getCode(), resultCode.getMessage());
            return;
        }

        // On success the server's result object is passed on unchanged; decoding happens later in
        // onlineSuccess.
        if (qrCodeResponse.isOk()) {
            logInfo(String.format("<<< getQrCode ^_^. <TAG:%s> ...{onLine}", scene));
            qrCodeCallback.accept(qrCodeResponse.getResult());
        } else {
            // The message joins code and text with a comma, so errcode "E1" with errmsg "expired"
            // becomes "E1,expired". clearCacheOnError runs here and again in onLineRetryFailed
            // with the same code.
            clearCacheOnError(qrCodeResponse.getErrcode());
            errorCodeCallback.accept(qrCodeResponse.getErrcode(), qrCodeResponse.getErrcode() + "," + qrCodeResponse.getErrmsg());
        }
    }

    /**
     * 请求异常
     */
    private static void reportError(PairCallback<String, String> errorCodeCallback, String scene, AsyncThrowable ex) {
        // A server-side error keeps the server's code and message; any other failure is reported
        // as NET_ERROR.
        if (ex instanceof ServerException) {
            ServerException sException = (ServerException) ex;
            Runnable task = () -> reportResult(errorCodeCallback, sException);
            task.run();
            return;
        }
        ex.getCause();
        // Transport failures that are not server errors all map to the same NET_ERROR code and
        // message.
        ResultCode resultCode = ResultCode.NET_ERROR;
        if (null != errorCodeCallback) errorCodeCallback.accept(resultCode.getCode(), resultCode.getMessage());
        logInfo(String.format("<<< getQrCode >_<|||. <TAG:%s> onError failed  {online}, value:[errorCode:%s ,errorMsg:%s]",
                scene, resultCode.getCode(), resultCode.getMessage()));
    }

    /**
     * Runs clearCacheOnError and forwards the server's own code and message, doing nothing when no
     * callback is given.
     */
    private static void reportResult(PairCallback<String, String> errorCodeCallback, ServerException sException) {
        if (null != errorCodeCallback) {
            clearCacheOnError(sException.getCode());
            errorCodeCallback.accept(sException.getCode(), sException.getMessage());
        }
    }

    /**
     * Decodes format "03" data before the caller sees it, then reports success on the calling
     * thread.
     */
    private static void onlineSuccess(String scene, CityResultCallback cityResultCallback, VoucherData voucherData) {
        logInfo(String.format("<<< getQrCode ^_^. <TAG:%s> ...{onLine}", scene));
        decodeResponse(voucherData);
        cityResultCallback.onSuccess(voucherData);
    }

    /**
     * 线上发码失败：可重试时重新会话鉴权，否则回调错误。
     */
    private void onLineRetryFailed(RequestState requestState, String userId, String cardId, String serviceScope,
                                   String longitude, String latitude, AppAuthCallback appAuthCallback, CityResultCallback cityResultCallback,
                                   String scene, String erroCode, String errorMsg) {
        // Because && evaluates left to right, clearCacheOnError runs for every failure, even when
        // the retry is already used up; its result decides whether the failure allows a retry at
        // all.
        if (clearCacheOnError(erroCode) && !requestState.isOut()) {
            // The re-entry carries the used retry in the callback, so onLineCertWithRetry grants no other.
            sessionAuthGenerate(userId, cardId, serviceScope, longitude, latitude, appAuthCallback, new RetriedCallback(cityResultCallback), scene);
        } else {
            logInfo(String.format("<<< getQrCode >_<|||. <TAG:%s> onError failed (online -- isOut), value:[errorCode:%s ,errorMsg:%s]",
                    scene, erroCode, errorMsg));
            // Without a retry the caller gets the code and message exactly as the failed request
            // produced them.
            cityResultCallback.onError(erroCode, errorMsg);
        }
    }

    /**
     * 离线发码结果：成功时异步回调，失败时上报并回调错误。
     */
    private static void offlineCreateResult(String userId, String cardId, String serviceScope, QrCodeRule qrCodeRule,
                                            String scene, CityResultCallback cityResultCallback, VoucherData voucherData) {
        // The asynchronous offline route applies the same null checks as the synchronous one but
        // reports the failure under a different event name.
        if (voucherData == null || voucherData.getQrcodeData() == null) {
            String info = String.format("getQrcodebyJs error! >> _qrCodeResult or _qrCodeResult.getQrcodeData is null![userId:%s, cardId:%s,  serviceScope:%s, certInfo:%s]",
                    userId, cardId, serviceScope, JsonUtil.toJson(qrCodeRule));
            SdkDelegate.forwardRequest("JSCreateCodeFail", "info", ModuleType.GENCODE.getValue(), info);

            ResultCode resultCode = ResultCode.CREATE_OFFLINECODE_FAIL;
            logInfo(String.format("<<< getQrCode >_<|||. <TAG:%s> onError failed  {offline}, value:[errorCode:%s ,errorMsg:%s]",
                    scene, resultCode.getCode(), "生成二维码失败"));
            cityResultCallback.onError(resultCode.getCode(), "生成二维码失败");
            return;
        }

        // The generation count is incremented here, before the success notice is handed to another
        // thread.
        DataHelper.incrementQrCodeGenCount(userId, cardId);

        logInfo(String.format("<<< getQrCode ^_^. <TAG:%s> ...{offline}", scene));
        // Success is handed to ThreadUtil.execute instead of being called directly, so the
        // caller's onSuccess may run after this method returns.
        Runnable generateSuccess = () -> notifySuccess(cityResultCallback, voucherData);
        ThreadUtil.execute(generateSuccess);

    }

    /**
     * 离线发码失败。
     */
    private static void offlineCreateFailed(String userId, String cardId, String serviceScope, QrCodeRule qrCodeRule,
                                            CityResultCallback cityResultCallback, String errorCode, String errorMsg) {
        // The original error code and message go only into the upstream report; the caller always
        // receives CREATE_OFFLINECODE_FAIL with a fixed message.
        String info = String.format("getQrcodebyJs error! >> _qrCodeResult or _qrCodeResult.getQrcodeData is null{tag:%s,msg:%s}!  [userId:%s, cardId:%s,  serviceScope:%s, certInfo:%s]",
                errorCode, errorMsg,
                userId, cardId, serviceScope, JsonUtil.toJson(qrCodeRule));
        SdkDelegate.forwardRequest("JSCreateCodeFail", "info", ModuleType.GENCODE.getValue(), info);

        cityResultCallback.onError(ResultCode.CREATE_OFFLINECODE_FAIL.getCode(), "生成二维码失败");
    }

    /**
     * Delivers the voucher unchanged; it exists so offlineCreateResult can pass success to
     * ThreadUtil as a Runnable.
     */
    private static void notifySuccess(CityResultCallback cityResultCallback, VoucherData voucherData) {
        cityResultCallback.onSuccess(voucherData);
    }

    /**
     * The caller's callback on a request that has used its retry.
     */
    private static class RetriedCallback implements CityResultCallback {
        /**
         * The wrapped caller callback, which receives every result unchanged; the wrapper adds
         * nothing but its type, which onLineCertWithRetry tests.
         */
        private final CityResultCallback callback;

        RetriedCallback(CityResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(VoucherData voucherData) {
            callback.onSuccess(voucherData);
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            callback.onError(errorCode, errorMsg);
        }
    }

    /**
     * Every message is written through SdkUtils.logDebug with the class prefix.
     */
    private static void logInfo(String info) {
        SdkUtils.logDebug(new StringBuilder().append(TAG).append(": ").append(info).toString());
    }

}
