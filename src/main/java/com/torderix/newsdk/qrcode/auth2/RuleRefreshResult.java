/*
 * Holds a rule refresh: the refresh period, the rule and forced refresh times and a list of
 * RuleItem entries, each carrying the validity, generation, offset and limit settings for one rule
 * type and scope. Unlike the other result types its fetchTime has a setter, so it can be replaced
 * after construction instead of always meaning the construction moment. The times are kept as the
 * raw strings received.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;
import java.util.List;

public class RuleRefreshResult {

    @JsonField(value = "refresh_period")
    private int refreshPeriod;  //状态刷新间隔
    @JsonField(value = "rule_list")
    private List<RuleItem> ruleList;
    @JsonField(value = "rule_refresh_time")
    private String ruleRefreshTime;  //规则刷新时间
    @JsonField(value = "force_refresh_time")
    private String forceRefreshTime;  //强制刷新时间
    /**
     * Defaults to the construction time in epoch milliseconds until setFetchTime replaces it.
     */
    private long fetchTime = System.currentTimeMillis();

    public long getFetchTime() {
        return fetchTime;
    }

    public void setRefreshPeriod(int refreshPeriod) {
        this.refreshPeriod = refreshPeriod;
    }

    /**
     * Takes any long without checks; the value set here is what getFetchTime later returns.
     */
    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    public void setRuleRefreshTime(String ruleRefreshTime) {
        this.ruleRefreshTime = ruleRefreshTime;
    }

    /**
     * Stores the given list reference; getRuleList returns that same list, or null when none was
     * set.
     */
    public void setRuleList(List<RuleItem> ruleList) {
        this.ruleList = ruleList;
    }

    public String getRuleRefreshTime() {
        return ruleRefreshTime;
    }

    public void setForceRefreshTime(String forceRefreshTime) {
        this.forceRefreshTime = forceRefreshTime;
    }

    public String getForceRefreshTime() {
        return forceRefreshTime;
    }

    public int getRefreshPeriod() {
        return refreshPeriod;
    }

    public List<RuleItem> getRuleList() {
        return ruleList;
    }


    /**
     * Declared as a non-static inner class, so each instance is tied to an enclosing
     * RuleRefreshResult and is created with outer.new RuleItem().
     */
    public  class RuleItem{
        @JsonField(value = "rule_type")
        private String ruleType;
        /**
         * Like the other numeric fields here it reads 0 until set.
         */
        @JsonField(value = "expires_in")
        private int expiresIn;  //有效时间
        @JsonField(value = "terminal_time")
        private String terminalTime;    //终端时间
        @JsonField(value = "max_gen_count")
        private int maxGenCount;    //最大生成次数
        @JsonField(value = "service_scope")
        private String serviceScope;    //服务域
        /**
         * Both offsets are stored as long; nothing here checks their sign or bounds.
         */
        @JsonField(value = "forward_time_offset")
        private long forwardTimeOffset;  //误差时间正向补偿
        @JsonField(value = "backward_time_offset")
        private long backwardTimeOffset;    //误差时间负向补偿
        @JsonField(value = "voucher_scan_interval")
        private int voucherScanInterval;    //凭证扫描间隔时间
        @JsonField(value = "payment_limit")
        private int paymentLimit;   //扣款限制
        @JsonField(value = "custom_data")
        private String customData;  //自定义扩展域
        @JsonField(value = "city_id")
        private String cityId;  //城市编码
        @JsonField(value = "criterion_script")
        private String criterionScript; //脚本

        public String getRuleType() {
            return ruleType;
        }

        public void setRuleType(String ruleType) {
            this.ruleType = ruleType;
        }

        public void setExpiresIn(int expiresIn) {
            this.expiresIn = expiresIn;
        }

        /**
         * Only a long setter exists for this offset, so int arguments widen automatically at the
         * call.
         */
        public void setBackwardTimeOffset(long backwardTimeOffset) {
            this.backwardTimeOffset = backwardTimeOffset;
        }

        public int getExpiresIn() {
            return expiresIn;
        }

        public void setTerminalTime(String terminalTime) {
            this.terminalTime = terminalTime;
        }

        public void setMaxGenCount(int maxGenCount) {
            this.maxGenCount = maxGenCount;
        }

        /**
         * Two setForwardTimeOffset overloads exist; this one is chosen for long arguments, and the
         * one below for int arguments.
         */
        public void setForwardTimeOffset(long forwardTimeOffset) {
            this.forwardTimeOffset = forwardTimeOffset;
        }

        public String getTerminalTime() {
            return terminalTime;
        }

        public void setServiceScope(String serviceScope) {
            this.serviceScope = serviceScope;
        }

        /**
         * Widens the int into the long field, so setForwardTimeOffset(30) stores 30L exactly as
         * the long overload would.
         */
        public void setForwardTimeOffset(int forwardTimeOffset) {
            this.forwardTimeOffset = forwardTimeOffset;
        }

        public int getMaxGenCount() {
            return maxGenCount;
        }

        public void setCustomData(String customData) {
            this.customData = customData;
        }

        public void setVoucherScanInterval(int voucherScanInterval) {
            this.voucherScanInterval = voucherScanInterval;
        }

        /**
         * Returned as stored, with no fallback when an item omits its scope.
         */
        public String getServiceScope() {
            return serviceScope;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public void setPaymentLimit(int paymentLimit) {
            this.paymentLimit = paymentLimit;
        }

        public long getForwardTimeOffset() {
            return forwardTimeOffset;
        }

        public void setCriterionScript(String criterionScript) {
            this.criterionScript = criterionScript;
        }

        public long getBackwardTimeOffset() {
            return backwardTimeOffset;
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

        public String getCityId() {
            return cityId;
        }

        public String getCriterionScript() {
            return criterionScript;
        }

    }

}
