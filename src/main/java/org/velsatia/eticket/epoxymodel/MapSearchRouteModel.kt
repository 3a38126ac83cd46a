/*
 * Shows one bus route option as a list row. bind first sets the travel time, walking distance and
 * stop summary through AMapUtil, then the boarding text. It then rebuilds the FlowLayout with one
 * inflated chip per step that has a bus line, with gap views between the chips. Chips for line
 * types containing 地铁 use the metro layout, and their background is tinted from the number in the
 * line name. Other chips use the bus layout. mBusPath is lateinit and must be set before bind.
 */
package org.velsatia.eticket.epoxymodel

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.amap.api.services.route.BusPath
import com.amap.api.services.route.BusStep
import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.extentions.getLineColor
import org.velsatia.eticket.extentions.getNumber
import org.velsatia.eticket.extentions.getString
import org.velsatia.eticket.utilities.amap.AMapUtil
import org.velsatia.eticket.widget.FlowLayout

@EpoxyModelClass(layout = R.layout.item_map_search_route)
abstract class MapSearchRouteModel : EpoxyModelWithHolder<MapSearchRouteModel.MapSearchRouteHolder>() {

    /**
     * Built from the application instance for each model. Chips are inflated with a null parent
     * and then added to the FlowLayout by hand.
     */
    private val inflater = LayoutInflater.from(EApplication.instance)

    /**
     * DoNotHash keeps a new listener instance from making Epoxy see the row as changed.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash) var listener: View.OnClickListener? = null
    @EpoxyAttribute lateinit var mBusPath: BusPath

    override fun bind(holder: MapSearchRouteHolder) {
        listener?.run {
            holder.mItem.setOnClickListener(this)
        }
        holder.mTime.text = AMapUtil.getFriendlyTime(mBusPath.duration)
        holder.mWalk.text = AMapUtil.getFriendlyLength(mBusPath.walkDistance.toInt())
        holder.mStation.text = AMapUtil.getBusPathDes(mBusPath)
        try {
            // Holders are recycled, so the chips from a previously bound route must be cleared
            // first or they would pile up.
            holder.mRoute.removeAllViews()
            val mBuslinePath = mBusPath
            // The boarding stop comes from the first step that has a bus line; without one the
            // boarding text is left empty.
            val startBusStop = mBuslinePath.steps?.firstOrNull { !it.busLines.isNullOrEmpty() }?.busLines?.get(0)?.departureBusStation
            holder.mTake.text = if (startBusStop != null) getString(R.string.take_bus, startBusStop.busStationName) else ""
            val buslineSeglist: List<BusStep>? = mBuslinePath.steps
            if (buslineSeglist != null) {
                for (seg in buslineSeglist) {
                    // Steps without bus lines get neither a chip nor a gap, so only bus or metro
                    // segments show in the FlowLayout.
                    if (seg.busLines == null || seg.busLines.isEmpty()) {
                        continue
                    }
                    // Only the first bus line of a step is shown, even if the step lists more.
                    val line = seg.busLines[0]
                    val name = AMapUtil.getSimpleBusLineName(line.busLineName)
                    val type = line.busLineType
                    if (type.contains("地铁")) {
                        val tv = inflater.inflate(R.layout.map_metro_view, null) as TextView
                        tv.text = name
                        // The cast requires the metro layout's background to be a
                        // GradientDrawable. A failure here is caught below, and the row keeps
                        // whatever chips were already added.
                        val mSubShape = tv.background as GradientDrawable
                        mSubShape.setColor(name.getNumber().getLineColor())
                        holder.mRoute.addView(tv)
                    } else {
                        val tv = inflater.inflate(R.layout.map_bus_view, null) as TextView
                        tv.text = name
                        holder.mRoute.addView(tv)
                    }
                    // A gap follows every chip. Three chips give six children, and removing the
                    // trailing gap leaves chip, gap, chip, gap, chip.
                    val gap = inflater.inflate(R.layout.map_gap, null)
                    holder.mRoute.addView(gap)
                }
            }
            // Drop the trailing gap view
            if (holder.mRoute.childCount > 0) {
                holder.mRoute.removeViewAt(holder.mRoute.childCount - 1)
            }

        } catch (e: Exception) {
            // Any exception is only printed. The time, walk and station texts set before the try
            // stay as they are.
            e.printStackTrace()
        }
    }

    class MapSearchRouteHolder : EpoxyHolder() {
        lateinit var mItem: View

        lateinit var mTime: TextView

        lateinit var mWalk: TextView

        lateinit var mStation: TextView

        lateinit var mTake: TextView

        lateinit var mRoute: FlowLayout
        override fun bindView(itemView: View) {
            mItem = itemView
            mTime = itemView.findViewById(R.id.tv_map_search_time)
            mWalk = itemView.findViewById(R.id.tv_map_search_walk)
            mStation = itemView.findViewById(R.id.tv_map_search_station)
            mTake = itemView.findViewById(R.id.tv_map_search_take)
            mRoute = itemView.findViewById(R.id.ll_map_search_route)
        }
    }
}
