/*
 * Holds the refresh period, rule and auth refresh times and the certificate rule list, using the
 * same JSON keys as the matching fields of AccessTokenResult, whose toRefreshResult builds one of
 * these.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;
import java.util.List;

public class RefreshResult {

    @JsonField(value = "refresh_period")
    private int refreshPeriod;  //状态刷新间隔
    @JsonField(value = "rule_refresh_time")
    private String ruleRefreshTime; //规则刷新时间
    @JsonField(value = "auth_refresh_time")
    private String authRefreshTime;
    @JsonField(value = "cert_list")
    private List<QrCodeRule> certList;  //证书列表
    /**
     * Set once at construction in epoch milliseconds with no setter, so for a converted
     * AccessTokenResult it reflects the moment of conversion.
     */
    private long fetchTime = System.currentTimeMillis();

    public long getFetchTime() {
        return fetchTime;
    }

    public void setRefreshPeriod(int refreshPeriod) {
        this.refreshPeriod = refreshPeriod;
    }

    public void setRuleRefreshTime(String ruleRefreshTime) {
        this.ruleRefreshTime = ruleRefreshTime;
    }

    /**
     * Keeps the given list reference rather than copying it.
     */
    public void setCertList(List<QrCodeRule> certList) {
        this.certList = certList;
    }

    public String getRuleRefreshTime() {
        return ruleRefreshTime;
    }

    public void setAuthRefreshTime(String authRefreshTime) {
        this.authRefreshTime = authRefreshTime;
    }

    public String getAuthRefreshTime() {
        return authRefreshTime;
    }

    public int getRefreshPeriod() {
        return refreshPeriod;
    }

    public List<QrCodeRule> getCertList() {
        return certList;
    }

}
