/*
 * Holds one certificate rule from a cert_list: criterion and signing settings, user secret and
 * certificate data, validity and generation limits, clock-offset allowances and the QR code
 * format. Most fields come from JSON keys; serverTime and fetchTime have no JsonField mapping and
 * are kept locally. Many of its keys, such as rule_type, expires_in, max_gen_count and the two
 * time offsets, are the same ones RuleRefreshResult.RuleItem reads.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;

public class QrCodeRule {
    /**
     * Read as a string and returned unchanged; nothing here restricts it to a known set of rule
     * types.
     */
    @JsonField(value = "rule_type")
    private String ruleType;
    @JsonField(value = "criterion_type")
    private String criterionType;   //凭证类型
    @JsonField(value = "criterion_version")
    private String criterionVersion;    //凭证版本
    @JsonField(value = "sign_algorithms")
    private String signAlgorithms;  //签名算法
    /**
     * Stored as given; getUserSecret returns the same string reference.
     */
    @JsonField(value = "user_secret")
    private String userSecret;
    @JsonField(value = "service_scope")
    private String serviceScope;    //服务域
    @JsonField(value = "cert_no")
    private String certNo;  //证书序列号
    /**
     * Kept as the raw string from JSON; no date parsing or comparison happens in this class.
     */
    @JsonField(value = "auth_expire_time")
    private String authExpireTime;
    /**
     * Kept as one string exactly as received; nothing in this class parses it.
     */
    @JsonField(value = "cert_info")
    private String certInfo;
    @JsonField(value = "expires_in")
    private int expiresIn;  //有效期
    @JsonField(value = "terminal_time")
    private String terminalTime;    //终端时间
    /**
     * The int fields here read 0 until set, so a zero may mean the value was never supplied.
     */
    @JsonField(value = "max_gen_count")
    private int maxGenCount;    //最大生成次数
    @JsonField(value = "voucher_scan_interval")
    private int voucherScanInterval;    //扫描间隔时间
    @JsonField(value = "payment_limit")
    private int paymentLimit;   //扣款限制
    /**
     * Both offsets are long values taken as given; this class does not check their sign or size.
     */
    @JsonField(value = "forward_time_offset")
    private long forwardTimeOffset;
    @JsonField(value = "backward_time_offset")
    private long backwardTimeOffset;
    @JsonField(value = "custom_data")
    private String customData;  //自定义扩展域
    @JsonField(value = "city_id")
    private String cityId;  //城市id
    @JsonField(value = "criterion_script")
    private String criterionScript; //脚本
    @JsonField(value = "qrcode_format")
    private String qrcodeFormat;    //二维码格式
    /**
     * Not mapped from JSON, so it stays 0 until setServerTime is called.
     */
    private long serverTime;
    /**
     * Captured at construction in epoch milliseconds and moved forward only by updateFetchTime, so
     * it marks the latest local fetch of this rule.
     */
    private long fetchTime = System.currentTimeMillis();

    /**
     * After updateFetchTime this gives the time of the most recent refresh, not of construction.
     */
    public long getFetchTime() {
        return fetchTime;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    /**
     * Resets fetchTime to the current clock; there is no setter that takes an explicit value.
     */
    public void updateFetchTime() {
        this.fetchTime = System.currentTimeMillis();
    }

    public void setMaxGenCount(int maxGenCount) {
        this.maxGenCount = maxGenCount;
    }

    public void setForwardTimeOffset(long forwardTimeOffset) {
        this.forwardTimeOffset = forwardTimeOffset;
    }

    public void setCriterionType(String criterionType) {
        this.criterionType = criterionType;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setVoucherScanInterval(int voucherScanInterval) {
        this.voucherScanInterval = voucherScanInterval;
    }

    public void setBackwardTimeOffset(long backwardTimeOffset) {
        this.backwardTimeOffset = backwardTimeOffset;
    }

    public void setCriterionVersion(String criterionVersion) {
        this.criterionVersion = criterionVersion;
    }

    public void setPaymentLimit(int paymentLimit) {
        this.paymentLimit = paymentLimit;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setSignAlgorithms(String signAlgorithms) {
        this.signAlgorithms = signAlgorithms;
    }

    public String getCriterionType() {
        return criterionType;
    }

    public void setUserSecret(String userSecret) {
        this.userSecret = userSecret;
    }

    public String getCriterionVersion() {
        return criterionVersion;
    }

    public void setServiceScope(String serviceScope) {
        this.serviceScope = serviceScope;
    }

    public String getSignAlgorithms() {
        return signAlgorithms;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public String getUserSecret() {
        return userSecret;
    }

    public void setAuthExpireTime(String authExpireTime) {
        this.authExpireTime = authExpireTime;
    }

    public String getServiceScope() {
        return serviceScope;
    }

    public void setCertInfo(String certInfo) {
        this.certInfo = certInfo;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setTerminalTime(String terminalTime) {
        this.terminalTime = terminalTime;
    }

    public String getAuthExpireTime() {
        return authExpireTime;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getCertInfo() {
        return certInfo;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setCriterionScript(String criterionScript) {
        this.criterionScript = criterionScript;
    }

    public String getTerminalTime() {
        return terminalTime;
    }

    public void setQrcodeFormat(String qrcodeFormat) {
        this.qrcodeFormat = qrcodeFormat;
    }

    public int getMaxGenCount() {
        return maxGenCount;
    }

    public int getVoucherScanInterval() {
        return voucherScanInterval;
    }

    public int getPaymentLimit() {
        return paymentLimit;
    }

    public String getCustomData() {
        return customData;
    }

    public long getForwardTimeOffset() {
        return forwardTimeOffset;
    }

    public long getBackwardTimeOffset() {
        return backwardTimeOffset;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCriterionScript() {
        return criterionScript;
    }

    public String getQrcodeFormat() {
        return qrcodeFormat;
    }

}
