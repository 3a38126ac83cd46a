/*
 * Holds one voucher as read from JSON: voucher and trip numbers, the QR code payload with its mode
 * and format, the creation time, expiry and direction. Every field is mapped from a JSON key and
 * stored without checks.
 */
package com.torderix.newsdk.qrcode.auth2;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;

public class VoucherData {
    @JsonField(value = "voucher_no")
    private String voucherNo;   //票号
    /**
     * The QR code content is kept as one string; rendering or decoding it is left to callers.
     */
    @JsonField(value = "qrcode_data")
    private String qrcodeData;
    @JsonField(value = "trip_no")
    private String tripNo;  //行程ID
    /**
     * Kept as the received string; no date parsing or comparison with expiresIn happens here.
     */
    @JsonField(value = "create_time")
    private String createTime;  //创建时间
    /**
     * An int that stays 0 when never set.
     */
    @JsonField(value = "expires_in")
    private int expiresIn;  //过期时间
    @JsonField(value = "qrcode_mode")
    private String qrcodeMode;  //二维码形式
    /**
     * A plain string; no set of allowed values is checked here.
     */
    @JsonField(value = "direction")
    private String direction;
    @JsonField(value = "qrcode_format")
    private String qrcodeFormat;    //二维码数据格式


    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getQrcodeData() {
        return qrcodeData;
    }

    public void setQrcodeData(String qrcodeData) {
        this.qrcodeData = qrcodeData;
    }

    public String getTripNo() {
        return tripNo;
    }

    public void setTripNo(String tripNo) {
        this.tripNo = tripNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setQrcodeMode(String qrcodeMode) {
        this.qrcodeMode = qrcodeMode;
    }

    public String getQrcodeMode() {
        return qrcodeMode;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDirection() {
        return direction;
    }

    public void setQrcodeFormat(String qrcodeFormat) {
        this.qrcodeFormat = qrcodeFormat;
    }

    public String getQrcodeFormat() {
        return qrcodeFormat;
    }
}
