package org.velsatia.eticket.alipay

import com.umeng.analytics.MobclickAgent
import org.velsatia.eticket.app.EApplication

object StatisticsHelper {
    /**
     * 发送友盟统计
     *
     * @param eventId   事件ID
     * @param name      参数名字
     * @param event     参数值
     */
    fun upload(eventId: String, name: String, event: String) {
        // Sends the single name/value pair as a one-entry attribute map for the event.
        MobclickAgent.onEvent(EApplication.instance, eventId, mapOf(name to event))
    }

    fun upload(eventName: String) {
        MobclickAgent.onEvent(EApplication.instance, eventName)
    }
}
