/*
 * Lets the user pick a metro station, either by browsing lines and their stations or by typing a
 * search key. Three Epoxy controllers feed three lists (lines, stations of the selected line,
 * search results), and the view model fills them through info and searchResult. The screen first
 * asks for fine location, takes one fix and stores converted coordinates in UserManager; station
 * data is requested after the fix or after the user declines. A chosen station either opens its
 * surroundings screen or, when hasInfo is false, is returned to the caller and the screen closes.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.epoxy.TypedEpoxyController
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.StationAroundInfoArgs
import org.velsatia.eticket.args.StationQueryArgs
import org.velsatia.eticket.data.MetroLineInfo
import org.velsatia.eticket.data.Station
import org.velsatia.eticket.epoxymodel.MetroLineModel_
import org.velsatia.eticket.epoxymodel.StationModel_
import org.velsatia.eticket.epoxymodel.StationSearchModel_
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.mvvm.viewmodel.StationQueryViewModel

/**
 * Extra keys for the chosen station and its name in the result intent; the click handlers write
 * the same strings literally.
 */
const val STATION = "station"
const val STATION_NAME = "station_name"

class StationQueryActivity : BaseActivity<StationQueryViewModel>(), AMapLocationListener {

    /**
     * Rebuilds the line list with the row at mSelected highlighted; ids are positions, so each row
     * keeps its model across rebuilds.
     */
    private var mLineController = object : TypedEpoxyController<List<MetroLineInfo>>() {
        override fun buildModels(data: List<MetroLineInfo>?) {
            data?.forEachIndexed { index, info ->
                MetroLineModel_()
                    .id(index)
                    .mMetroLineInfo(info)
                    .selected(mSelected == index)
                    .listener { _, _, _, position ->
                        if (position != mSelected) {
                            // Changing the selection and passing the same data again moves the
                            // highlight, then the station list is replaced by that line's
                            // stations. Clicking the line already selected does nothing.
                            mSelected = position
                            setData(data)

                            mStationController.setData(data[position].stations)
                        }
                    }
                    .addTo(this)
            }
        }
    }

    private var mStationController = object : TypedEpoxyController<List<Station>>() {
        override fun buildModels(data: List<Station>?) {
            data?.forEachIndexed { index, s ->
                StationModel_()
                    .id(index)
                    .station(s)
                    .hasInfo(mArgs?.hasInfo ?: false)
                    .listener { _, _, _, position ->
                        var station: Station = data[position]
                        // With no launch arguments a click is ignored. With hasInfo the station
                        // opens its surroundings screen and this screen stays open; without it,
                        // the station goes back to the caller under both result keys.
                        mArgs?.run {
                            if (hasInfo) {
                                StationAroundInfoArgs(station).launch(this@StationQueryActivity)
                            } else {
                                setResult(RESULT_OK, Intent().apply {
                                    putExtra("station_name", station.stationName)
                                    putExtra("station", station as Serializable)
                                })
                                finish()
                            }
                        }
                    }
                    .addTo(this)
            }
        }
    }

    /**
     * Same click outcome as the station list, but a search click first records an analytics event
     * chosen by the screen the query was opened from.
     */
    private var mSearchController = object : TypedEpoxyController<List<Station>>() {
        override fun buildModels(data: List<Station>?) {
            data?.forEachIndexed { index, s ->
                StationSearchModel_()
                    .id(index)
                    .station(s)
                    .hasInfo(mArgs?.hasInfo ?: false)
                    .listener { _, _, _, position ->
                        //事件
                        mArgs?.let {
                            // Only from values 1 and 2 have events; any other value records
                            // nothing before the selection is handled.
                            when (it.from) {
                                1 -> {
                                    uploadClickEvent("票价查询_站点搜索_click", "ticket_inquiries_search_click")
                                }
                                2 -> {
                                    uploadClickEvent("意见反馈_站点搜索_click", "feed_back_site_search")
                                }

                            }
                        }
                        val station: Station = data[position]
                        mArgs?.run {
                            if (hasInfo) {
                                StationAroundInfoArgs(station).launch(this@StationQueryActivity)
                            } else {
                                setResult(RESULT_OK, Intent().apply {
                                    putExtra("station_name", station.stationName)
                                    putExtra("station", station as Serializable)
                                })
                                finish()
                            }
                        }
                    }
                    .addTo(this)
            }
        }
    }

    private var mArgs: StationQueryArgs? = null
    /**
     * Index of the highlighted line; it starts at 0, matching the first line's stations that
     * subscribeUi loads.
     */
    var mSelected = 0
    var mWatcher: TextWatcher? = null //search edit change listener
    private var mSearchDisposable: Disposable? = null

    override fun providerViewModel() = StationQueryViewModel::class.java

    override fun providerLayoutId() = R.layout.activity_station_query

    override fun getBundleData() {
        intent?.let {
            mArgs = StationQueryArgs.deserializeFrom(it)
        }
    }

    override fun initWidget() {
        val listener = View.OnClickListener { view ->
            when (view) {
                findViewById<ImageView>(R.id.iv_station_query_back) -> onBackPressed()
                findViewById<ImageView>(R.id.iv_station_query_clear) ->
                    findViewById<EditText>(R.id.et_station_query).setText("")
            }
        }
        setOnClickListener(arrayOf<View>(findViewById<ImageView>(R.id.iv_station_query_back),
            findViewById<ImageView>(R.id.iv_station_query_clear)), listener)

        findViewById<RecyclerView>(R.id.station_query_line).run {
            layoutManager = LinearLayoutManager(this@StationQueryActivity)
            adapter = mLineController.adapter
        }

        findViewById<RecyclerView>(R.id.station_query_station).run {
            layoutManager = LinearLayoutManager(this@StationQueryActivity)
            adapter = mStationController.adapter
        }

        findViewById<RecyclerView>(R.id.rv_station_query_search).run {
            layoutManager = LinearLayoutManager(this@StationQueryActivity)
            adapter = mSearchController.adapter
        }

        // The permission check starts the chain that ends in loading station data.
        checkPermissions()

        // Kept so onDestroy can end the search stream, which also detaches the text watcher.
        mSearchDisposable = createTextWatcher()
    }

    /**
     * Turns edits of the search box into a stream of strings. debounce(300 ms) drops intermediate
     * values, so typing m, e, t within 300 ms sends only "met" once the user pauses. Disposing the
     * stream runs the cancellable, which removes the watcher from the field.
     */
    private fun createTextWatcher(): Disposable =
        Observable.create<String> { emitter ->
            mWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        emitter.onNext(it.toString())
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            }
            findViewById<EditText>(R.id.et_station_query).addTextChangedListener(mWatcher)

            emitter.setCancellable {
                findViewById<EditText>(R.id.et_station_query).removeTextChangedListener(mWatcher)
            }
        }.debounce(300, TimeUnit.MILLISECONDS)
            .transformThread()
            .subscribe({
                // Empty text hides the clear button and the search results; otherwise both appear
                // and a search runs for the key.
                if (it.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.iv_station_query_clear).visibility = View.INVISIBLE
                    findViewById<RecyclerView>(R.id.rv_station_query_search).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_station_query_clear).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv_station_query_search).visibility = View.VISIBLE
                    mViewModel?.searchStationByKey(it)
                }
            }, {
                logE("station search error = $it")
            })

    /**
     * Rationale case: retry the request, or skip location and load the stations anyway.
     */
    private val mPermissionNoticeDialog: Dialog by lazy {
        createNormalDialog(this,
            R.string.permissions_dialog_title,
            R.string.location_permissions_dialog_content_notice,
            R.string.give_permissions,
            DialogInterface.OnClickListener { _, _ ->
                checkPermissions()
            },
            R.string.not_now,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                mViewModel?.getStationInfo()
            }, false, false)
    }

    /**
     * Case where the prompt can no longer be shown: open settings and let onResume check again, or
     * load the stations without a location.
     */
    private val mPermissionSettingDialog: Dialog by lazy {
        createNormalDialog(this,
            R.string.permissions_dialog_title,
            R.string.location_permissions_dialog_content_setting_notice,
            R.string.give_permissions,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                hasClickChangePermission = true
                goPermissionSetting()
            },
            R.string.not_now,
            DialogInterface.OnClickListener { _, _ ->
                mViewModel?.getStationInfo()
            }, false, false)
    }

    private var disposable: Disposable? = null
    /**
     * Each outcome leads to getStationInfo: a grant goes through getLocation and
     * onLocationChanged, and both dialogs load the stations when the user declines.
     */
    private fun checkPermissions() {
        disposable = RxPermissions(this)
            .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe({ permission ->
                if (permission.granted) {
                    getLocation()
                } else if (permission.shouldShowRequestPermissionRationale) {
                    mPermissionNoticeDialog.show()
                } else {
                    mPermissionSettingDialog.show()
                }

            }, {

            }, {

            })
    }

    private var hasClickChangePermission = false
    override fun onResume() {
        super.onResume()

        // Set only by the settings dialog and cleared before checking, so each return from
        // settings checks once.
        if (hasClickChangePermission) {
            hasClickChangePermission = false
            checkPermissions()
        }
    }

    override fun onDestroy() {
        mSearchDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Requests a single high-accuracy fix; the result arrives in onLocationChanged because this
     * activity is the listener.
     */
    private fun getLocation() {
        val amapClient = AMapLocationClient(this)
        val option = AMapLocationClientOption()
        amapClient.setLocationListener(this)
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isOnceLocation = true
        amapClient.setLocationOption(option)
        amapClient.startLocation()
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        amapLocation?.let {
            // Error code 0 means a valid fix; any other code is only logged and no location is
            // stored.
            if (it.errorCode == 0) {
                val lat = it.latitude//获取纬度
                val lon = it.longitude//获取经度
                logE("纬度：" + lat + ",经度：" + lon + "," + it, "AmapError:")

                // Converts the raw GPS coordinates into the map library's own coordinate system
                // before they are saved.
                val converter = CoordinateConverter(this)
                converter.from(CoordinateConverter.CoordType.GPS)
                // 待转换坐标
                converter.coord(DPoint(lat, lon))
                val desLatLng = converter.convert()
                UserManager.instance.setLocation(desLatLng.latitude, desLatLng.longitude)

                logE("纬度：" + desLatLng.latitude + ",经度：" + desLatLng.longitude, "AmapError转换:")

            } else {
                //定位失败
                logE("location Error, ErrCode:" + it.errorCode + ", errInfo:" + it.errorInfo, "AmapError:")
            }
        }

        // Called even for a null or failed fix, so the station lists load with or without a stored
        // location.
        mViewModel?.getStationInfo()
    }

    override fun subscribeUi() {
        super.subscribeUi()

        mViewModel?.let {
            it.info.observe(this@StationQueryActivity, object : Observer<ArrayList<MetroLineInfo>> {

                override fun onChanged(data: ArrayList<MetroLineInfo>?) {
                    // Copies the emitted list, so removing an entry leaves the view model's list
                    // unchanged; the data must be non-null.
                    val newList: ArrayList<MetroLineInfo> = arrayListOf()
                    newList.clear()
                    newList.addAll(data!!)

                    var hasAround = mArgs?.showAroundStations?.let {
                        !it && newList.firstOrNull()?.name == getString(R.string.around)
                    }

                    if (hasAround == true) {
                        newList.removeAt(0)
                    }


                    mLineController.setData(newList)
                    // An empty list leaves the station list as it was.
                    if (newList.isNotEmpty()) {
                        mStationController.setData(newList[0].stations)
                    }
                }
            })

            it.searchResult.observe(this, object : Observer<List<Station>> {
                override fun onChanged(data: List<Station>?) {
                    mSearchController.setData(data)
                }
            })
        }
    }

    /**
     * Requires launch args. When from is 1, the page label depends on whether the start or the
     * destination is being chosen, and isStart must then be non-null. Any other value labels it as
     * the surroundings page.
     */
    override fun uploadStayTime(): Pair<String, String> {
        return Pair(if (mArgs!!.from != 1) {
            "站点周边"
        } else {
            if (mArgs?.isStart!!) "票价查询_选择出发地" else "票价查询_选择目的地"
        }, if (mArgs!!.from != 1) {
            "site_periphery"
        } else {
            if (mArgs?.isStart!!) "ticket_inquiries_start" else "ticket_inquiries_end"
        })
    }

}
