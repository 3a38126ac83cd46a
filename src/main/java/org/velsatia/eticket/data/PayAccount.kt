/*
 * Defines payment-method code strings, a face-pay flag value and a Room entity for the pay_account
 * table. Each row describes one payment method's account: user, channel, offline card number,
 * activation, face-pay tag and lock state.
 */
package org.velsatia.eticket.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

const val PAY_ACCOUNT_ALI = "5001"
const val PAY_ACCOUNT_WX = "5002"
const val PAY_ACCOUNT_DRAGON = "5003"
const val PAY_ACCOUNT_CLOUD = "5100"
const val PAY_ACCOUNT_WALLET = "6000"

const val FACE_PAY_HAS_OPEN = 1

/**
 * The unique index allows at most one row per pay_method value. A second insert with the same code
 * violates it.
 */
@Entity(
        tableName = "pay_account",
        indices = [
            Index(value = ["pay_method"], unique = true)
        ]
)
data class PayAccount(

        /**
         * 支付账号配置唯一标识
         */
        @PrimaryKey(autoGenerate = true)
        var id: Int,

        /**
         * 该配置项是否激活
         */
        var active: Boolean = false,

        /**
         * 用户ID
         */
        var userId: String?,

        /**
         * 渠道编号
         */
        var channelNo: String?,

        /**
         * 线下卡号
         */
        var cardNo: String?,

        /**
         * 支付方式
         */
        @ColumnInfo(name = "pay_method")
        var payMethod: String = "",

        /**
         * 刷脸支付开通标志
         */
        var faceTag: Int = 0,

        /**
         * 锁定
         */
        var locked: Boolean = false
) {
    /**
     * Prints every field and puts single quotes around payMethod.
     */
    override fun toString(): String {
        return "PayAccount(id=$id, active=$active, userId=$userId, channelNo=$channelNo, cardNo=$cardNo, payMethod='$payMethod', faceTag=$faceTag, locked=$locked)"
    }
}
