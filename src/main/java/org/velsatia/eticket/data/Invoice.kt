/*
 * Models one trip charge, with entry and exit times and stations, a fee and an order number, plus
 * mutable selection and day/year header state used for listing. It implements Parcelable by hand.
 * writeToParcel writes six trip fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. equals and hashCode cover all eleven
 * properties, including the display state.
 */
package org.velsatia.eticket.data

import android.os.Parcel
import android.os.Parcelable

data class Invoice(
    val  inTradeTime: String = "",
    val deductFee: Float,
    val orderNo: String = "",
    val outTradeTime: String?,
    val inStationName: String?,
    val  outStationName: String?,
    var isCheck: Boolean?,

    var day: String  = "",
    var isShowDay: Boolean = false,

    /**
     * 此项订单对应的年份
     */
    var year: String = "",
    var isShowYear: Boolean = false

):Parcelable {

     // Only the trip fields are parceled; the selection and display state fall back to defaults.
     constructor(source: Parcel) : this (
             source.readString()!!,
             source.readFloat(),
             source.readString()!!,
             source.readString(),
             source.readString(),
             source.readString(),
             false
     )

     /**
      * The write order must match the secondary constructor's read order exactly, because swapping
      * two strings would silently swap their values on restore.
      */
     override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
          writeString(inTradeTime)
          writeFloat(deductFee)
          writeString(orderNo)
          writeString(outTradeTime)
          writeString(inStationName)
          writeString(outStationName)
     }

     /**
      * This also compares selection and display state, so a restored copy equals the original only
      * if isCheck was false and day, year and both show flags held their defaults.
      */
     override fun equals(other: Any?): Boolean {
          if (this === other) return true
          if (javaClass != other?.javaClass) return false

          other as Invoice

          if (inTradeTime != other.inTradeTime) return false
          if (deductFee != other.deductFee) return false
          if (orderNo != other.orderNo) return false
          if (outTradeTime != other.outTradeTime) return false
          if (inStationName != other.inStationName) return false
          if (outStationName != other.outStationName) return false
          if (isCheck != other.isCheck) return false
          if (day != other.day) return false
          if (isShowDay != other.isShowDay) return false
          if (year != other.year) return false
          if (isShowYear != other.isShowYear) return false

          return true
     }

     /**
      * Hashes the same eleven values that equals compares, so equal invoices get equal hash codes.
      */
     override fun hashCode(): Int {
          return listOf(inTradeTime, deductFee, orderNo, outTradeTime, inStationName, outStationName,
                  isCheck, day, isShowDay, year, isShowYear).hashCode()
     }

     override fun describeContents(): Int {
          return 0
     }

     companion object {
          @JvmField
          val CREATOR: Parcelable.Creator<Invoice> = object : Parcelable.Creator<Invoice> {
               override fun createFromParcel(source: Parcel): Invoice = Invoice(source)
               override fun newArray(size: Int): Array<Invoice?> = arrayOfNulls(size)
          }
     }

}
