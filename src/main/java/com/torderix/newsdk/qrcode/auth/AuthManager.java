/*
 * Provides the static entry points for SDK startup and authorization. startSdk checks the init
 * parameters and records them, sets up logging, builds the auth config and reloads stored
 * credentials into AuthInfoStore. saveSdkAuth decrypts issued secrets with the server key and
 * persists them through PersistenceHelper and DataHelper; when the result is valid it also saves
 * the QR code rule list through saveQrCodeAuth. checkNeedSynchronizeQrCodeRule loads that stored
 * list and runs it through checkCertListAuth and checkCertAuth to produce a status code and
 * message. The checks read state that startSdk and saveSdkAuth write into DataHelper,
 * PersistenceHelper and AuthInfoStore.
 */
package com.torderix.newsdk.qrcode.auth;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.CallbackRegistry;
import com.torderix.newsdk.qrcode.QrCodeSdkProxy;
import com.torderix.newsdk.qrcode.SdkEnvironment;
import com.torderix.newsdk.qrcode.auth2.AccessTokenResult;
import com.torderix.newsdk.qrcode.auth2.QrCodeRule;
import com.torderix.newsdk.qrcode.auth2.RefreshResult;
import com.torderix.newsdk.qrcode.auth.helper.PersistenceHelper;
import com.torderix.newsdk.qrcode.storage.DataHelper;
import com.torderix.newsdk.qrcode.storage.StringHolder;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.ContextUtils;
import com.torderix.newsdk.qrcode.logging.CryptoUtils;
import com.torderix.newsdk.qrcode.logging.Logger;
import com.torderix.newsdk.qrcode.logging.ScopeUtils;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.log.AppLog;
import com.torderix.newsdk.qrcode.logging.log.LogConfig;
import com.torderix.newsdk.qrcode.logging.log.convert.LogConverter;
import com.torderix.newsdk.qrcode.logging.log.print.LogPrinter;
import com.torderix.newsdk.qrcode.logging.tuple.AuthResult;
import com.torderix.newsdk.qrcode.logging.tuple.Pair;
import com.torderix.newsdk.qrcode.store.AuthConfig;
import com.torderix.newsdk.qrcode.store.AuthInfoStore;

import java.util.List;

public class AuthManager {

    /**
     * Returns false only for a null context; any other empty argument makes initSdkParams throw
     * IllegalArgumentException instead.
     */
    public static boolean startSdk(Context context, String appid, String appKey, String userId, String ticket, String rsaKey) {
        if (context == null)
            return false;
        // Must run before AuthInfoStore.init, because it saves the parameters, checks DataHelper
        // and sets up logging first.
        initSdkParams(context, appid, appKey, userId, ticket, rsaKey);
        AuthConfig.Builder builder = new AuthConfig.Builder(context)
                .setAppId(appid)
                .setAppVersion("0200")
                .setNewSdkVersion("2.0.0")
                .setSignType(rsaKey)
                .setBaseHost(SdkEnvironment.baseHost);
        // Takes the debug flag from QrCodeSdkProxy, so that flag must be set before startup.
        AuthInfoStore.init(builder.setDebug(QrCodeSdkProxy.getInstance().isDebug()).setUserId(userId).build());

        // Credentials are reloaded under the user id last saved by saveSdkAuth
        // (DataHelper.saveUserId), which may differ from the userId argument.
        storeAuthInfo(DataHelper.getAccessPublicSecret(DataHelper.getUserId()), DataHelper.getAccessPrivateSecret(DataHelper.getUserId()), DataHelper.getAccessAppId(DataHelper.getUserId()));
        return true;
    }

    /**
     * 校验是否授权过
     */
    public static boolean checkSdkAuthStatus(String userId) {
        // AuthResult.first is the session pass flag and second is the failure reason, which is
        // logged only on failure.
        AuthResult<Boolean, String, String, String> result = SdkUtils.createRuleResult(userId).checkSession();
        if (!result.first)
            Logger.log(String.format("userId:%s checkSdkAuthStatus--> reason:%s", userId, result.second));
        return result.first;
    }

    /**
     * @param userId     用户Id
     * @param certId     证书Id
     * @param sticket    服务器返回的秘钥
     * @param serverTime 服务器返回时间
     * @param result     授权结果
     */
    public static Pair<Boolean, String> saveSdkAuth(String userId, String certId, @NonNull String sticket, long serverTime, AccessTokenResult result) {
        // A missing userId or result is reported in the returned pair rather than thrown.
        if (TextUtils.isEmpty(userId))
            return new Pair<>(false, "userid  is empty!");
        if (result == null)
            return new Pair<>(false, "SessionAuth Result is null!");


        // Both secrets arrive encrypted and are decrypted with sticket before any check or
        // storage.
        String decodePublicKey = CryptoUtils.decrypt(result.getAccessPublicSecret(), sticket);
        String decodePrivateKey = CryptoUtils.decrypt(result.getAccessPrivateSecret(), sticket);

        String accessAppId = result.getAccessAppId();
        //检测授权信息是否有空项
        if (!CheckUtil.allNotEmpty(new String[]{decodePublicKey, decodePrivateKey, accessAppId})) {
            // If either decrypted key or the access app id is empty, nothing at all is stored.
            AppLog.write("w", "Util", "saveSdkAuth", "sdk授权存储失败：凭证为空");
            Logger.log("-->sdk授权存储失败：凭证为空");
            return new Pair<>(false, "one of publicKey,privateKey,accessAppId is null!");
        }

        SdkUtils.logDebug("save:********");
        SdkUtils.logDebug("publicKey: " + decodePublicKey);
        SdkUtils.logDebug("privateKey: ********");

        // 重新存入解密的数据
        result.setAccessPublicSecret(decodePublicKey);
        // The result object is changed in place, so the rule stored below holds plaintext secrets.
        result.setAccessPrivateSecret(decodePrivateKey);
        //存储授权信息
        PersistenceHelper.getInstance().putRule(userId, result);
        // persistAll follows putRule so the new rule is written out, not only cached.
        PersistenceHelper.getInstance().persistAll();
        // Each credential is keyed by userId, and userId becomes the id that startSdk reloads.
        DataHelper.saveUserId(userId);
        DataHelper.saveAccessAppId(userId, accessAppId);
        DataHelper.saveAccessPublicSecret(userId, decodePublicKey);
        DataHelper.saveAccessPrivateSecret(userId, decodePrivateKey);
        // Keeps AuthInfoStore in step with the values just saved.
        storeAuthInfo(decodePublicKey, decodePrivateKey, accessAppId);
        // The rule list is saved only for a valid result. The return value of saveQrCodeAuth is
        // ignored, so this method still returns true.
        if (result.isValid()) {//规则列表存储
            saveQrCodeAuth(userId, certId, serverTime, sticket, result.toRefreshResult());
        }
        Logger.log("-->sdk授权存储成功");
        return new Pair<>(true, "");
    }

    /**
     * 初始化日志配置
     *
     * @param context 上下文
     */
    private static void initSdk(Context context) {
        // Debug mode adds a LogConverter and raises the level from 2 to 5.
        LogConfig.Builder builder = new LogConfig.Builder(context);
        if (QrCodeSdkProxy.getInstance().isDebug()) {
            LogConverter convertor = new LogConverter();
            builder.setConverter(convertor);
        }

        builder.setEnabled(true)
                .setLogDir(ContextUtils.getLogDir(context))
                .addPrinter(new LogPrinter())
                .setLevel(QrCodeSdkProxy.getInstance().isDebug() ? 5 : 2)
                .setDebug(QrCodeSdkProxy.getInstance().isDebug());
        AppLog.init(builder.build());
    }

    /**
     * 存储授权信息
     */
    public static void storeAuthInfo(String authPublicKey, String authPrivateKey, String usrAppId) {
        // Overwrites all three fields, whatever the values are.
        AuthInfoStore.getInstance().setPublicKey(authPublicKey);
        AuthInfoStore.getInstance().setPrivateKey(authPrivateKey);
        AuthInfoStore.getInstance().setAccessAppId(usrAppId);
    }

    /**
     * 更新 规则 时间戳校验
     */
    private static void updateCertValidity(String userId, String certId, @NonNull String ticket, long serverTime, long localTime, QrCodeRule result) {
        // Rules without a certificate number are left untouched.
        if (result == null || TextUtils.isEmpty(result.getCertNo()))
            return;
        // The user secret is replaced in place by its value transformed with the ticket.
        result.setUserSecret(SdkUtils.transformWithKey(result.getUserSecret(), ticket));
        // 更新证书有效期
        long clockOffset = SdkUtils.computeClockOffset(serverTime, localTime, result.getTerminalTime());
        result.setServerTime(clockOffset);
        DataHelper.saveClockTime(certId, "" + clockOffset);
        // Resets the per-certificate generation count that checkCertAuth compares against
        // maxGenCount.
        DataHelper.resetQrCodeGenCount(userId, certId);
    }

    /**
     * 更新发码授权，存储发码规则列表
     */
    public static boolean saveQrCodeAuth(String userId, String certId, long serverTime, String ticket, RefreshResult result) {
        //数据为空直接false
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(certId) || result == null) {
            // Empty ids or a null result store nothing and return false.
            AppLog.write("w", "BwtRideCodeSdk", "saveQrCodeAuth", "saveQrCodeAuth-->储存发码授权 为空 ");
            return false;
        }

        // One local timestamp is taken for the whole list, so every rule's offset uses the same
        // reference.
        long localTime = System.currentTimeMillis();

        // 更新 时间  时间戳
        if (CheckUtil.isNotEmpty(result.getCertList())) {
            // Rules are changed before putAuth, so the persisted list holds the transformed
            // secrets and offsets.
            for (QrCodeRule ruleManager : result.getCertList()) {
                updateCertValidity(userId, certId, ticket, serverTime, localTime, ruleManager);
            }
        }
        PersistenceHelper.getInstance().putAuth(userId, certId, result);
        PersistenceHelper.getInstance().persistAll();
        AppLog.write("w", "BwtRideCodeSdk", "saveQrCodeAuth", "saveQrCodeAuth-->储存发码授权 储存完毕 ");
        return true;
    }


    /**
     * 请求授权触发
     */
    public static synchronized AuthResult<Boolean, String, Boolean, Boolean> requestAuth(String userId, String rideCode, String serviceScope) {

        // synchronized makes concurrent callers run this check one at a time. Only failures are
        // logged.
        AuthResult<Boolean, String, Boolean, Boolean> authResult = SdkUtils.checkQrCodeAuth(userId, rideCode, serviceScope);
        if (!authResult.first)
            SdkUtils.logDebug(authResult.toString());
        return authResult;
    }

    /**
     * 校验码规则 通过 ServiceScope 轮询整个证书列表规则
     */
    public static AuthResult<Boolean, Integer, Integer, String> checkCertListAuth(String userId, String certId, String serviceScope, @NonNull List<QrCodeRule> certList, String qrAuthExpireTime, String rulesExpireTime) {
        // The first rule whose check returns first == true wins. checkCertAuth returns false only
        // for an unsupported scope, so the first rule that supports the scope decides the result.
        if (CheckUtil.isNotEmpty(certList)) {
            for (QrCodeRule rule : certList) {
                if (CheckUtil.isNotNull(rule)) {
                    AuthResult<Boolean, Integer, Integer, String> result = checkCertAuth(userId, certId, serviceScope, rule, qrAuthExpireTime, rulesExpireTime);
                    if (result.first)
                        return result;
                }
            }
            // No rule supports the scope: the result is still true with code 0.
            return new AuthResult<>(true, 0, 0, "没有找到对应的证书");
        }
        // An empty list yields code 2, meaning the issuing authorization should be requested.
        return new AuthResult<>(true, 2, 0, "证书为空开始发码授权");
    }

    /**
     * 校验码规则
     */
    public static AuthResult<Boolean, Integer, Integer, String> checkCertAuth(String userId, String certId, String serviceScope, @NonNull QrCodeRule rule, String qrAuthExpireTime, String rulesExpireTime) {
        // Codes in second are 0 = pass, 2 = issuing authorization needed, 3 = rules expired; third
        // carries the rule's maxGenCount.
        if (!ScopeUtils.isSupported(serviceScope, rule.getServiceScope()))
            return new AuthResult<>(false, 0, 0, "该证书不支持该 ServiceScope");
        int maxCount = rule.getMaxGenCount();
        // Overall authorization expiry is checked before rule type, so it applies to every rule.
        if (SdkUtils.isExpired(qrAuthExpireTime))
            return new AuthResult<>(true, 2, maxCount, "发码授权过期");
        // Rule type "02" passes here, skipping certificate expiry, rule expiry and the count
        // limit.
        if (CheckUtil.isEqual("02", rule.getRuleType()))
            return new AuthResult<>(true, 0, maxCount, "联机码通过");
        if (SdkUtils.isExpired(rule.getAuthExpireTime()))
            return new AuthResult<>(true, 2, maxCount, "证书过期需要发码授权");
        if (SdkUtils.isExpired(rulesExpireTime))
            return new AuthResult<>(true, 3, maxCount, "规则过期");
        // A maxCount of 0 or less means no limit. For example, with maxCount 5 and a stored count
        // of 5 the result is code 2.
        if (maxCount > 0 && DataHelper.getQrCodeGenCount(userId, certId) >= maxCount)
            return new AuthResult<>(true, 2, maxCount, "达到发码个数上限开始发码授权");
        return new AuthResult<>(true, 0, maxCount, "通过校验");
    }

    /**
     * 封装初始化参数
     */
    private static void initSdkParams(Context app, String appid, String appKey, String userId, String ticket, String rsaKey) {

        // All six values are required, and a null context is rejected here as well.
        if (CheckUtil.isNull(app) || TextUtils.isEmpty(appid) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(ticket) || TextUtils.isEmpty(rsaKey))
            throw new IllegalArgumentException("The initialization parameter is empty");

        // DataHelper is checked before the first save below.
        DataHelper.checkInit();

        // Stores the application context derived from the given context.
        CallbackRegistry.appContext = ContextUtils.getAppContext(app);

        DataHelper.savePlatPublicKey(rsaKey);
        // The six holder slots receive the fixed signature type followed by the five arguments.
        StringHolder.setBufferOne("RSA2");
        StringHolder.setBufferTwo(rsaKey);
        StringHolder.setBufferThree(appid);
        StringHolder.setBufferFour(appKey);
        StringHolder.setBufferFive(userId);
        StringHolder.setBufferSix(ticket);
        SdkUtils.isAccepted(appid, appKey, userId, ticket);

        // Logging is set up last, after the parameters are stored.
        initSdk(app);
    }

    /**
     * 判断是否需要授权
     */
    public static Pair<Integer, String> checkNeedSynchronizeQrCodeRule(String userId, String certId, String serviceScope) {
        //未初始化
        if (!QrCodeSdkProxy.getInstance().isInitialized())
            return new Pair<>(0, "SDK未初始化");

        // Both an uninitialized SDK and empty parameters return code 0, the same code as a passing
        // check.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(certId) || TextUtils.isEmpty(serviceScope))
            return new Pair<>(0, "校验参数为空");

        //读取存储对象
        RefreshResult result = PersistenceHelper.getInstance().getOrLoadAuth(userId, certId);

        // A missing record or an empty certificate list both return code 2.
        if (CheckUtil.isNull(result))
            return new Pair<>(2, "发码授权信息为空");

        if (!CheckUtil.isNotEmpty(result.getCertList()))
            return new Pair<>(2, "发码授权信息中证书为空");

        String qrAuthExpireTime = result.getAuthRefreshTime();
        String rulesExpireTime = result.getRuleRefreshTime();
        //轮询证书列表
        AuthResult<Boolean, Integer, Integer, String> fourTupleResult = checkCertListAuth(userId, certId, serviceScope, result.getCertList(), qrAuthExpireTime, rulesExpireTime);
        SdkUtils.logDebug(String.format("checkNeedSynchronizeQrCodeRule.FourTuple-> isProcess: %s,checkResult: %s, max: %s, msg: %s", fourTupleResult.first, fourTupleResult.second, fourTupleResult.third, fourTupleResult.fourth));

        // Only the code and message are returned; the pass flag and maxCount are used just for
        // logging.
        return new Pair<>(fourTupleResult.second, fourTupleResult.fourth);
    }
}
