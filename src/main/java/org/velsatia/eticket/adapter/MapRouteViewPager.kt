/*
 * Builds one pager page for each BusPath, showing the trip time, walking distance, path
 * description, first boarding stop and a row of line badges. instantiateItem inflates and fills a
 * fresh view on every call, adds it to the container and returns that view as the page key.
 * isViewFromObject compares against that key, and destroyItem removes it.
 */
package org.velsatia.eticket.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.amap.api.services.route.BusPath
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.getLineColor
import org.velsatia.eticket.extentions.getNumber
import org.velsatia.eticket.extentions.getString
import org.velsatia.eticket.utilities.amap.AMapUtil
import org.velsatia.eticket.widget.FlowLayout

class MapRouteViewPager(val list:ArrayList<BusPath>,val context: Context): PagerAdapter() {

    private var inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.item_map_search_route_child, null)

        val tvTime = view.findViewById<TextView>(R.id.tv_map_search_time)
        val tvDis = view.findViewById<TextView>(R.id.tv_map_search_walk)
        val llRoute = view.findViewById<FlowLayout>(R.id.ll_map_search_route)
        val tvStationNum = view.findViewById<TextView>(R.id.tv_map_search_station)
        val tvBusStationNum = view.findViewById<TextView>(R.id.tv_map_search_take)
        val bean = list[position]
        tvTime.text = AMapUtil.getFriendlyTime(bean.duration)
        // The walking distance is truncated to an integer before formatting, so a value of 350.9
        // is shown as 350.
        tvDis.text = AMapUtil.getFriendlyLength(bean.walkDistance.toInt())
        tvStationNum.text = AMapUtil.getBusPathDes(bean)

        //更多路线下个线路 起始站名称
        try {
            // The boarding stop comes from the first step that has a bus line; without one the
            // boarding text is left empty.
            val departureBusStation = bean.steps?.firstOrNull { !it.busLines.isNullOrEmpty() }?.busLines?.get(0)?.departureBusStation
            if (departureBusStation != null) tvBusStationNum.text = getString(R.string.take_bus, departureBusStation.busStationName)
            //更多路线下个线路列表
            bean.steps?.forEach { item ->
                if (item.busLines != null && !item.busLines.isEmpty()) {
                    // Only the first bus line of each step becomes a badge, even when the step
                    // lists more than one line.
                    val busLine = item.busLines[0]
                    val s = AMapUtil.getSimpleBusLineName(busLine.busLineName)
                    val type = busLine.busLineType
                    // Metro lines get a badge whose background color comes from the number parsed
                    // out of the simplified line name. All other types use the plain bus badge.
                    if (type.contains("地铁")) {
                        val tv = inflater.inflate(R.layout.map_metro_view, null) as TextView
                        tv.text = s
                        val bgDrawable = tv.background as GradientDrawable
                        bgDrawable.setColor(s.getNumber().getLineColor())
                        llRoute.addView(tv)
                    } else {
                        val tv = inflater.inflate(R.layout.map_bus_view, null) as TextView
                        tv.text = s
                        llRoute.addView(tv)
                    }
                    //垂线
                    val line = inflater.inflate(R.layout.map_gap, null)
                    llRoute.addView(line)
                }
            }
            val size = llRoute.childCount
            //去掉最后一个分隔线
            if(size>0){
                llRoute.removeViewAt(size-1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // destroyItem casts the page key back to a View, so the returned key must be this inflated
        // root.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }




}
