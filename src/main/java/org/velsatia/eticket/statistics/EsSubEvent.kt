package org.velsatia.eticket.statistics

//事件数据子模型
data class EsSubEvent(
        val dsc: String?,
        val md: String,
        val e_s: EsSubEvent? = null
)
