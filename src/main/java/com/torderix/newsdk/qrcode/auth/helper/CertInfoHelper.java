/*
 * Decides whether a single QrCodeRule certificate allows generating a QR code, and works out the
 * time window a generated code covers. checkAuth is the main entry point. It runs the presence,
 * service-scope, rule-type, expiry and remaining-count checks in that order and returns the first
 * failure as an AuthResult: the first value is the verdict and the second is the message. Every
 * other method tests certChecker first, so a helper built with an empty rule answers false, null,
 * 0 or "" without reading any fields. The date helpers combine the rule's expiresIn and
 * forward/backward offsets (in seconds) with a clock adjusted by the stored server time.
 */
package com.torderix.newsdk.qrcode.auth.helper;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.auth2.QrCodeRule;
import com.torderix.newsdk.qrcode.callback.Callbacks;
import com.torderix.newsdk.qrcode.storage.DataHelper;
import com.torderix.newsdk.qrcode.storage.ResultCode;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.ScopeUtils;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.tuple.AuthResult;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class CertInfoHelper {
    /**
     * Ten minutes: 10 × 60 × 1000 = 600,000 ms. This is the largest stored server time offset that
     * isAuthTimeValid accepts.
     */
    public static final long CLOCK_TOLERANCE_MS = 10 * 60 * 1000;
    /**
     * The lambda calls hasCertInfo on every use, so it always reflects the current certInfo field.
     */
    private final Callbacks.BooleanCallback certChecker = () -> hasCertInfo();
    private QrCodeRule certInfo = null;

    public CertInfoHelper(QrCodeRule certInfo) {
        this.certInfo = certInfo;
    }

    /**
     * The first value is always false. The third value is true only when the rule was fetched
     * within the last 5 seconds, as isWithinRefreshWindow decides.
     */
    private AuthResult<Boolean, String, Boolean, Boolean> buildAuthResult(String msg, boolean needRefresh) {
        return isWithinRefreshWindow() ? new AuthResult<>(false, msg, true, needRefresh) :
                new AuthResult<>(false, msg, false, needRefresh);
    }

    /**
     * Requires a non-empty rule, a non-empty user secret, and the voucher_no_list key somewhere in
     * that secret's text.
     */
    public static boolean isCertInfoValid(QrCodeRule cert) {
        return CheckUtil.isNotEmpty(cert) &&
                CheckUtil.isNotEmpty((Object) cert.getUserSecret()) &&
                UserSecretHelper.isVoucherListPresent(cert.getUserSecret());
    }

    private boolean isServiceScopeSupported(String serviceScope) {
        return certChecker.getAsBoolean() ? ScopeUtils.matches(serviceScope, certInfo.getServiceScope()) : false;
    }

    private static void logCertInfo(String msg) {
        SdkUtils.logDebug("CertInfoHelpr: " + msg);
    }

    /**
     * Example without a voucher list: with maxGenCount 5 and 4 stored generations the result is
     * true; once 5 are stored it is false.
     */
    private boolean isCountAvailable(String userId, String cardId) {
        if (!certChecker.getAsBoolean()) {
            return false;
        }
        UserSecretHelper userSecretHelper = UserSecretHelper.parse(certInfo.getUserSecret());
        // 有电子券号列表时，检测电子券号是否有效
        if (userSecretHelper.isVoucherAvailable()) {
            return userSecretHelper.hasVoucherNo();
        }
        // 否则根据生成的次数判断可用次数
        return DataHelper.getQrCodeGenCount(userId, cardId) < certInfo.getMaxGenCount();
    }

    /**
     * The current time must be strictly before the parsed authExpireTime; a time equal to it
     * counts as expired.
     */
    private boolean isAuthExpireTimeValid() {
        if (!certChecker.getAsBoolean()) {
            return false;
        }
        long authExpireTime = SdkUtils.parseTimestamp(certInfo.getAuthExpireTime());
        return System.currentTimeMillis() < authExpireTime;
    }

    private boolean isWithinRefreshWindow() {
        if (!certChecker.getAsBoolean()) {
            return false;
        }
        // diff must fall in (0, 5000] ms. A fetch time at or after now, or more than 5 s ago, is
        // outside the window.
        long diff = System.currentTimeMillis() - certInfo.getFetchTime();
        return 0L < diff && diff <= 5000;
    }

    private boolean hasCertInfo() {
        return !CheckUtil.isEmpty(certInfo);
    }

    public QrCodeRule getCertInfo() {
        return certInfo;
    }

    /**
     * 证书校验
     */
    public synchronized AuthResult<Boolean, String, Boolean, Boolean> checkAuth(String userId, String cardId, String serviceScope, boolean isAfmValid, boolean isInRange) {
        // 检查证书存在
        if (!certChecker.getAsBoolean()) {
            logCertInfo("CertInfo  is null! " + "证书为空!");
            return buildAuthResult("证书为空!", true);
        }
        // 校验业务范围是否一致
        if (!isServiceScopeSupported(serviceScope)) {
            logCertInfo("CertInfo unSupport serviceScope!" + "证书不支持该行业范围!");
            return buildAuthResult("证书不支持该行业范围!", true);
        }
        // 1. afm在线 返回检查afm结果
        if (!CheckUtil.isEqual("01", certInfo.getRuleType())) {
            if (!isAfmValid) {
                logCertInfo(String.format("userId:%s, cardId:%s isAuthRefreshTimeValid false ruletype is online!", userId, cardId));
            }
            // Any rule type other than "01" returns the caller's isAfmValid verdict, with
            // isInRange as the third value and true as the fourth. The expiry and count checks are
            // skipped in that case.
            return new AuthResult<>(isAfmValid, ResultCode.CLOCK_FAIL.getMessage(), isInRange, true);
        }
        // 2. afm离线 证书检查
        // 检查AuthExpireTime
        if (!isAuthExpireTimeValid()) {
            // The expiry check failed. If the server time offset is within tolerance, the clock is
            // trusted and the certificate is reported expired; otherwise the failure is reported
            // as a clock problem.
            if (isAuthTimeValid()) {
                logCertInfo("CertInfo AuthExpireTime inValid! " + "证书失效!");
                return buildAuthResult("证书失效!", true);
            }
            return buildAuthResult(ResultCode.CLOCK_FAIL.getMessage(), true);
        }
        // 检查可用次数
        if (!isCountAvailable(userId, cardId)) {
            // The third value tells whether a refresh can help: it is true when no codes have been
            // generated yet for this user and card and the rule was fetched within the last 5 s.
            return new AuthResult<>(false, "count is zero!", isSameCardAndRefreshable(userId, cardId), true);
        }
        // On success the fourth value is the inverse of isAfmValid.
        return new AuthResult<>(true, "success", false, !isAfmValid);
    }

    public Date addValidityPeriod(@NonNull Date date) {
        if (!certChecker.getAsBoolean()) {
            return null;
        }
        // Example: expiresIn 60, forward 30 and backward 30 give 120 s, so the result is date +
        // 120,000 ms. With no rule the method returns null.
        long totalSeconds = getTotalValiditySeconds();
        return new Date(date.getTime() + totalSeconds * 1000);
    }

    public boolean isSameCardAndRefreshable(String userId, String cardId) {
        return DataHelper.getQrCodeGenCount(userId, cardId) == 0 && isWithinRefreshWindow();
    }

    public Date computeStartDate() {
        // The start lies forwardTimeOffset seconds before the adjusted current time; an offset of
        // 30 moves it 30,000 ms back.
        return certChecker.getAsBoolean() ? new Date(getAdjustedNowMillis() - certInfo.getForwardTimeOffset() * 1000L) : null;
    }

    public long getTotalValiditySeconds() {
        if (!certChecker.getAsBoolean()) {
            return 0L;
        }
        return certInfo.getExpiresIn() + certInfo.getForwardTimeOffset() + certInfo.getBackwardTimeOffset();
    }

    public String getCertificateId() {
        return certChecker.getAsBoolean() ? certInfo.getRuleType() : null;
    }

    public String getCertPublicKey() {
        return certChecker.getAsBoolean() ? SdkUtils.transformWithDefaultKey(certInfo.getCriterionScript()) : "";
    }

    public long getAdjustedNowMillis() {
        // Subtracts the stored server time offset from the device clock. With no rule the raw
        // device clock is used.
        return CheckUtil.isEmpty(certInfo) ? System.currentTimeMillis() : System.currentTimeMillis() - certInfo.getServerTime();
    }

    public boolean isAuthTimeValid() {
        if (!certChecker.getAsBoolean()) {
            return false;
        }
        // The offset is compared by magnitude, so a device clock that is ahead or behind by less
        // than 600,000 ms passes.
        return Math.abs(certInfo.getServerTime()) < CLOCK_TOLERANCE_MS;
    }

    public boolean hasValidCertInfo() {
        return isCertInfoValid(certInfo);
    }

    public boolean isFirstVoucherValid() {
        if (!hasValidCertInfo()) {
            return false;
        }
        String userSecret = certInfo.getUserSecret();
        if (CheckUtil.isEmpty(userSecret)) {
            return false;
        }
        // userSecret is a keyed object holding the voucher list, so it is read through
        // UserSecretHelper. False when no voucher list or no voucher number is present.
        UserSecretHelper userSecretHelper = UserSecretHelper.parse(userSecret);
        return userSecretHelper.isVoucherAvailable() && userSecretHelper.hasVoucherNo();
    }
}
