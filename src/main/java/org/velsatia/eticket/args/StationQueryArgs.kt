/*
 * Packs the options of a station search into extras for StationQueryActivity, and deserializeFrom
 * unpacks them on the other side. intent() and deserializeFrom must agree on every key and type.
 * The invoke operator accepts the callers' own argument names, always leaves isStart at true, and
 * builds the same object as the constructor.
 */
package org.velsatia.eticket.args

import android.content.Context
import android.content.Intent
import org.velsatia.eticket.mvvm.view.activity.ActivityArgs
import org.velsatia.eticket.mvvm.view.activity.StationQueryActivity

private const val HAS_INFO = "has_info"

class StationQueryArgs(

    /**
     * 是否有原车站
     */
    var hasInfo: Boolean,

    var showAroundStations: Boolean = false,

    val eventName: String? = null,

    val eventId: String? = null,

    val from: Int = 0,

    val isStart: Boolean = true

) : ActivityArgs {

    companion object {

        /**
         * These are the known values of from, and the default 0 matches neither of them.
         */
        const val FROM_TICKET = 1
        const val FROM_FEED_BACK = 2

        /**
         * The callers' names: needBack = hasInfo; last_search_station_switch or isAround =
         * showAroundStations.
         */
        operator fun invoke(
            needBack: Boolean,
            last_search_station_switch: Boolean = false,
            eventName: String? = null,
            eventId: String? = null,
            from: Int = 0,
            isAround: Boolean = last_search_station_switch
        ) = StationQueryArgs(needBack, isAround, eventName, eventId, from)

        /**
         * Missing keys get defaults that differ from the constructor's: showAroundStations becomes
         * true instead of false, and hasInfo becomes false. An intent built by intent() always
         * holds every key, so these defaults apply only when a key is absent.
         */
        fun deserializeFrom(intent: Intent): StationQueryArgs {
            val hasInfo = intent.getBooleanExtra(HAS_INFO, false)
            val showAroundStations = intent.getBooleanExtra("showAroundStations", true)
            val eventName = intent.getStringExtra("eventName")
            val eventId = intent.getStringExtra("eventId")
            val from = intent.getIntExtra("from", 0)
            val isStart = intent.getBooleanExtra("isStart", true)
            return StationQueryArgs(hasInfo, showAroundStations, eventName, eventId, from, isStart)
        }
    }

    override fun intent(activity: Context): Intent {
        val intent = Intent(activity, StationQueryActivity::class.java)
        intent.putExtra(HAS_INFO, hasInfo)
        intent.putExtra("showAroundStations", showAroundStations)
        intent.putExtra("eventName", eventName)
        intent.putExtra("eventId", eventId)
        intent.putExtra("from", from)
        intent.putExtra("isStart", isStart)
        return intent
    }
}
