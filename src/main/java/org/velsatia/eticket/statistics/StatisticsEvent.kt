package org.velsatia.eticket.statistics

//事件数据模型
data class StatisticsEvent(
        //事件类型 1：点击事件 2：页面停留 3：APP唤醒 4：App被杀
        val e_t: Int = 1,
        val e_s: EsSubEvent,
        val e_a: EaSubEvent
)
