/*
 * Lets the user choose a start and an end point over a map background, plans bus routes between
 * them and lists past searches. Each end pairs a label view with a LatLonPoint field. These are
 * set from the launch intent, from MapPoiActivity results, from a history row or by swapping, and
 * each change ends in startPlanRoute. The view model's LiveData feed two Epoxy controllers that
 * are wired up in subscribeUi. History loading waits for the first window focus, because the list
 * height caps come from views that must be measured first.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.OnModelClickListener
import com.airbnb.epoxy.TypedEpoxyController
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusPath
import kotlinx.android.synthetic.main.activity_map_search.*
import org.velsatia.eticket.R
import org.velsatia.eticket.args.MainArgs
import org.velsatia.eticket.data.MapRoute
import org.velsatia.eticket.epoxymodel.MapHistoryRouteModel
import org.velsatia.eticket.epoxymodel.MapHistoryRouteModel_
import org.velsatia.eticket.epoxymodel.MapSearchRouteModel
import org.velsatia.eticket.epoxymodel.MapSearchRouteModel_
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.startActivityWithBundle
import org.velsatia.eticket.extentions.startActivityWithBundleForResult
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.mvvm.viewmodel.MapSearchViewModel

class MapSearchActivity : BaseActivity<MapSearchViewModel>() {

    override fun providerViewModel(): Class<MapSearchViewModel> = MapSearchViewModel::class.java

    override fun providerLayoutId(): Int = R.layout.activity_map_search

    /**
     * Caller's location. It stays 0.0 when no extra is given, and getBundleData and
     * onActivityResult treat a latitude that is not above zero as unknown.
     */
    private var latitude: Double = 0.0

    private var longitude: Double = 0.0

    /**
     * Camera zoom for the background map, also forwarded to MapPoiActivity. It defaults to 14 when
     * the extra is absent.
     */
    private var zoom: Float = 14f

    /**
     * City code sent with route planning and to MapPoiActivity. Tapping a history row overwrites
     * it with that row's city.
     */
    var cityCode: String = "0371"

    private var address: String = ""

    /**
     * Chosen start and end points. Null means not picked yet, and no route is planned until both
     * are set.
     */
    var mStartPoint: LatLonPoint? = null

    var mEndPoint: LatLonPoint? = null

    /**
     * Reads the launch extras. The start point is created only when the latitude is above 0, so a
     * missing extra (0.0) leaves the start empty.
     */
    override fun getBundleData() {
        intent?.run {
            latitude = getDoubleExtra("latitude", 0.0)
            longitude = getDoubleExtra("longitude", 0.0)
            zoom = getFloatExtra("zoom", 14f)
            cityCode = getStringExtra("cityCode")
            address = getStringExtra("address")
            if (latitude > 0) {
                mStartPoint = LatLonPoint(
                    latitude,
                    longitude
                )
            }
        }
    }

    override fun initWidget() {
        // A known location becomes the default start label, matching the point set in
        // getBundleData.
        if (mStartPoint != null) {
            tv_map_search_start.text = getString(R.string.my_location)
        }

        // One listener serves every clickable view, which it matches by identity against the
        // synthetic view references.
        val listener = View.OnClickListener { v ->
            when (v) {
                iv_map_search_back -> onBackPressed()
                // Labels and points are swapped together so each label keeps describing its point.
                // If one point is missing, the swap still happens but startPlanRoute does nothing.
                iv_map_search_switch -> {
                    uploadClickEvent("交换起始站点_click", "route_query_switchSite")
                    sendStatistics("line_search_exchange")
                    val text = tv_map_search_start.text
                    tv_map_search_start.text = tv_map_search_end.text
                    tv_map_search_end.text = text
                    val point = mStartPoint
                    mStartPoint = mEndPoint
                    mEndPoint = point
                    startPlanRoute()
                }
                // Start and end share one branch. The clicked view selects the event names, the
                // isEnd flag, the type text and the request code that onActivityResult switches
                // on.
                tv_map_search_start, tv_map_search_end -> {
                    uploadClickEvent(
                        (v == tv_map_search_start).thenWithReturn { "选择出发地_click" }
                            .elseWithReturn { "选择目的地_click" },
                        (v == tv_map_search_start).thenWithReturn { "route_query_start_click" }
                            .elseWithReturn { "route_query_end_click" }
                    )
                    sendStatistics(
                        (v == tv_map_search_start).thenWithReturn { "line_search_start" }
                            .elseWithReturn { "line_search_end" }
                    )
                    // Request code 0 means start and 1 means end. For example, tapping the end
                    // label sends isEnd true with code 1.
                    startActivityWithBundleForResult(
                        MapPoiActivity::class.java,
                        Bundle().apply {
                            putBoolean("isEnd", v == tv_map_search_end)
                            putString("address", address)
                            putString("cityCode", cityCode)
                            putDouble("latitude", latitude)
                            putDouble("longitude", longitude)
                            putFloat("zoom", zoom)
                            putString(
                                "type",
                                (v == tv_map_search_start).thenWithReturn { "选择出发地" }.elseWithReturn { "选择目的地" })
                            putString(
                                "eventId",
                                (v == tv_map_search_start).thenWithReturn { "route_query_start" }
                                    .elseWithReturn { "route_query_end" })
                        },
                        if (v == tv_map_search_end) 1 else 0
                    )
                }
                // This branch only opens the confirmation dialog; the stored records are cleared
                // from the dialog's positive button.
                tv_map_search_delete -> {
                    uploadClickEvent("选择出发地_click", "route_query_start_deteleHistory")
                    mClearDialog.show()
                }
                // Requests the next page of history. The page arrives through mHistoryList and is
                // appended in subscribeUi.
                tv_map_search_more -> {
                    mViewModel?.getSearchRecordMore()
                }
                view_map_search_go_qr -> {
                    uploadClickEvent("快捷乘车_click", "route_query_quick")
                    sendStatistics("line_search_goride")
                    MainArgs(2).launch(this)
                }
            }
        }

        setOnClickListener(arrayOf<View>(
            iv_map_search_back, iv_map_search_switch,
            tv_map_search_start, tv_map_search_end, view_search_bg,
            tv_map_search_delete, tv_map_search_more, view_map_search_go_qr),
            listener = listener
        )

        // Both lists are vertical and take their adapters from the Epoxy controllers, which
        // rebuild their rows on each setData.
        rv_map_search_route.run {
            layoutManager = LinearLayoutManager(this@MapSearchActivity, RecyclerView.VERTICAL, false)
            adapter = mRouteController.adapter
        }

        rv_map_search_history.run {
            layoutManager = LinearLayoutManager(this@MapSearchActivity, RecyclerView.VERTICAL, false)
            adapter = mHistoryController.adapter
        }
    }

    /**
     * Runs only when both points are set. It shows the route list and hides the history group and
     * the more button, so results replace the history on screen. The !! is needed because mutable
     * properties are not smart-cast after the null check.
     */
    fun startPlanRoute() {
        if (mStartPoint != null && mEndPoint != null) {
            if (rv_map_search_route.visibility != View.VISIBLE) {
                rv_map_search_route.visibility = View.VISIBLE
            }
            group_map_search_history.visibility = View.GONE
            tv_map_search_more.visibility = View.GONE
            mViewModel?.planRoute(mStartPoint!!, mEndPoint!!, cityCode)
        }
    }

    /**
     * Handles results from MapPoiActivity. A cancelled result or null data changes nothing.
     * Request 0 sets the start and 1 sets the end; any other code leaves both points alone but
     * still calls startPlanRoute.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                0 -> {
                    val title = data.getStringExtra("title")
                    tv_map_search_start.text = title
                    // Picking "my location" uses the current location, when known, instead of
                    // reading "point" from the result.
                    if (title != getString(R.string.my_location)) {
                        mStartPoint = data.getParcelableExtra("point")
                    } else {
                        // When no location is known the start becomes null, so no route is planned
                        // until another start is chosen.
                        mStartPoint = if (latitude > 0) LatLonPoint(latitude, longitude) else null
                    }
                }
                1 -> {
                    mEndPoint = data.getParcelableExtra("point")
                    tv_map_search_end.text = data.getStringExtra("title")
                }
            }
            startPlanRoute()
        }
    }

    /**
     * Builds one row per BusPath and uses the list index as the Epoxy id. Calling setData from the
     * route LiveData triggers the rebuild.
     */
    private var mRouteController =
        object : TypedEpoxyController<List<BusPath>>() {
            override fun buildModels(data: List<BusPath>?) {
                data?.forEachIndexed { index, busPath ->
                    @Suppress("CAST_NEVER_SUCCEEDS")
                    MapSearchRouteModel_()
                        .id(index)
                        .mBusPath(busPath)
                        .listener(object :
                            OnModelClickListener<MapSearchRouteModel_, MapSearchRouteModel.MapSearchRouteHolder> {
                            // Opens MapRouteActivity with the full result list and the tapped
                            // position, then saves the search as history stamped with the current
                            // time. The label texts are read once and used both for the launch and
                            // for the saved record.
                            override fun onClick(
                                model: MapSearchRouteModel_?,
                                parentView: MapSearchRouteModel.MapSearchRouteHolder?,
                                clickedView: View?,
                                position: Int
                            ) {
                                uploadClickEvent("选择查询结果_click", "route_query_list_click")
                                val startName = tv_map_search_start.text.toString()
                                val endName = tv_map_search_end.text.toString()
                                startActivityWithBundle(
                                    MapRouteActivity::class.java,
                                    Bundle().apply {
                                        // The cast requires the list delivered by the view model
                                        // to be an ArrayList, because putParcelableArrayList
                                        // accepts only that type.
                                        putParcelableArrayList("list", data as ArrayList<BusPath>)
                                        putInt("position", position)
                                        putParcelable("start", mStartPoint)
                                        putParcelable("end", mEndPoint)
                                        putString("startName", startName)
                                        putString("endName", endName)
                                    }
                                )
                                // Saving is skipped when either point is null, so a row tapped
                                // with a cleared point opens the route screen without adding
                                // history.
                                if (mStartPoint != null && mEndPoint != null) {
                                    mViewModel?.saveSearchRecord(
                                        MapRoute(
                                            System.currentTimeMillis(),
                                            startName,
                                            mStartPoint!!.latitude,
                                            mStartPoint!!.longitude,
                                            endName,
                                            mEndPoint!!.latitude,
                                            mEndPoint!!.longitude,
                                            cityCode
                                        )
                                    )
                                }
                            }
                        })
                        .addTo(this)
                }
            }
        }

    /**
     * Collects every history page received so far. The shown code only appends to it, so the
     * controller displays all loaded pages together.
     */
    val mHistoryData = mutableListOf<MapRoute>()

    /**
     * History rows are keyed by index. Tapping a row restores both points, both labels and the
     * city code from the record, then replans, which hides the history list.
     */
    var mHistoryController =
        object : TypedEpoxyController<List<MapRoute>>() {
            override fun buildModels(data: List<MapRoute>?) {
                data?.forEachIndexed { index, historyItem ->
                    @Suppress("CAST_NEVER_SUCCEEDS")
                    MapHistoryRouteModel_()
                        .id(index)
                        .mHistoryItem(historyItem)
                        .listener(object :
                            OnModelClickListener<MapHistoryRouteModel_, MapHistoryRouteModel.MapHistoryRouteHolder> {
                            override fun onClick(
                                model: MapHistoryRouteModel_?,
                                parentView: MapHistoryRouteModel.MapHistoryRouteHolder?,
                                clickedView: View?,
                                position: Int
                            ) {
                                uploadClickEvent("选择出发地_历史纪录_click", "route_query_start_history")
                                // Here data is the accumulated mHistoryData, so the position
                                // indexes across all loaded pages.
                                val item = data[position]
                                mStartPoint = LatLonPoint(item.startLat, item.startLon)
                                mEndPoint = LatLonPoint(item.endLat, item.endLon)
                                tv_map_search_start.text = item.startTitle
                                tv_map_search_end.text = item.endTitle
                                cityCode = item.cityCode
                                startPlanRoute()
                            }
                        })
                        .addTo(this)
                }
            }
        }

    /**
     * Built on first use. The positive button clears the stored history through the view model,
     * and the negative button only dismisses the dialog.
     */
    private val mClearDialog: Dialog by lazy {
        createNormalDialog(
            this,
            -1,
            R.string.history_delete_hint,
            R.string.delete_confirm,
            DialogInterface.OnClickListener { dialog, _ ->
                uploadClickEvent("选择出发地_确认删除纪录_click", "route_query_start_sure_deteleHistory")
                mViewModel?.clearSearchRecord()
                dialog.dismiss()
            },
            R.string.cancel,
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
            true,
            true)
    }

    /**
     * Connects three view model streams: route results, history pages, and the total record count,
     * which decides whether the more button appears.
     */
    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            mRouteList.observe(this@MapSearchActivity, Observer {
                mRouteController.setData(it)
            })
            mHistoryList.observe(this@MapSearchActivity, Observer {
                // Null, or an empty first page (page 0), hides the history section. An empty later
                // page goes to the else branch, adds nothing and re-sets the same data.
                if (it == null || (it.isEmpty() && page == 0)) {
                    group_map_search_history.visibility = View.GONE
                    tv_map_search_more.visibility = View.GONE
                } else {
                    //不足10条则调整最大高度
                    if (it.size < 10 && rv_map_search_history.mMaxHeight > 0) {
                        // The cap grows only after onWindowFocusChanged has given it a nonzero
                        // value, and it grows on every short page. For example, a 600 px cap
                        // becomes 600 plus the pixel value of 44 dp.
                        rv_map_search_history.mMaxHeight += 44.dpToPx()
                    }
                    mHistoryData.addAll(it)
                    mHistoryController.setData(mHistoryData)
                }
            })
            mSize.observe(this@MapSearchActivity, Observer {
                // The more button shows only above 10 records. For example, 11 shows it and
                // exactly 10 hides it.
                tv_map_search_more.visibility = if (it > 10) View.VISIBLE else View.GONE
            })
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // A cap of 0 marks that heights are not set yet. view_map_search_height has a real height
        // only after layout, so the first focus gain is used. History loading starts here, so rows
        // first arrive with a known cap.
        if (hasFocus && rv_map_search_history.mMaxHeight == 0) {
            rv_map_search_history.mMaxHeight = view_map_search_height.height
            mViewModel?.run {
                getSearchRecordFirst()
                getSearchRecordSize()
            }
            // The route list cap is the spacer height plus the history title height plus 48 dp.
            // For example, 500 px + 60 px + the pixels of 48 dp.
            rv_map_search_route.mMaxHeight =
                view_map_search_height.height + tv_map_search_history.height + 48.dpToPx()
        }
    }

    override fun uploadStayTime(): Pair<String, String> = Pair("线路查询", "route_query")

    /**
     * The map view must receive onCreate with the saved state before its map is used. The camera
     * then animates to the passed location, which is 0,0 when no extras were given.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        map_search_bg.onCreate(savedInstanceState)

        map_search_bg.map.run {
            uiSettings.isZoomControlsEnabled = false
            animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        latitude,
                        longitude
                    ), zoom
                )
            )
        }
    }

    /**
     * Pause and destroy reach the map view before the activity's own callback, while resume
     * reaches it after, so the map view follows the activity lifecycle.
     */
    override fun onPause() {
        map_search_bg.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        map_search_bg.onResume()
    }

    override fun onDestroy() {
        map_search_bg.onDestroy()
        super.onDestroy()
    }
}
