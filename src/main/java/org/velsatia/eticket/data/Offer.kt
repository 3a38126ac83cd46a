package org.velsatia.eticket.data

/**
 * Every field has a default, so an Offer builds without arguments; only url defaults to null.
 */
data class Offer(
    // 开始时间
    val beginAt: String = "",
    // 优惠方式
    val payMethod: String = "",
    // 活动ID
    val id: Int = 0,
    // 活动名
    val title: String = "",
    // 结束时间
    val endAt: String = "",
    // 类型
    val type: Int = 0,
    // 活动内容
    val content: String = "",
    // 活动跳转url
    val url: String? = null
)
