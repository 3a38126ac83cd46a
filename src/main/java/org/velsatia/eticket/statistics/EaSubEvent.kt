package org.velsatia.eticket.statistics

//事件数据子模型
data class EaSubEvent(
        val id: String? = null,
        val time: Long = System.currentTimeMillis(),
        val stay: Long? = null
)
