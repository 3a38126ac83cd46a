/*
 * Holds the access credentials, refresh timings and certificate rule list returned for an
 * access-token request, and turns the refresh part into a RefreshResult. Fields are filled through
 * setters or the JsonField mapping. isValid gates toRefreshResult, so callers must handle a null
 * return when either refresh time or the cert list is absent.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;
import java.util.List;

public class AccessTokenResult {

    @JsonField(value = "access_public_secret")
    private String accessPublicSecret;
    @JsonField(value = "access_private_secret")
    private String accessPrivateSecret;
    @JsonField(value = "access_app_id")
    private String accessAppId; //app_id
    @JsonField(value = "access_expires_in")
    private int accessExpiresIn;    //access_token过期时间
    @JsonField(value = "refresh_period")
    private int refreshPeriod;  //状态刷新间隔
    @JsonField(value = "cert_list")
    private List<QrCodeRule> certList;  //证书列表
    @JsonField(value = "rule_refresh_time")
    private String ruleRefreshTime;  //规则刷新时间
    @JsonField(value = "auth_refresh_time")
    private String authRefreshTime;
    /**
     * Set once at construction, in epoch milliseconds, and never changed because there is no
     * setter, so it records when this object was built.
     */
    private long fetchTime = System.currentTimeMillis();

    public long getFetchTime() {
        return fetchTime;
    }

    public void setAccessExpiresIn(int accessExpiresIn) {
        this.accessExpiresIn = accessExpiresIn;
    }

    public void setAccessPublicSecret(String accessPublicSecret) {
        this.accessPublicSecret = accessPublicSecret;
    }

    public void setCertList(List<QrCodeRule> certList) {
        this.certList = certList;
    }

    public String getAccessPublicSecret() {
        return accessPublicSecret;
    }

    public void setRefreshPeriod(int refreshPeriod) {
        this.refreshPeriod = refreshPeriod;
    }

    public void setAccessPrivateSecret(String accessPrivateSecret) {
        this.accessPrivateSecret = accessPrivateSecret;
    }

    public String getAccessPrivateSecret() {
        return accessPrivateSecret;
    }

    public void setAccessAppId(String accessAppId) {
        this.accessAppId = accessAppId;
    }

    public String getAccessAppId() {
        return accessAppId;
    }

    public void setRuleRefreshTime(String ruleRefreshTime) {
        this.ruleRefreshTime = ruleRefreshTime;
    }

    public int getAccessExpiresIn() {
        return accessExpiresIn;
    }

    public void setAuthRefreshTime(String authRefreshTime) {
        this.authRefreshTime = authRefreshTime;
    }

    public int getRefreshPeriod() {
        return refreshPeriod;
    }

    public String getRuleRefreshTime() {
        return ruleRefreshTime;
    }

    public String getAuthRefreshTime() {
        return authRefreshTime;
    }

    public List<QrCodeRule> getCertList() {
        return certList;
    }

    /**
     * True only when CheckUtil accepts both refresh-time strings together and also the cert list;
     * the secrets, app id and access expiry are not checked.
     */
    public boolean isValid() {
        return CheckUtil.isNotEmpty(new String[]{authRefreshTime, ruleRefreshTime}) && CheckUtil.isNotEmpty(certList);
    }

    /**
     * Copies only the refresh period, both refresh times and the cert list; the secrets, app id
     * and access expiry stay behind.
     */
    public RefreshResult toRefreshResult() {
        if (!isValid()) {
            return null;
        }
        // The new RefreshResult stamps its own fetchTime now, so it shows the moment of conversion
        // rather than this object's getFetchTime().
        RefreshResult refreshResult = new RefreshResult();
        refreshResult.setAuthRefreshTime(authRefreshTime);
        refreshResult.setRefreshPeriod(refreshPeriod);
        refreshResult.setRuleRefreshTime(ruleRefreshTime);
        // Passes the same list reference, so later changes to the list through either object are
        // seen by both.
        refreshResult.setCertList(certList);
        return refreshResult;
    }
}
