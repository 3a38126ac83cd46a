/*
 * Holds weather condition fields plus aqi and tmp, each defaulting to an empty string.
 */
package org.velsatia.eticket.data

data class Weather(
    val conde_code: String = "",//	天气状况代码
    val conde_code_url: String = "",//	天气状况接口
    val cond_txt: String = "",//	天气状况描述
    val aqi: String = "",
    val tmp: String = ""
)
