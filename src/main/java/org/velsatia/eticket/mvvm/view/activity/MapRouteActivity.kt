/*
 * Shows one transit plan at a time on a map, with a swipeable pager to switch between the plans
 * passed in the launching intent. getBundleData fills the fields from intent extras, and
 * initWidget reads them. initWidget sets up the map and click handling, builds the pager and page
 * dots, then draws the selected plan. Each plan is drawn twice: as a route overlay on the map
 * (showBusPath) and as a vertical itinerary of header, exchange, line-detail and footer views
 * (showBusPathDetail), cached per page index. Metro legs, where the line type contains "地铁", are
 * tinted with the color that getLineColor derives from the line number.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager

import com.amap.api.services.busline.BusStationItem
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusPath
import com.amap.api.services.route.BusStep
import com.amap.api.services.route.RouteBusLineItem
import com.devs.vectorchildfinder.VectorChildFinder

import kotlinx.android.synthetic.main.activity_map_route.*

import org.velsatia.eticket.R
import org.velsatia.eticket.adapter.MapRouteViewPager
import org.velsatia.eticket.args.MainArgs
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.extentions.getLineColor
import org.velsatia.eticket.extentions.getNumber
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.utilities.amap.AMapUtil
import org.velsatia.eticket.utilities.amap.BusRouteOverlay

class MapRouteActivity : BaseActivity<BaseViewModel>() {

    /**
     * Plans read from the "list" extra. When null, initWidget stops after wiring clicks, so there
     * is no pager, no overlay and no itinerary.
     */
    private var paths: ArrayList<BusPath>? = null
    /**
     * Index of the plan shown first. createIndicator also reads it to choose which dot starts
     * yellow. Page changes do not update it, because onPageSelected's parameter shadows it.
     */
    private var position: Int = 0
    private var mStartPoint: LatLonPoint? = null
    private var mEndPoint: LatLonPoint? = null
    private var mStartName: String? = null
    private var mEndName: String? = null
    /**
     * One dot per plan, in pager order. It stays empty when there is at most one plan.
     */
    private var mIndicators: ArrayList<ImageView> = ArrayList<ImageView>()
    /**
     * Index of the dot that is currently yellow, so onPageSelected can turn that dot gray before
     * it highlights the new one.
     */
    private var mIndicatorPosition: Int = 0

    /**
     * Built itinerary layouts keyed by plan index, so returning to a page reuses its views instead
     * of inflating them again.
     */
    private val mRouteArray = SparseArray<LinearLayout>()

    /**
     * Extras are read by fixed keys. A missing "position" falls back to 0, and any other missing
     * extra leaves its field null.
     */
    override fun getBundleData() {
        paths = intent.getParcelableArrayListExtra("list")
        position = intent.getIntExtra("position", 0)
        mStartPoint = intent.getParcelableExtra<LatLonPoint>("start")
        mEndPoint = intent.getParcelableExtra<LatLonPoint>("end")
        mStartName = intent.getStringExtra("startName")
        mEndName = intent.getStringExtra("endName")
    }

    override fun initWidget() {
        // The map view needs onCreate before its map is used. It gets an empty Bundle, so no saved
        // map state is restored.
        map_route.onCreate(Bundle())
        map_route.map.uiSettings.isZoomControlsEnabled = false

        setOnClickListener(arrayOf<View>(iv_route_back, view_route_go_qr)) {
            when (it) {
                iv_route_back -> {
                    onBackPressed()
                }
                view_route_go_qr -> {
                    sendStatistics("line_search_goride2")
                    MainArgs(2).launch(this@MapRouteActivity)
                }
            }
        }

        // Guard: a null list or an out-of-range index leaves the screen with an empty map. For
        // example, a list of size 3 with position 3 returns here.
        val mPaths = paths ?: return
        if (position >= mPaths.size) return
        // Keeps the dot tracker in step with the page that initViewPager opens on.
        mIndicatorPosition = position
        initViewPager(mPaths)
        addIndicators(mPaths.size)

        // initViewPager sets currentItem before it adds the page listener, so the first page's
        // overlay and itinerary must be drawn here.
        val path: BusPath = mPaths[position]
        showBusPath(path)
        showBusPathDetail(path, position)
    }

    fun showBusPath(busPath: BusPath) {
        // Clearing the whole map first ensures that only the selected plan's overlay is on screen
        // after a page change.
        map_route.map.clear()
        val overlay = BusRouteOverlay(map_route.map, busPath, mStartPoint, mEndPoint)
        overlay.removeFromMap()
        overlay.addToMap()
        overlay.zoomToSpan()
    }

    /**
     * Builds the itinerary for one plan. The first step gives the header. A middle step that has a
     * bus line gives an exchange view and a line detail. The last step gives either a walking
     * footer (when it has no line) or an exchange view and a line detail followed by a plain
     * footer. For example, steps [walk+line A, walk+line B, walk only] give: header, detail A,
     * exchange A→B, detail B, and a walking footer titled with B's arrival station.
     */
    fun showBusPathDetail(busPath: BusPath, position: Int) {
        val steps = busPath.steps

        // A cached layout can have only one parent, so the container is emptied before any layout
        // is added.
        if (sl_route_detail.childCount != 0) {
            sl_route_detail.removeAllViews()
        }

        // Cache hit: reuses the layout built on an earlier visit to this page and skips all
        // inflation.
        val v: View? = mRouteArray[position]
        if (v != null) {
            sl_route_detail.addView(v)
            return
        }

        val layout = LinearLayout(this)

        layout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layout.orientation = LinearLayout.VERTICAL
        var preStep: BusStep
        var lineItem: RouteBusLineItem
        var preLineItem: RouteBusLineItem

        // With null steps the count is 0, so the loop does nothing and only the plain footer is
        // added after it.
        val count = steps?.size ?: 0
        var isSetEnd = false

        steps?.forEachIndexed { index, busStep ->
            if (index == 0) {
                // The header layout depends on whether the first step starts with a walk. Only the
                // walk variant shows distance and time.
                val hasWalk = busStep.walk != null
                val headerView: View = if (!hasWalk)
                    layoutInflater.inflate(R.layout.item_map_route_header_without_walk, null)
                else {
                    val headerViewWithWalk = layoutInflater.inflate(R.layout.item_map_route_header_with_walk, null)
                    headerViewWithWalk.findViewById<TextView>(R.id.tv_route_start_walk).text = getString(
                            R.string.walk,
                            busStep.walk.distance.toInt(),
                            AMapUtil.getFriendlyTime(busStep.walk.duration)
                    )
                    headerViewWithWalk
                }

                headerView.findViewById<TextView>(R.id.tv_route_start_title).text = mStartName
                layout.addView(headerView)

                // The second title exists only in the walk header. The metro tint goes to the
                // second-title image in that layout, or to the start-title image otherwise.
                if (busStep.busLines.size > 0) {
                    val lineItem = busStep.busLines[0]

                    if (hasWalk) {
                        val busStationName = lineItem.departureBusStation?.busStationName ?: ""
                        val entranceName = if (busStep.entrance != null) {
                            "(" + busStep.entrance.name + ")"
                        } else {
                            ""
                        }
                        // The text is station name, station type and bracketed entrance, separated
                        // by spaces. Empty parts still leave their spaces.
                        val secondTitle = "$busStationName ${getStationType(lineItem.busLineType)} $entranceName"
                        headerView.findViewById<TextView>(R.id.tv_route_second_title).text = secondTitle
                    }

                    // Fills the "bg" path of the vector drawable with the color of the line
                    // number.
                    if (lineItem.busLineType.contains("地铁")) {
                        val lineNum = lineItem.busLineName.getNumber().getLineColor()
                        val secondTitleDraw = if (hasWalk) headerView.findViewById<ImageView>(R.id.view_route_second_title) else headerView.findViewById<ImageView>(R.id.view_route_start_title)
                        VectorChildFinder(this, R.drawable.svg_map_route_header17, secondTitleDraw)
                            .findPathByName("bg")
                            .setFillColor(lineNum)
                    }

                    layout.addView(getLineDetail(lineItem))
                }
            } else if (index == count - 1) {
                // A last step with no bus line is the final walk. Marking it here stops the plain
                // footer being added again after the loop.
                isSetEnd = busStep.busLines.isEmpty()
                if (isSetEnd) {
                    preStep = steps[index - 1]
                    // preCount guards every busLines[0] access on the previous step. When it is 0,
                    // the end title is empty and the footer is not tinted.
                    val preCount = preStep.busLines?.size ?: 0
                    val footerView: View
                    if (busStep.walk != null) {
                        footerView = layoutInflater.inflate(R.layout.item_map_route_footer_with_walk, null)

                        footerView.findViewById<TextView>(R.id.tv_route_end_walk).text = getString(
                            R.string.walk,
                            busStep.walk.distance.toInt(),
                            AMapUtil.getFriendlyTime(busStep.walk.duration)
                        )

                        // The final walk starts where the previous line arrives, so that station
                        // becomes the footer's second title.
                        val endTitle =
                                if (preCount == 0) ""
                                else steps[index - 1].busLines[0]?.arrivalBusStation?.busStationName

                        footerView.findViewById<TextView>(R.id.tv_route_end_second_title).text = endTitle
                    } else {
                        footerView = layoutInflater.inflate(R.layout.item_map_route_footer_without_walk, null)
                    }

                    footerView.findViewById<TextView>(R.id.tv_route_end_title).text = mEndName

                    if (preCount > 0) {
                        preStep = steps[index - 1]
                        preLineItem = preStep.busLines[0]
                        if (preLineItem.busLineType.contains("地铁")) {
                            val preLineNum = preLineItem.busLineName.getNumber().getLineColor()
                            VectorChildFinder(this, R.drawable.svg_map_route_footer, footerView.findViewById<ImageView>(R.id.view_route_end_second_title))
                                .findPathByName("bg")
                                .setFillColor(preLineNum)
                        }
                    }
                    layout.addView(footerView)
                } else {
                    // The last step rides a line, so it gets an exchange view and a line detail,
                    // and the plain footer is added after the loop.
                    preStep = steps[index - 1]
                    layout.addView(getExchangeView(busStep, preStep))
                    lineItem = busStep.busLines[0]
                    layout.addView(getLineDetail(lineItem))
                }
            } else {
                // Middle steps without a bus line add no views.
                if (busStep.busLines.isNotEmpty()) {
                    preStep = steps[index - 1]
                    layout.addView(getExchangeView(busStep, preStep))
                    lineItem = busStep.busLines[0]
                    layout.addView(getLineDetail(lineItem))
                }
            }
        }

        // The plain footer is tinted with the last step's metro color. The count check keeps an
        // empty step list from indexing.
        if (!isSetEnd) {
            val footerView = layoutInflater.inflate(R.layout.item_map_route_footer_without_walk, null)
            footerView.findViewById<TextView>(R.id.tv_route_end_title).text = mEndName
            if(count>0 && !steps[count - 1].busLines.isNullOrEmpty()) {
                val lastIndex = count - 1
                val lastLineItem = steps[lastIndex].busLines[0]
                if (lastLineItem.busLineType.contains("地铁")) {
                    val lineItem = steps[lastIndex].busLines[0]
                    val lineNum = lineItem.busLineName.getNumber().getLineColor()
                    VectorChildFinder(this, R.drawable.svg_map_route_footer, footerView.findViewById<ImageView>(R.id.view_route_end_second_title))
                        .findPathByName("bg")
                        .setFillColor(lineNum)
                }
            }
            layout.addView(footerView)
        }

        // Cached before it is attached, so the next visit to this page takes the early return
        // above.
        mRouteArray.put(position, layout)

        sl_route_detail.addView(layout)
    }

    /**
     * Returns an empty View when either step has no line. With a walk at the same station, the
     * compact layout shows a walk description. With a walk between different stations, the walk
     * layout shows both station names. With no walk, the compact layout shows the current
     * departure station.
     */
    private fun getExchangeView(busStep: BusStep, preStep: BusStep): View {
        if (preStep.busLines.isEmpty() || busStep.busLines.isEmpty()) return View(this)

        var isSameStation = true
        lateinit var exchangeView: View
        if (busStep.walk != null) {
            val preLineName = preStep.busLines[0].arrivalBusStation?.busStationName
            val currentLineName = busStep.busLines[0].departureBusStation?.busStationName
            // Two null names count as the same station.
            isSameStation = preLineName == currentLineName
            if (isSameStation) {
                exchangeView = layoutInflater.inflate(R.layout.item_map_route_exchange_without_walk, null)
                exchangeView.findViewById<TextView>(R.id.tv_route_exchange_start).text = preLineName
                val exchangeDesc = exchangeView.findViewById<TextView>(R.id.tv_route_exchange_desc)
                exchangeDesc.isVisible = true
                exchangeDesc.text = getString(
                        R.string.route_exchange_walk, busStep.walk.distance.toInt(),
                        AMapUtil.getFriendlyTime(busStep.walk.duration)
                )
            } else {
                exchangeView = layoutInflater.inflate(R.layout.item_map_route_exchange_with_walk, null)
                exchangeView.findViewById<TextView>(R.id.tv_route_exchange_start).text = preLineName

                exchangeView.findViewById<TextView>(R.id.tv_route_exchange_walk).text = getString(
                        R.string.walk, busStep.walk.distance.toInt(),
                        AMapUtil.getFriendlyTime(busStep.walk.duration)
                )
                exchangeView.findViewById<TextView>(R.id.tv_route_exchange_end).text = currentLineName
            }

        } else {
            exchangeView = layoutInflater.inflate(R.layout.item_map_route_exchange_without_walk, null)
            val startName = if (busStep.busLines.size > 0)
                busStep.busLines[0].departureBusStation?.busStationName
            else
                ""
            exchangeView.findViewById<TextView>(R.id.tv_route_exchange_start).text = startName
        }

        // The upper marker takes the previous line's color and the lower marker takes the current
        // line's color. isSameStation stays true when there is no walk, so both markers use
        // background tinting.
        changeExchangeColor(preStep.busLines[0], true, exchangeView.findViewById<View>(R.id.view_route_exchange_up), isSameStation)
        changeExchangeColor(busStep.busLines[0], false, exchangeView.findViewById<View>(R.id.view_route_exchange_down), isSameStation)
        return exchangeView
    }

    /**
     * Non-metro lines get the color that getLineColor returns for an empty string. On the
     * same-station path the view's background must be a GradientDrawable; otherwise the view must
     * be an ImageView, or the cast throws.
     */
    private fun changeExchangeColor(
        lineItem: RouteBusLineItem,
        isUp: Boolean,
        view: View,
        isSameStation: Boolean
    ) {
        var lineName: String
        lineName = ""

        if (lineItem.busLineType.contains("地铁")) {
            lineName = lineItem.busLineName
        }
        val lineNum = lineName.getNumber().getLineColor()
        if (isSameStation) {
            val bgDrawable = view.background as GradientDrawable
            bgDrawable.setColor(lineNum)
        } else {
            // The upper marker uses the footer vector and the lower marker uses the header vector,
            // each with its "bg" path filled.
            val drawable = if (isUp) R.drawable.svg_map_route_footer else R.drawable.svg_map_route_header33
            VectorChildFinder(this, drawable, view as ImageView)
                .findPathByName("bg")
                .setFillColor(lineNum)
        }

    }

    /**
     * Inflates one ride row. It has a metro badge (hidden for other lines), a color stripe, the
     * direction, the stop count and duration, and a stop list that is hidden by default and
     * toggled by tapping the count.
     */
    private fun getLineDetail(lineItem: RouteBusLineItem): View {
        val view: View = layoutInflater.inflate(R.layout.item_map_route_detail, null)
        //换乘线路小图标颜色
        var lineName: String
        lineName = ""
        var lineColor = lineName.getLineColor()
        //地铁
        if (lineItem.busLineType.contains("地铁")) {
            // The badge shows only the number extracted from the line name, and that number also
            // picks the color.
            lineName = lineItem.busLineName.getNumber()
            lineColor = lineName.getLineColor()

            view.findViewById<TextView>(R.id.tv_route_metro).also {
                it.text = getString(R.string.subway_name, lineName)
                (it.background as GradientDrawable).setColor(lineColor)
            }

        } else {
            view.findViewById<TextView>(R.id.tv_route_metro).isGone = true

        }
        //改变颜色
        (view.findViewById<View>(R.id.view_route_detail_color).background as GradientDrawable).setColor(lineColor)

        //方向说明
        val lineToText = getString(
            R.string.bus_line_to, getLineDestination(lineItem.busLineName),
            if (lineItem.passStationNum > 0) lineItem.passStations[0].busStationName else ""
        )
        // The direction combines getLineDestination's result with the first intermediate station,
        // or an empty string when the line passes no stations.
        view.findViewById<TextView>(R.id.tv_route_to).text = lineToText

        //站点信息
        val stationList = view.findViewById<TextView>(R.id.tv_route_station_list)

        //站点详情
        view.findViewById<TextView>(R.id.tv_route_stations).setOnClickListener {
            uploadClickEvent("线路详情_click", "route_query_detail_click")
            stationList.isVisible = !stationList.isVisible
        }
        // Adds one to the intermediate station count. For example, 3 passed stations display as 4.
        val numText: String = getString(
            R.string.route_pass_num,
            lineItem.passStationNum + 1,
            AMapUtil.getFriendlyTime(lineItem.duration.toLong())
        )
        view.findViewById<TextView>(R.id.tv_route_stations).text = numText

        //隐藏
        stationList.setOnClickListener {
            stationList.isGone = true
        }

        val passStations = lineItem.passStations
        val depatureStationName: String = lineItem.departureBusStation.busStationName
        val arrivalStationName: String = lineItem.arrivalBusStation.busStationName
        // departureBusStation and arrivalBusStation are dereferenced without null checks here,
        // unlike in the header and exchange code.
        stationList.text = getStationList(passStations, depatureStationName, arrivalStationName)
        return view
    }

    /**
     * Builds one station per line, joined with "\r\n". For example, start A, passes [B, C] and end
     * D give "A 上车\r\nB\r\nC\r\nD 下车". A null name is appended as "null".
     */
    private fun getStationList(
        passStations: List<BusStationItem>?,
        startName: String?,
        endName: String?
    ): String {
        val builder = StringBuilder()

        builder.append(startName)
        builder.append(" 上车")

        if (passStations != null && passStations.isNotEmpty()) {
            for (item in passStations) {
                builder.append("\r\n")
                builder.append(item.busStationName)
            }
        }

        builder.append("\r\n")
        builder.append(endName)
        builder.append(" 下车")
        return builder.toString()
    }

    /**
     * Takes the part after the first "--" and drops its last character. For example, "7路(A--B)"
     * gives "B". If there are several "--" separators, only the second segment is used.
     */
    private fun getLineDestination(lineName: String?): String {
        return if (lineName.isNullOrEmpty() || !lineName.contains("--")) {
            ""
        } else {
            lineName.split("--")[1].let {
                it.substring(0, it.length - 1)
            }
        }
    }

    /**
     * "公交" is checked before "地铁", so a type that contains both maps to "公交站".
     */
    private fun getStationType(type: String?): String {
        return when {
            type == null -> {
                ""
            }
            type.contains("公交") -> {
                "公交站"
            }
            type.contains("地铁") -> {
                "地铁站"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager(paths: ArrayList<BusPath>) {
        //初始化ViewPager页码
        vp_route.adapter = MapRouteViewPager(paths, this)
        // Keeping every page alive means swiping never destroys a page view, whatever the number
        // of plans.
        vp_route.offscreenPageLimit = paths.size
        // Set before the listener is attached, so this does not trigger onPageSelected.
        vp_route.currentItem = position
        vp_route.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Redraws the map and the itinerary for the new page, then moves the yellow dot from
            // the old index to the new one.
            override fun onPageSelected(position: Int) {
                val path = paths[position]
                showBusPath(path)
                showBusPathDetail(path, position)
                mIndicators[mIndicatorPosition].background = ContextCompat.getDrawable(this@MapRouteActivity, R.drawable.bg_indicator_gray)
                mIndicators[position].background = ContextCompat.getDrawable(this@MapRouteActivity, R.drawable.bg_indicator_yellow)
                mIndicatorPosition = position
            }

        })
    }


    /**
     * No dots appear for one plan or none. Each dot is a 4dp square with a 4dp gap before it,
     * except the first. For example, three plans put dots at 0, 8 and 16 dp.
     */
    private fun addIndicators(num: Int) {
        if (num <= 1) return
        val marginLeft = 4.dpToPx(this)
        for (i in 0 until num) {
            val imageView = createIndicator(i)
            mIndicators.add(imageView)
            ll_route_container.addView(
                imageView,
                LinearLayout
                    .LayoutParams(marginLeft, marginLeft).apply {
                        if (i != 0) leftMargin = marginLeft
                    }
            )
        }
    }

    private fun createIndicator(i: Int): ImageView {
        return ImageView(this).apply {
            // Only the dot whose index equals the initial position starts yellow.
            background = ContextCompat.getDrawable(
                context,
                if (i != position) R.drawable.bg_indicator_gray
                else R.drawable.bg_indicator_yellow
            )
        }
    }


    /**
     * The pair passed to BaseActivity for stay-time reporting.
     */
    override fun uploadStayTime(): Pair<String, String> {
        return Pair("线路详情", "route_query_detail")
    }

    override fun providerLayoutId() = R.layout.activity_map_route

    override fun isSetInnerLayoutFullScreen() = true

    /**
     * The map view needs the host's lifecycle calls forwarded to it.
     */
    override fun onPause() {
        super.onPause()
        map_route.onPause()
    }

    override fun onResume() {
        super.onResume()
        map_route.onResume()
    }

    override fun onDestroy() {
        // The map is destroyed before super.onDestroy, while the activity is still valid.
        map_route.onDestroy()
        super.onDestroy()
    }
}
