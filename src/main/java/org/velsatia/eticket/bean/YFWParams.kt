/*
 * Passes a set of customer, card and terminal strings from one screen to another as a Parcelable.
 * All 22 properties are nullable, start null, and are written and read as strings in declaration
 * order. A value that was null when written comes back null after the round trip. The companion's
 * CREATOR is what Android looks up to rebuild an instance from an Intent or Bundle.
 */
package org.velsatia.eticket.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Parameters handed to the CCB face-pay and payment screens (registration, opening, arrears payment).
 */
class YFWParams() : Parcelable {
    /**
     * Kotlin derives the accessors by capitalising the first letter, so Java callers see
     * getBRANCHID and setBRANCHID, matching the names used by the Java request beans.
     */
    var bRANCHID: String? = null
    var cCBTraceId: String? = null
    var channelID: String? = null
    var commonSite: String? = null
    var crdt_No: String? = null
    var crdt_TpCd: String? = null
    var cst_AccNo_ShrtNm: String? = null
    var custName: String? = null
    var custid: String? = null
    var debt_flag: String? = null
    var idNo: String? = null
    var idType: String? = null
    var mERCHANTID: String? = null
    var openSign: String? = null
    var pOSID: String? = null
    var pay_Type: String? = null
    var signType: String? = null
    var sign_MblPh_No: String? = null
    var token: String? = null
    var txn_Fcn_No: String? = null
    var updateTime: String? = null
    var white_flag: String? = null

    /**
     * Reads the 22 strings in exactly the order writeToParcel writes them. Adding, removing or
     * moving a property in only one of the two methods shifts every later value into the wrong
     * field.
     */
    constructor(source: Parcel) : this() {
        bRANCHID = source.readString()
        cCBTraceId = source.readString()
        channelID = source.readString()
        commonSite = source.readString()
        crdt_No = source.readString()
        crdt_TpCd = source.readString()
        cst_AccNo_ShrtNm = source.readString()
        custName = source.readString()
        custid = source.readString()
        debt_flag = source.readString()
        idNo = source.readString()
        idType = source.readString()
        mERCHANTID = source.readString()
        openSign = source.readString()
        pOSID = source.readString()
        pay_Type = source.readString()
        signType = source.readString()
        sign_MblPh_No = source.readString()
        token = source.readString()
        txn_Fcn_No = source.readString()
        updateTime = source.readString()
        white_flag = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(bRANCHID)
        dest.writeString(cCBTraceId)
        dest.writeString(channelID)
        dest.writeString(commonSite)
        dest.writeString(crdt_No)
        dest.writeString(crdt_TpCd)
        dest.writeString(cst_AccNo_ShrtNm)
        dest.writeString(custName)
        dest.writeString(custid)
        dest.writeString(debt_flag)
        dest.writeString(idNo)
        dest.writeString(idType)
        dest.writeString(mERCHANTID)
        dest.writeString(openSign)
        dest.writeString(pOSID)
        dest.writeString(pay_Type)
        dest.writeString(signType)
        dest.writeString(sign_MblPh_No)
        dest.writeString(token)
        dest.writeString(txn_Fcn_No)
        dest.writeString(updateTime)
        dest.writeString(white_flag)
    }

    /**
     * Zero because only strings are written, with no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is what Android looks for when
         * it unparcels this type.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<YFWParams> = object : Parcelable.Creator<YFWParams> {
            override fun createFromParcel(source: Parcel): YFWParams = YFWParams(source)
            // arrayOfNulls leaves each slot null until Android fills it.
            override fun newArray(size: Int): Array<YFWParams?> = arrayOfNulls(size)
        }
    }
}
