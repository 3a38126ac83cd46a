package org.velsatia.eticket.data

/**
 * @property timestamp 请求发起时间
 * @property version 版本
 * @property bizContent 业务请求参数
 * @property location  位置信息
 * @property appKey  app密钥信息
 * @property sign 签名
 */
data class MallRequestBody(
        val timestamp: Long = 0,
        val version: String = "",
        var bizContent: String = "",
        val location: String = "",
        val appKey: String = "",
        val sign: String = ""

)
