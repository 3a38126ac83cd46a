/*
 * Mutable holder of merchant and terminal settings, endpoint strings and a customer's identity,
 * contact and card details, all as strings. Each field has a plain getter and setter with no
 * checks. Unlike several neighbouring holders, the class is neither Serializable nor Parcelable,
 * so as it stands it cannot be put into an Intent extra or a Bundle.
 */
package org.velsatia.eticket.bean;

/**
 * 刷脸入口参数
 */
public class FacePayInputParams {
    /**
     * Fields have no access modifier, so any class in org.velsatia.eticket.bean can read or
     * overwrite them directly, bypassing the setters; both routes touch the same field.
     */
    String zhenZhou_ccbNonce;
    String branchId;
    String merchantId;
    String posId;
    String txnFcnNo;
    String CCB_URLPoid;
    String CCB_URLAddress;
    String CCB_Postpath;

    /** 身份证号码 **/
    String certNo;
    /** 用户名称 **/
    String custName;
    /** 手机号 **/
    String phoneNo;
    /** 刷卡方式 **/
    String payWayStyle;
    /** 银行卡号 **/
    String crdtNo;
    /** 卡类型 **/
    String crdtTpCd;
    /**
     * Stored independently of phoneNo, just as userName is of custName. Setting one of a pair
     * never fills in the other, so callers must set each field they rely on.
     */
    String signMblphNo;
    String channel;
    String userName;
    public String getZhenZhou_ccbNonce() {
        return zhenZhou_ccbNonce;
    }

    public void setZhenZhou_ccbNonce(String zhenZhou_ccbNonce) {
        this.zhenZhou_ccbNonce = zhenZhou_ccbNonce;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getTxnFcnNo() {
        return txnFcnNo;
    }

    public void setTxnFcnNo(String txnFcnNo) {
        this.txnFcnNo = txnFcnNo;
    }

    public String getCCB_URLPoid() {
        return CCB_URLPoid;
    }

    public void setCCB_URLPoid(String CCB_URLPoid) {
        this.CCB_URLPoid = CCB_URLPoid;
    }

    public String getCCB_URLAddress() {
        return CCB_URLAddress;
    }

    public void setCCB_URLAddress(String CCB_URLAddress) {
        this.CCB_URLAddress = CCB_URLAddress;
    }

    public String getCCB_Postpath() {
        return CCB_Postpath;
    }

    public void setCCB_Postpath(String CCB_Postpath) {
        this.CCB_Postpath = CCB_Postpath;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPayWayStyle() {
        return payWayStyle;
    }

    public void setPayWayStyle(String payWayStyle) {
        this.payWayStyle = payWayStyle;
    }

    public String getCrdtNo() {
        return crdtNo;
    }

    public void setCrdtNo(String crdtNo) {
        this.crdtNo = crdtNo;
    }

    public String getCrdtTpCd() {
        return crdtTpCd;
    }

    public void setCrdtTpCd(String crdtTpCd) {
        this.crdtTpCd = crdtTpCd;
    }

    public String getSignMblphNo() {
        return signMblphNo;
    }

    public void setSignMblphNo(String signMblphNo) {
        this.signMblphNo = signMblphNo;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
