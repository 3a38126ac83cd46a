/*
 * Records one ticket purchase: start and end stations, purchase time, amount paid and a state
 * code. equals compares all five fields, and hashCode uses the same fields.
 */
package org.velsatia.eticket.data

data class Order(
    // 起点站
    var startStation: String? = null,

    // 终点站
    var targetStation: String? = null,
    // 购票时间
    var time: Long,
    // 支付金额
    var price: Float,
    // 状态
    var state: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Order

        if (startStation != other.startStation) return false
        if (targetStation != other.targetStation) return false
        if (time != other.time) return false
        // Compares the primitive floats, so 0.0f equals -0.0f.
        if (price != other.price) return false
        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        var result = startStation?.hashCode() ?: 0
        result = 31 * result + (targetStation?.hashCode() ?: 0)
        result = 31 * result + time.hashCode()
        // Zero is folded to 0 because -0.0f and 0.0f hash differently even though equals treats
        // them as equal.
        result = 31 * result + (if (price == 0f) 0 else price.hashCode())
        result = 31 * result + state
        return result
    }
}
