/*
 * Holds a request as fourteen strings (channel, image, customer identity, contact, signing fields
 * and a token) and moves it between Android components as a Parcelable. writeToParcel writes the
 * fields one by one, and the Parcel constructor reads them back in the identical order. CREATOR
 * wires that constructor into the platform's unmarshalling. The no-argument constructor is for
 * building a request through the setters instead.
 */
package org.velsatia.eticket.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceStorageReqParams implements Parcelable {

    private static final long serialVersionUID = 1L;

    private String channelID;
    private String image;
    private String custId;
    private String custName;
    private String idType;
    private String idNo;
    private String commonSite;
    private String remark;
    private String createTime;
    private String mobile;
    private String signType;
    private String paySign;
    private String whiteSign;
    private String token;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so a field added, removed or reordered in one method but not the other shifts every
     * later value into the wrong field. readString returns null where null was written, so unset
     * fields survive the round trip as null.
     */
    protected FaceStorageReqParams(Parcel in) {
        channelID = in.readString();
        image = in.readString();
        custId = in.readString();
        custName = in.readString();
        idType = in.readString();
        idNo = in.readString();
        commonSite = in.readString();
        remark = in.readString();
        createTime = in.readString();
        mobile = in.readString();
        signType = in.readString();
        paySign = in.readString();
        whiteSign = in.readString();
        token = in.readString();
    }

    /**
     * The platform looks up this field by the name CREATOR when unmarshalling, so it must keep
     * that name and stay public and static. newArray returns an array whose slots are all null.
     */
    public static final Creator<FaceStorageReqParams> CREATOR = new Creator<FaceStorageReqParams>() {
        @Override
        public FaceStorageReqParams createFromParcel(Parcel in) {
            return new FaceStorageReqParams(in);
        }

        @Override
        public FaceStorageReqParams[] newArray(int size) {
            return new FaceStorageReqParams[size];
        }
    };

    public static Creator<FaceStorageReqParams> getCREATOR() {
        return CREATOR;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public FaceStorageReqParams() {
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getCommonSite() {
        return commonSite;
    }

    public void setCommonSite(String commonSite) {
        this.commonSite = commonSite;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getPaySign() {
        return paySign;
    }

    public void setPaySign(String paySign) {
        this.paySign = paySign;
    }

    public String getWhiteSign() {
        return whiteSign;
    }

    public void setWhiteSign(String whiteSign) {
        this.whiteSign = whiteSign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled data holds no file descriptors, which fits because
        // every field is written as a plain string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(channelID);
        parcel.writeString(image);
        parcel.writeString(custId);
        parcel.writeString(custName);
        parcel.writeString(idType);
        parcel.writeString(idNo);
        parcel.writeString(commonSite);
        parcel.writeString(remark);
        parcel.writeString(createTime);
        parcel.writeString(mobile);
        parcel.writeString(signType);
        parcel.writeString(paySign);
        parcel.writeString(whiteSign);
        parcel.writeString(token);
    }
}
