package org.velsatia.eticket.utilities.amap

import com.amap.api.services.route.BusPath

/**
 * Texts for AMap transit plans: times, lengths, a plan's summary and short line names.
 */
object AMapUtil {

    /** 90 s gives "2分钟", 3900 s gives "1小时5分钟". */
    fun getFriendlyTime(second: Long): String {
        val minutes = (second + 59) / 60
        if (minutes < 60) return "${minutes}分钟"
        val hours = minutes / 60
        val rest = minutes % 60
        return if (rest == 0L) "${hours}小时" else "${hours}小时${rest}分钟"
    }

    /** Below a kilometre in metres, else in kilometres with one decimal: 800 gives "800米", 1250 gives "1.3公里". */
    fun getFriendlyLength(lenMeter: Int): String {
        if (lenMeter < 1000) return "${lenMeter}米"
        return String.format("%.1f公里", lenMeter / 1000f)
    }

    /** Stations ridden over all the plan's lines (boarding stop included), and the fare when known. */
    fun getBusPathDes(busPath: BusPath?): String {
        if (busPath == null) return ""
        var stations = 0
        busPath.steps?.forEach { step ->
            step.busLines?.firstOrNull()?.let { stations += it.passStationNum + 1 }
        }
        val cost = busPath.cost
        return if (cost > 0) "${stations}站 · ${String.format("%.0f", cost)}元" else "${stations}站"
    }

    /** The line name without its direction: "地铁1号线(甲--乙)" gives "地铁1号线". */
    fun getSimpleBusLineName(busLineName: String?): String {
        if (busLineName == null) return ""
        val end = busLineName.indexOf('(')
        return if (end > 0) busLineName.substring(0, end) else busLineName
    }
}
