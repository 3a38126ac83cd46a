/*
 * Hands one Station to StationAroundActivity as a Serializable extra under STATION_INFO, written
 * by intent() and read back by deserializeFrom.
 */
package org.velsatia.eticket.args

import android.content.Context
import android.content.Intent
import org.velsatia.eticket.data.Station
import org.velsatia.eticket.mvvm.view.activity.ActivityArgs
import org.velsatia.eticket.mvvm.view.activity.StationAroundActivity

private const val STATION_INFO = "station_info"

class StationAroundInfoArgs(
    var station: Station
) : ActivityArgs {

    companion object {
        fun deserializeFrom(intent: Intent): StationAroundInfoArgs {
            // The cast throws an exception if the extra is absent or holds something other than a
            // Station.
            val stationInfo = intent.getSerializableExtra(STATION_INFO) as Station
            val station = stationInfo
            return StationAroundInfoArgs(station)
        }
    }

    override fun intent(activity: Context): Intent {
        val intent = Intent(activity, StationAroundActivity::class.java)
        intent.putExtra(STATION_INFO, station)
        return intent
    }

}
