/*
 * Holds one invoice record and carries it between Android components as a Parcelable. The Parcel
 * constructor reads the fields in the same order and types that writeToParcel writes them, and
 * CREATOR hands that constructor to the platform when a parcel is turned back into an object.
 * equals and hashCode cover the same seven fields, so records with equal values match as map keys
 * and set members.
 */
package org.velsatia.eticket.data

import android.os.Parcel
import android.os.Parcelable

data class InvoiceHistory(
    val deductFee: Float,
    val receiptAccount: String = "",
    val identifiNo: String? = "",
    val invoiceDateTime: String = "",
    val type: Int = 0,
    val invoiceTitle: String = "",
    val invoiceSerialNo: String
) : Parcelable {
    /**
     * The order here must match writeToParcel exactly: swapping two reads would shift every later
     * value into the wrong field. A null string from the parcel becomes "" for every field except
     * identifiNo, which is the only field that stays nullable.
     */
    constructor(source: Parcel) : this(
        source.readFloat(),//deductFee
        source.readString() ?: "",//receiptAccount
        source.readString(),//identifiNo
        source.readString() ?: "",//invoiceDateTime
        source.readInt(),//type
        source.readString() ?: "",//invoiceTitle
        source.readString() ?: "" //invoiceSerialNo
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeFloat(deductFee)
        writeString(receiptAccount)
        // identifiNo may be null; writeString accepts null, so the constructor can read it back as
        // null.
        writeString(identifiNo)
        writeString(invoiceDateTime)
        writeInt(type)
        writeString(invoiceTitle)
        writeString(invoiceSerialNo)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InvoiceHistory

        if (deductFee != other.deductFee) return false
        if (receiptAccount != other.receiptAccount) return false
        if (identifiNo != other.identifiNo) return false
        if (invoiceDateTime != other.invoiceDateTime) return false
        if (type != other.type) return false
        if (invoiceTitle != other.invoiceTitle) return false
        if (invoiceSerialNo != other.invoiceSerialNo) return false

        return true
    }

    // hash over the same fields that equals compares
    override fun hashCode(): Int {
        var result = deductFee.hashCode()
        result = 31 * result + receiptAccount.hashCode()
        result = 31 * result + (identifiNo?.hashCode() ?: 0)
        result = 31 * result + invoiceDateTime.hashCode()
        result = 31 * result + type
        result = 31 * result + invoiceTitle.hashCode()
        result = 31 * result + invoiceSerialNo.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InvoiceHistory> = object : Parcelable.Creator<InvoiceHistory> {
            override fun createFromParcel(source: Parcel): InvoiceHistory = InvoiceHistory(source)
            // Returns an array of the requested size with every slot null, for the platform to
            // fill.
            override fun newArray(size: Int): Array<InvoiceHistory?> = arrayOfNulls(size)
        }
    }
}
