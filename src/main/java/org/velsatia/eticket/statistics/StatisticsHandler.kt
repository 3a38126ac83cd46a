/*
 * Builds statistics events, turns them into JSON and signs each one with the MD5 hash of that
 * JSON, then sends it through StatisticsRequestCreate.sendEvent on ThreadPoolUtil threads. Native
 * callers use uploadEvent or uploadPageStayEvent, which build an event with a single description
 * level. Web callers pass a JSON string that is parsed into WebStatisticsEvent, and its eventArray
 * becomes a nested chain of EsSubEvent. Both runnables catch every Exception and only log it, so
 * an event that fails is dropped.
 */
package org.velsatia.eticket.statistics

import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.toMD5
import org.velsatia.eticket.utilities.JsonUtil

object StatisticsHandler {

    fun uploadWebEvent(data: String) {
        ThreadPoolUtil.execute(WebStatisticsRunnable(data))
    }

    /**
     * @param etType 事件类型
     * @param aId 事件id
     */
    fun uploadEvent(etType: Int, aId: String? = null, stayTime: Long = 0L, eventDesc: String, eventName: String) {
        // The stay time defaults to 0, which suits click events.
        ThreadPoolUtil.execute(StatisticsRunnable(aId, stayTime, etType, eventDesc, eventName))
    }

    class StatisticsRunnable(val id: String? = null,
                             private val stayTime: Long = 0L,
                             val type: Int = 1,
                             private val eventDesc: String,
                             private val eventId: String) : Runnable {

        override fun run() {
            try {
                val test = createEvent(id, stayTime, type, eventDesc, eventId)
                val content = JsonUtil.instance.gson().toJson(test)
                // The full JSON is logged before it is sent.
                logI("上传事件:$eventId ---------内容：$content", "event")
                // The signature is the lowercase MD5 of exactly the string that is sent, so the
                // content must not change after it is hashed.
                val signature = content.toMD5().toLowerCase()
                StatisticsRequestCreate.sendEvent(signature, content)
            } catch (e: Exception) {
                logE("事件上传错误:${e.message}", "event")
            }
        }
    }

    class WebStatisticsRunnable(private val data: String) : Runnable {
        override fun run() {
            try {
                logI("WebStatisticsRunnable----------", "event")
                val webStatisticsModel = JsonUtil.instance.fromJson(data, WebStatisticsEvent::class.java)
                // Starting at index 0 builds the whole chain from the first element.
                val eventInfo = createEsEvent(0, webStatisticsModel.eventArray)
                logI(eventInfo.toString(), "event")
                // eventType and stay arrive as strings. A non-numeric value makes the parse throw,
                // which the catch turns into a log entry.
                val esEvent = StatisticsEvent(Integer.parseInt(webStatisticsModel.eventType), eventInfo, EaSubEvent(webStatisticsModel.eventID, stay = java.lang.Long.parseLong(webStatisticsModel.stay)))
                val json = JsonUtil.instance.gson().toJson(esEvent)
                // The hash is used as toMD5 returns it, without the lowercasing that
                // StatisticsRunnable applies.
                val signature = json.toMD5()
                StatisticsRequestCreate.sendEvent(signature, json)
            } catch (e: Exception) {
                logE("WebStatisticsRunnable事件上传错误:${e.message}", "event")
            }
        }

        /**
         * The element at fromIndex becomes the outer node, and the later elements nest inside e_s.
         * For example, [a, b, c] gives a(e_s = b(e_s = c)). An empty list reaches the last branch
         * and indexing throws, which the caller's catch handles.
         */
        private fun createEsEvent(fromIndex: Int, events: ArrayList<WebStatisticsEventMap>): EsSubEvent {
            val size = events.size
            return if (size == 1) {
                EsSubEvent(events[0].eventDesc, events[0].eventKey)
            } else if (fromIndex == size - 1) {
                EsSubEvent(events[fromIndex].eventDesc, events[fromIndex].eventKey)
            } else {
                EsSubEvent(events[fromIndex].eventDesc, events[fromIndex].eventKey, createEsEvent(fromIndex + 1, events))
            }
        }
    }

    /**
     * The id and stay go into e_a, whose time defaults to now. The description and name go into
     * e_s with no nested sub-event.
     */
    private fun createEvent(
            id: String?,
            stayTime: Long = 0L,
            etType: Int,
            desc: String,
            eName: String
    ): StatisticsEvent {
        return StatisticsEvent(
                etType,
                EsSubEvent(desc, eName),
                EaSubEvent(id, stay = stayTime)
        )
    }

    fun uploadPageStayEvent(id: String? = null, stayTime: Long = 0L, eventDesc: String, clickName: String) {
        // Type 2 is the page-stay event type listed in StatisticsEvent.
        ThreadPoolUtil.execute(StatisticsRunnable(id, stayTime, 2, eventDesc, clickName))
    }
}
