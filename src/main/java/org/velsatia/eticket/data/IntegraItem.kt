package org.velsatia.eticket.data

/**
 * 会员积分模型
 */
data class IntegraItem(
    val type: String = "",
    val name: String = "",
    val value: Int = 0,
    val isOnce: Boolean = false,
    val cycle: String = "",
    val times: Int = 0,
    val doneTimes: Int = 0,
    val ungetTimes: Int = 0,
    val url: String = ""
)
