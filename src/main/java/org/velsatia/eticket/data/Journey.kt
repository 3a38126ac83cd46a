/*
 * Describes one trip: its fare amounts, entry and exit stations, trade times, order number and
 * status codes, with named Int and String constants for those codes. Journey is Serializable, so
 * it can be passed as one Java-serialized object. equals compares all nineteen fields one by one
 * and returns false at the first difference.
 */
package org.velsatia.eticket.data

import java.io.Serializable
import java.util.Objects

/**
 * These codes are text with a leading zero, so they must be compared as strings, not parsed as
 * numbers.
 */
const val TAKE_CODE = "01"
const val TAKE_FACE = "03"

/**
 * PAY_ING is 99, outside the run from 0 to 4, so a range check from PAY_IN_CLIENT to PAY_FAIL
 * leaves it out.
 */
const val PAY_IN_CLIENT = 0
const val PAY_WAITING = 1
const val PAY_PROGRESS = 2
const val PAY_OK = 3
const val PAY_FAIL = 4
const val PAY_ING = 99

const val ORDER_NORMAL = 0
const val ORDER_DISCOUNTS = 1
const val ORDER_OVERTIME = 2
const val ORDER_TICKET = 3
const val ORDER_ENJOY_PAY = 4

/**
 * The defaults let a Journey be built with no arguments. Its payStatus is then -1, which matches
 * none of the PAY_ codes, and its orderType of 0 equals ORDER_NORMAL.
 */
data class Journey(
    val id: Int = 0,
    val payStatus: Int = -1,
    val deductFee: Double = 0.0,
    val realFee: Double = 0.0,
    val discountFee: Double = 0.0,
    val mileageFee: Int = 0,
    val timeoutFee: Int = 0,
    val inTradeTime: String = "",
    val outTradeTime: String = "",
    val payMethod: String = "",
    val orderNo: String = "",
    val createdAt: String = "",
    val inStationName: String = "",
    val outStationName: String = "",
    val qrcodeType: String = "",
    val status: Int = 0,
    val inStationNo: String = "",
    val outStationNo: String = "",
    val orderType : Int = 0
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Journey

        if (id != other.id) return false
        if (payStatus != other.payStatus) return false
        if (deductFee != other.deductFee) return false
        if (realFee != other.realFee) return false
        if (discountFee != other.discountFee) return false
        if (mileageFee != other.mileageFee) return false
        if (timeoutFee != other.timeoutFee) return false
        // Times are compared as raw strings, so the same moment written in two formats counts as a
        // difference.
        if (inTradeTime != other.inTradeTime) return false
        if (outTradeTime != other.outTradeTime) return false
        if (payMethod != other.payMethod) return false
        if (orderNo != other.orderNo) return false
        if (createdAt != other.createdAt) return false
        if (inStationName != other.inStationName) return false
        if (outStationName != other.outStationName) return false
        if (qrcodeType != other.qrcodeType) return false
        if (status != other.status) return false
        if (inStationNo != other.inStationNo) return false
        if (outStationNo != other.outStationNo) return false
        if (orderType != other.orderType) return false

        return true
    }

    // field-based hash over the fields equals compares; the Double fees are left out, as equals treats 0.0 and -0.0 alike
    override fun hashCode(): Int {
        return Objects.hash(id, payStatus, mileageFee, timeoutFee, inTradeTime, outTradeTime, payMethod, orderNo, createdAt, inStationName, outStationName, qrcodeType, status, inStationNo, outStationNo, orderType)
    }
}
