package org.velsatia.eticket.data

/**
 * @property system 系统
 * @property type 跳转类型
 * @property className 类名
 * @property data 内容
 */
data class JumpData(
        val system: String = "android",
        val type: String = "",
        val className: String = "",
        val data: Map<String, String>? = null
)
