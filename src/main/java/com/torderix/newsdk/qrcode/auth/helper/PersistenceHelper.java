/*
 * Keeps in-memory caches of rule results (AccessTokenResult) and QR code auth results
 * (RefreshResult), loads each from DataHelper on a cache miss, and writes changes back when
 * persistAll runs. serializedCache holds the last JSON read or written for each key in either
 * cache. Persisting therefore skips entries whose JSON is unchanged and saves only the rest.
 * Changes made through putRule, putAuth or in-place edits of a cached object stay in memory until
 * persistAll runs; syncQrCodeRule and addCertInfo call it themselves. One process-wide instance is
 * reached through getInstance.
 */
package com.torderix.newsdk.qrcode.auth.helper;

import com.torderix.newsdk.qrcode.auth2.AccessTokenResult;
import com.torderix.newsdk.qrcode.auth2.QrCodeRule;
import com.torderix.newsdk.qrcode.auth2.RefreshResult;
import com.torderix.newsdk.qrcode.auth2.RuleRefreshResult;
import com.torderix.newsdk.qrcode.storage.DataHelper;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.JsonUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.tuple.Pair;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PersistenceHelper {
    /**
     * Keyed by the value passed as virtualCardNo or userId. ConcurrentHashMap rejects null keys
     * and null values.
     */
    private Map<String, AccessTokenResult> ruleCache = new ConcurrentHashMap<>();
    /**
     * Shared by both caches. An entry holds the JSON of the value last loaded from or saved to
     * storage under that key.
     */
    private Map<String, String> serializedCache = new ConcurrentHashMap<>();
    /**
     * Keyed by CheckUtil.buildKey of userId and tsmUserId.
     */
    private Map<String, RefreshResult> authCache = new ConcurrentHashMap<>();

    private PersistenceHelper() {
    }

    /**
     * The JVM initializes the holder class only once, on the first call, even under concurrent
     * calls, so the single instance is created lazily.
     */
    public static final PersistenceHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void loadRuleIntoCache(String virtualCardNo) {
        AccessTokenResult sdkAuth = DataHelper.getSdkAuth(virtualCardNo);
        if (sdkAuth != null) {
            ruleCache.put(virtualCardNo, sdkAuth);
            // Seeding the snapshot means a persist right after loading writes nothing unless the
            // object has changed.
            serializedCache.put(virtualCardNo, JsonUtil.toJson(sdkAuth));
        }
    }

    /**
     * 二维码信息
     */
    private RefreshResult loadAuthIntoCache(String userId, String tsmUserId) {
        String key = CheckUtil.buildKey(new String[]{userId, tsmUserId});
        RefreshResult auth = DataHelper.getQrCodeAuth(key);
        // When storage holds no auth for this key, the method returns null and caches nothing.
        if (CheckUtil.isEmpty(auth)) {
            return null;
        }
        authCache.put(key, auth);
        serializedCache.put(key, JsonUtil.toJson(auth));
        return auth;
    }

    private static void logPersistence(String msg) {
        SdkUtils.logDebug("PersistenceHelper: " + msg);
    }


    /**
     * Serializes each cached rule and compares the result with its snapshot; only entries that
     * differ are saved and have their snapshot updated. Because the snapshot is a string rather
     * than the object, in-place edits to a cached object after loading are still detected.
     */
    private void persistRules() {
        for (Map.Entry<String, AccessTokenResult> entry : ruleCache.entrySet()) {
            String key = entry.getKey();
            AccessTokenResult node = ruleCache.get(key);
            // get returns null when another thread removed the key after iteration reached it. The
            // key is then dropped from both maps and null is passed to saveSdkAuth.
            if (node == null) {
                ruleCache.remove(key);
                serializedCache.remove(key);
                node = null;
            } else {
                String data = JsonUtil.toJson(node);
                if (CheckUtil.isEqual(data, serializedCache.get(key))) {
                    continue;
                }
                serializedCache.put(key, data);
            }
            DataHelper.saveSdkAuth(key, node);
        }
    }

    /**
     * Runs the same compare-and-save pass as persistRules, this time for auth results, saving
     * through saveQrCodeAuth.
     */
    private void persistAuths() {
        for (Map.Entry<String, RefreshResult> entry : authCache.entrySet()) {
            String key = entry.getKey();
            RefreshResult node = authCache.get(key);
            if (node == null) {
                authCache.remove(key);
                serializedCache.remove(key);
                node = null;
            } else {
                String data = JsonUtil.toJson(node);
                if (CheckUtil.isEqual(data, serializedCache.get(key))) {
                    continue;
                }
                serializedCache.put(key, data);
            }
            DataHelper.saveQrCodeAuth(key, node);
        }
    }

    /**
     * Returns this for chaining. An empty card number is ignored, and a null rule removes the
     * cached entry. Nothing is written to storage here.
     */
    public PersistenceHelper putRule(String virtualCardNo, AccessTokenResult rule) {
        if (!CheckUtil.isNotEmpty(virtualCardNo)) {
            return this;
        }
        if (rule != null) {
            ruleCache.put(virtualCardNo, rule);
        } else {
            ruleCache.remove(virtualCardNo);
        }
        return this;
    }

    /**
     * 读取二维码信息
     */
    public RefreshResult getOrLoadAuth(String userId, String tsmUserId) {
        String key = CheckUtil.buildKey(new String[]{userId, tsmUserId});
        RefreshResult auth = authCache.get(key);
        // A cache miss, or an empty cached value, falls back to storage. The result is null when
        // storage has no auth either.
        return CheckUtil.isEmpty(auth) ? loadAuthIntoCache(userId, tsmUserId) : auth;
    }

    /**
     * 读取二维码规则信息
     */
    public AccessTokenResult getOrLoadRule(String userId) {
        // Loads from storage only when the cache lacks a usable entry. The second get returns null
        // if storage had none too.
        if (CheckUtil.isEmpty(ruleCache.get(userId))) {
            loadRuleIntoCache(userId);
        }
        return ruleCache.get(userId);
    }

    /**
     * When the stored auth's first cert and the first rule item share a service scope, copies the
     * rule item's settings onto that cert and then persists. The Pair's first value is success and
     * the second is a message naming the step that failed.
     */
    public Pair<Boolean, String> syncQrCodeRule(String userId, String tsmUserId, RuleRefreshResult ruleResult) {
        if (CheckUtil.isEmpty(ruleResult)) {
            return new Pair<>(false, "[syncQrCodeRule] ruleResult is null");
        }
        RefreshResult _QrCodeAuthResult = getOrLoadAuth(userId, tsmUserId);
        if (CheckUtil.isEmpty(_QrCodeAuthResult)) {
            return new Pair<>(false, "[syncQrCodeRule] _QrCodeAuthResult is null");
        }
        // The refresh time is copied before the list checks. It therefore stays on the cached
        // object even when a later check fails, and the next persistAll writes it.
        if (CheckUtil.isNotEmpty(ruleResult.getRuleRefreshTime())) {
            _QrCodeAuthResult.setRuleRefreshTime(ruleResult.getRuleRefreshTime());
        }
        if (CheckUtil.isNotEmpty(_QrCodeAuthResult.getCertList())
                && CheckUtil.isNotEmpty(ruleResult.getRuleList())) {
            // Only index 0 of each list is used; any further rules or certificates are ignored.
            RuleRefreshResult.RuleItem _RuleInfo = ruleResult.getRuleList().get(0);
            QrCodeRule _CertInfo = _QrCodeAuthResult.getCertList().get(0);
            if (CheckUtil.isEmpty(_CertInfo)) {
                return new Pair<>(false, "[syncQrCodeRule] _CertInfo is null");
            } else {
                if (CheckUtil.isEmpty(_RuleInfo)) {
                    return new Pair<>(false, "[syncQrCodeRule] _RuleInfo is null");
                } else {
                    // Service scope equality gates the copy, so setServiceScope below writes back
                    // the same value.
                    if (CheckUtil.isEqual(_CertInfo.getServiceScope(), _RuleInfo.getServiceScope())) {
                        _CertInfo.setRuleType(_RuleInfo.getRuleType());

                        _CertInfo.setBackwardTimeOffset(_RuleInfo.getBackwardTimeOffset());
                        _CertInfo.setForwardTimeOffset(_RuleInfo.getForwardTimeOffset());

                        _CertInfo.setMaxGenCount(_RuleInfo.getMaxGenCount());
                        _CertInfo.setTerminalTime(_RuleInfo.getTerminalTime());
                        _CertInfo.setExpiresIn(_RuleInfo.getExpiresIn());

                        _CertInfo.setServiceScope(_RuleInfo.getServiceScope());
                        _CertInfo.setVoucherScanInterval(_RuleInfo.getVoucherScanInterval());

                        _CertInfo.setPaymentLimit(_RuleInfo.getPaymentLimit());
                        _CertInfo.setCustomData(_RuleInfo.getCustomData());
                        _CertInfo.setCriterionScript(_RuleInfo.getCriterionScript());
                        _CertInfo.setCityId(_RuleInfo.getCityId());
                        _CertInfo.updateFetchTime();

                        // Resets the stored generation count, which
                        // CertInfoHelper.isCountAvailable compares against the newly copied
                        // maxGenCount.
                        DataHelper.resetQrCodeGenCount(userId, tsmUserId);

                        // The cert was changed in place inside the cached auth. Its JSON now
                        // differs from the snapshot, so persistAuths saves it.
                        persistAll();

                        return new Pair<>(true, "[syncQrCodeRule] success!");
                    } else {
                        return new Pair<>(false, "[syncQrCodeRule] ServiceScope is different");
                    }
                }
            }
        } else {
            return new Pair<>(false, "[syncQrCodeRule] CertList or RuleInfos is empty!");
        }

    }

    /**
     * Changes memory only. A null auth throws NullPointerException because ConcurrentHashMap
     * rejects null values.
     */
    public void putAuth(String userId, String tsmUserId, RefreshResult auth) {
        String key = CheckUtil.buildKey(new String[]{userId, tsmUserId});
        authCache.put(key, auth);
    }

    /**
     * Replaces the whole cert list with a one-element list holding certInfo, then persists.
     * Returns false when no auth exists for this user pair.
     */
    public boolean addCertInfo(String userId, String tsmUserId, QrCodeRule certInfo) {
        RefreshResult auth = getOrLoadAuth(userId, tsmUserId);
        if (CheckUtil.isEmpty(auth)) {
            return false;
        }
        ArrayList<QrCodeRule> certInfos = new ArrayList<>();
        certInfos.add(certInfo);
        auth.setCertList(certInfos);
        persistAll();
        return true;
    }

    /**
     * Returns the rule type of the first certificate, or "" when there is no auth or no
     * certificate.
     */
    public String getCertIdOf(String userId, String tsmUserId) {
        RefreshResult auth = getOrLoadAuth(userId, tsmUserId);
        if (!CheckUtil.isEmpty(auth)) {
            return CheckUtil.isNotEmpty(auth.getCertList())
                    ? auth.getCertList().get(0).getRuleType() : "";
        } else {
            return "";
        }
    }

    /**
     * Rules are written before auths, and each pass writes only the entries that changed.
     */
    public void persistAll() {
        persistRules();
        persistAuths();
    }

    /**
     * Clears the three memory maps before wiping stored data, so no cached copy outlives the
     * storage wipe.
     */
    public void clearAll() {
        logPersistence("clear all cache data!!!!");
        if (serializedCache != null) {
            serializedCache.clear();
        }
        if (ruleCache != null) {
            ruleCache.clear();
        }
        if (authCache != null) {
            authCache.clear();
        }
        DataHelper.clearAll();
        DataHelper.clearH5Cache();
    }

    private static class InstanceHolder {
        private static final PersistenceHelper INSTANCE = new PersistenceHelper();
    }
}
