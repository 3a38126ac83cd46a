/*
 * Holds the fields parsed from a user secret JSON string, and each JsonField annotation names the
 * snake_case key its field maps to. The getters and setters do no copying or checking.
 * getVoucherNoList returns the stored array, which UserSecretHelper.popVoucherNo replaces through
 * setVoucherNoList.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;

public class UserAuthInfo {
    @JsonField(value = "sm2_userid")
    private String sm2UserId;

    @JsonField(value = "biz_user_id")
    private String bizUserId;

    /**
     * The voucher numbers are kept as an array in list order, and UserSecretHelper consumes them
     * from index 0.
     */
    @JsonField(value = "voucher_no_list")
    private String[] voucherNoList;

    @JsonField(value = "public_secret")
    private String publicSecret;

    @JsonField(value = "private_secret")
    private String privateSecret;

    public String getSm2UserId() {
        return sm2UserId;
    }

    public void setSm2UserId(String sm2UserId) {
        this.sm2UserId = sm2UserId;
    }

    public void setVoucherNoList(String[] voucherNoList) {
        this.voucherNoList = voucherNoList;
    }

    public String getBizUserId() {
        return bizUserId;
    }

    public void setBizUserId(String bizUserId) {
        this.bizUserId = bizUserId;
    }

    public void setPublicSecret(String publicSecret) {
        this.publicSecret = publicSecret;
    }

    public String[] getVoucherNoList() {
        return voucherNoList;
    }

    public String getPublicSecret() {
        return publicSecret;
    }

    public void setPrivateSecret(String privateSecret) {
        this.privateSecret = privateSecret;
    }

    public String getPrivateSecret() {
        return privateSecret;
    }
}
