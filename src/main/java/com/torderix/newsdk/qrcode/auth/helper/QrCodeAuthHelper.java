/*
 * Checks a stored QR code auth result (RefreshResult) and exposes fields of its first certificate.
 * checkQrCodeAuth first validates the three ids, the result and the first certificate. It then
 * hands that certificate to CertInfoHelper.checkAuth, passing "the auth refresh time has not
 * passed" as isAfmValid and "the result was fetched within the last 5 s" as isInRange. The
 * accessors return "" or null unless isReady holds.
 */
package com.torderix.newsdk.qrcode.auth.helper;

import com.torderix.newsdk.qrcode.auth2.QrCodeRule;
import com.torderix.newsdk.qrcode.auth2.RefreshResult;
import com.torderix.newsdk.qrcode.callback.Callbacks;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.tuple.AuthResult;

/**
 * 二维码认证工具
 */
public class QrCodeAuthHelper {
    /**
     * 5 × 1000 = 5,000 ms, measured from the result's fetch time.
     */
    public static final long AUTH_WINDOW_MS = 5 * 1000;
    private final Callbacks.BooleanCallback authResultChecker = () -> hasQrCodeAuthResult();
    private final Callbacks.BooleanCallback certInfoChecker = () -> hasCertInfoEntry();
    private final Callbacks.LongCallback qrCodeChecker = () -> getCertValiditySeconds();
    private RefreshResult qrCodeAuthResult = null;

    public QrCodeAuthHelper(RefreshResult qrCodeAuthResult) {
        this.qrCodeAuthResult = qrCodeAuthResult;
    }

    /**
     * Example: expiresIn 60, forward 30 and backward 30 give 120. An empty rule gives 0.
     */
    public static long getValiditySeconds(QrCodeRule cert) {
        if (CheckUtil.isEmpty(cert)) {
            return 0;
        }
        return cert.getExpiresIn() + cert.getForwardTimeOffset() + cert.getBackwardTimeOffset();
    }

    private AuthResult<Boolean, String, Boolean, Boolean> buildAuthResult(String msg, boolean updateWhenRefresh) {
        return isWithinAuthWindow() ? new AuthResult<>(false, msg, true, updateWhenRefresh) :
                new AuthResult<>(false, msg, false, updateWhenRefresh);
    }

    private static void logQrCodeAuth(String msg) {
        SdkUtils.logDebug("QrCodeAuthHelper: " + msg);
    }

    private boolean isWithinAuthWindow() {
        if (!authResultChecker.getAsBoolean()) {
            return false;
        }
        long diff = System.currentTimeMillis() - qrCodeAuthResult.getFetchTime();
        // Works like CertInfoHelper's window: a diff of 0 or less, or above 5,000 ms, falls
        // outside it.
        return 0L < diff && diff <= AUTH_WINDOW_MS;
    }

    private boolean isAuthNotExpired() {
        if (!authResultChecker.getAsBoolean()) {
            return false;
        }
        // An empty refresh time counts as expired. Otherwise the current time must be at or before
        // the parsed refresh time.
        String refreshTime=qrCodeAuthResult.getAuthRefreshTime();
        if (!CheckUtil.isNotEmpty(refreshTime)) {
            return false;
        }
        long refreshTime2 = SdkUtils.parseTimestamp(refreshTime);
        return System.currentTimeMillis() <= refreshTime2;
    }

    private long getCertValiditySeconds() {
        if (!isReady()) {
            return 0;
        }
        QrCodeRule cert = qrCodeAuthResult.getCertList().get(0);
        // Returns only the first certificate's forward offset, or 0 when there is none.
        return CheckUtil.isEmpty(cert) ? 0L : cert.getForwardTimeOffset();
    }

    /**
     * Reads qrCodeAuthResult without a null check, so callers test authResultChecker first, as
     * isReady and checkQrCodeAuth do.
     */
    private boolean hasCertInfoEntry() {
        return CheckUtil.isNotEmpty(qrCodeAuthResult.getCertList()) && !CheckUtil.isEmpty(qrCodeAuthResult.getCertList().get(0));
    }

    private boolean hasQrCodeAuthResult() {
        return !CheckUtil.isEmpty(qrCodeAuthResult);
    }

    /**
     * tsmUserId is passed to checkAuth as cardId, and appId as serviceScope. Every early return
     * uses the same AuthResult layout as CertInfoHelper.
     */
    public synchronized AuthResult<Boolean, String, Boolean, Boolean> checkQrCodeAuth(String userId, String tsmUserId, String appId) {
        // 检查参数
        if (!CheckUtil.isAllNotEmpty(new String[]{userId, tsmUserId, appId})) {
            // Empty ids fail with the third value true and the fourth false, the reverse of the
            // null-result case below.
            return new AuthResult<>(false, "param is empty!", true, false);
        }
        // 检查qrcode 授权结果
        if (!authResultChecker.getAsBoolean()) {
            return new AuthResult<>(false, "QrCodeAuthResult is null!", false, true);
        }
        // 检查是否有证书列表
        if (!certInfoChecker.getAsBoolean()) {
            // The third value is true only inside the 5 s fetch window.
            return buildAuthResult("QrCodeAuthResult CertInfo  is null!", true);
        }
        // 检查证书
        return new CertInfoHelper(getCertInfo())
                .checkAuth(userId, tsmUserId, appId, isAuthNotExpired(), isWithinAuthWindow());
    }

    public String getCertId() {
        return isReady() ? qrCodeAuthResult.getCertList().get(0).getRuleType() : "";
    }

    public String getUserId() {
        return isReady() ? qrCodeAuthResult.getCertList().get(0).getServiceScope() : "";
    }

    public String getCertSecret() {
        return isReady() ? SdkUtils.transformWithDefaultKey(qrCodeAuthResult.getCertList().get(0).getCriterionScript()) : "";
    }

    /**
     * The && order matters: the cert-list check runs only after the result is known to be
     * non-empty.
     */
    public boolean isReady() {
        return authResultChecker.getAsBoolean() && certInfoChecker.getAsBoolean();
    }

    public QrCodeRule getCertInfo() {
        if (!isReady()) {
            return null;
        }
        return qrCodeAuthResult.getCertList().get(0);
    }
}
