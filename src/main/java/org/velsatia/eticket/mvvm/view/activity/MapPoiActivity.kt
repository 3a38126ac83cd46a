/*
 * Lets the user pick a route start or end point: launch extras set the mode, the current address,
 * the city and a map backdrop centred on given coordinates. Text typed into et_poi goes through a
 * 300 ms debounced Rx stream. A non-empty query asks the view model for a POI search, and an empty
 * one falls back to saved history. View-model LiveData feeds two Epoxy controllers. Tapping a
 * result, a history row or the current-location row returns a title, plus a point for results and
 * history, via setResult and finishes. isEnd maps to 1 for end and 0 for start in the view-model
 * record calls.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.airbnb.epoxy.TypedEpoxyController
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem

import io.reactivex.Observable as ab
import io.reactivex.disposables.Disposable as c_2

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_map_poi.*

import org.velsatia.eticket.R
import org.velsatia.eticket.data.MyPoiItem
import org.velsatia.eticket.epoxymodel.MapHistoryPoiModel_
import org.velsatia.eticket.epoxymodel.MapSearchPoiModel_
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.mvvm.viewmodel.MapPoiViewModel
import org.velsatia.eticket.widget.recyclerview.EmptyRecyclerView

class MapPoiActivity : BaseActivity<MapPoiViewModel>() {

    override fun providerViewModel(): Class<MapPoiViewModel> {
        return MapPoiViewModel::class.java
    }

    /**
     * address, cityCode, type and eventId are force-unwrapped, so a launching Intent that lacks
     * any of them throws NullPointerException. isEnd defaults to true (destination) and zoom
     * defaults to 14.
     */
    override fun getBundleData() {
        isEnd = intent.getBooleanExtra("isEnd", true)
        address = intent.getStringExtra("address")!!
        cityCode = intent.getStringExtra("cityCode")!!
        latitude = intent.getDoubleExtra("latitude", 0.0)
        longitude = intent.getDoubleExtra("longitude", 0.0)
        zoom = intent.getFloatExtra("zoom", 14f)
        mEventType = intent.getStringExtra("type")!!
        mEventId = intent.getStringExtra("eventId")!!
    }

    /**
     * In start mode the hint changes, and the current-address row appears only when an address was
     * passed.
     */
    override fun initWidget() {
        //判断是起点选则
        if (!isEnd) {
            et_poi.hint = getString(R.string.point_start_hint)
            if (address.isNotEmpty()) {
                tv_poi_location.text = getString(R.string.my_location_address, address)
                tv_poi_location.visibility = View.VISIBLE
            }
        }

        //单击事件
        val listener = View.OnClickListener {
            when (it) {
                iv_poi_back -> onBackPressed()
                // setText(null) makes afterTextChanged emit an empty string, which after the
                // debounce hides the search list and may show history again.
                iv_poi_clear -> if (!et_poi.text.isNullOrEmpty()) et_poi.setText(null as CharSequence?)
                tv_poi_location -> {
                    // Only a title is returned here, with no "point" extra, unlike result and
                    // history picks.
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("title", getString(R.string.my_location))
                    })
                    finish()
                }
                tv_poi_delete -> {
                    uploadClickEvent(
                        isEnd.thenWithReturn { "选择目的地_删除记录_click" }.elseWithReturn { "选择出发地_删除记录_click" },
                        isEnd.thenWithReturn { "route_query_end_deteleHistory" }.elseWithReturn { "route_query_start_deteleHistory" }
                    )
                    mClearDialog.show()
                }
                // Requests the next history page for the current mode; the rows arrive through
                // mHistoryList and are appended to mHistoryData.
                tv_poi_more -> mViewModel?.getSearchRecordMore(if (isEnd) 1 else 0)
            }
        }
        setOnClickListener(arrayOf<View>(
            iv_poi_back,
            iv_poi_clear,
            tv_poi_location,
            view_search_bg,
            tv_poi_delete,
            tv_poi_more),
            listener = listener
        )

        //初始化RecyclerView
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_poi_route.run {
            layoutManager = linearLayoutManager
            adapter = mPoiController.adapter
        }

        rv_poi_history.run {
            layoutManager = LinearLayoutManager(this@MapPoiActivity, LinearLayoutManager.VERTICAL, false)
            adapter = mHistoryController.adapter
        }

        // The disposable is kept so onDestroy can dispose it, which runs the cancellable and
        // detaches the watcher.
        mTextDisposable = createTextWatcher()
    }

    private var mTextDisposable: c_2? = null

    lateinit var mWatcher: TextWatcher
    var isEnd: Boolean = true
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var zoom: Float = 14f
    private var address: String = ""
    private var cityCode: String = "0371"

    //创建输入地址文本框监听
    private fun createTextWatcher(): c_2 =
        ab.create<String> {
            // The watcher is stored in a field so the cancellable removes the same instance that
            // was added.
            mWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Emits the whole text after each edit; the debounce passes only the last value of
                // a burst, so quickly typing "abc" triggers one search for "abc".
                override fun afterTextChanged(s: Editable?) {
                    s?.let { editable -> it.onNext(editable.toString()) }
                }
            }
            et_poi.addTextChangedListener(mWatcher)
            it.setCancellable {
                et_poi.removeTextChangedListener(mWatcher)
            }
        }.debounce(300, TimeUnit.MILLISECONDS)
            .transformThread()
            .subscribe({ s ->
                if (!s.isNullOrEmpty()) {
                    // A non-empty query shows the result list and hides the history group and the
                    // "more" button.
                    rv_poi_route.visibility = View.VISIBLE
                    group_poi_history.visibility = View.GONE
                    tv_poi_more.visibility = View.GONE
                    mViewModel?.searchPoi(s, cityCode)
                } else {
                    // An empty query hides results; history is shown again only if some rows were
                    // loaded.
                    rv_poi_route.visibility = View.GONE
                    if (mHistoryData.isNotEmpty())
                        group_poi_history.visibility = View.VISIBLE
                }
            }, {
                "map poi search error = $it".logE()
            })

    /**
     * Holds every loaded history page in order; the delete dialog clears it.
     */
    val mHistoryData: MutableList<MyPoiItem> = mutableListOf()

    /**
     * Each row gets the current query text as mKey, and rows are keyed by index.
     */
    private var mPoiController = object : TypedEpoxyController<List<PoiItem>>() {
        override fun buildModels(data: List<PoiItem>?) {
            data?.forEachIndexed { index, poiItem ->
                MapSearchPoiModel_()
                    .id(index)
                    .mKey(et_poi.text.toString())
                    .mPoiItem(poiItem)
                    .listener { _, _, _, position ->
                        val item = data[position]
                        //保存查询记录
                        mViewModel?.saveSearchRecord(
                            MyPoiItem(
                                item.poiId,
                                item.latLonPoint.latitude,
                                item.latLonPoint.longitude,
                                item.title,
                                item.typeCode,
                                item.snippet,
                                System.currentTimeMillis(),
                                if (isEnd) 1 else 0
                            )
                        )
                        // Returns the POI title and its LatLonPoint, then closes.
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("title", item.title)
                            putExtra("point", item.latLonPoint)
                        })
                        finish()
                    }.addTo(this)
            }
        }
    }

    /**
     * Builds history rows from mHistoryData; a tap re-saves the record with a fresh time and
     * returns it.
     */
    var mHistoryController = object : TypedEpoxyController<List<MyPoiItem>>() {
        override fun buildModels(data: List<MyPoiItem>?) {
            data?.forEachIndexed { index, poiItem ->
                MapHistoryPoiModel_()
                    .id(index)
                    .mHistoryItem(poiItem)
                    .listener { _, _, _, position ->
                        uploadClickEvent(
                            isEnd.thenWithReturn { "选择目的地_历史记录_click" }.elseWithReturn { "选择出发地_历史记录_click" },
                            isEnd.thenWithReturn { "route_query_end_history" }.elseWithReturn { "route_query_start_history" }
                        )
                        // The item is looked up by adapter position in the list captured at build
                        // time.
                        val item = data[position]
                        mViewModel?.run {
                            // The time is updated before saving so the stored record carries the
                            // moment it was reused.
                            item.time = System.currentTimeMillis()
                            saveSearchRecord(item)
                        }
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("title", item.title)
                            // A LatLonPoint is rebuilt from the stored coordinates so the result
                            // has the same extras as a search pick.
                            putExtra("point", LatLonPoint(item.latitude, item.longitude))
                        })
                        finish()
                    }.addTo(this)
            }
        }
    }

    /**
     * Built on first use, when the delete button is first tapped.
     */
    private val mClearDialog by lazy {
        createNormalDialog(
            this,
            -1,
            R.string.history_delete_hint,
            R.string.delete_confirm,
            { d, _ ->
                mViewModel?.clearSearchRecord(if (isEnd) 1 else 0)
                // The local list is emptied so later pages are not appended to deleted entries;
                // the controller is not rebuilt here.
                mHistoryData.clear()
                d.dismiss()
                uploadClickEvent(
                    isEnd.thenWithReturn { "选择目的地_确认删除记录_click" }.elseWithReturn { "选择出发地_确认删除记录_click" },
                    isEnd.thenWithReturn { "route_query_end_sure_deteleHistory" }.elseWithReturn { "route_query_start_sure_deteleHistory" }
                )
            },
            R.string.cancel,
            { d, _ ->
                d.dismiss()
            },
            true,
            true
        )
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            //POI数据
            mPoiList.observe(this@MapPoiActivity) {
                mPoiController.setData(it)
            }
            //查询历史记录
            mHistoryList.observe(this@MapPoiActivity) {
                // Data is accepted when non-empty or when page is not 0. An empty or null first
                // page hides the history group and the "more" button.
                if (it != null && (it.isNotEmpty() || page != 0)) {

                    //不足一页时增加历史列表最大高度
                    if (it.size < 10 && rv_poi_history.mMaxHeight > 0) {
                        // A page with fewer than 10 rows adds 44dp to the cap once a cap exists.
                        // For example, a 6-row page raises it by 44dp.
                        rv_poi_history.mMaxHeight += 44.dpToPx()
                    }
                    // Pages accumulate; the controller receives the same growing list each time.
                    mHistoryData.addAll(it)
                    mHistoryController.setData(mHistoryData)
                } else {
                    group_poi_history.visibility = View.GONE
                    tv_poi_more.visibility = View.GONE
                }
            }
            mSize.observe(this@MapPoiActivity) {
                // The "more" button appears only above 10 records: 10 hides it and 11 shows it.
                tv_poi_more.visibility = if (it <= 10) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // mMaxHeight 0 means the cap is not yet set. At first focus the placeholder view has been
        // measured, so its height becomes the cap and history is requested. This repeats on later
        // focus only if that height was 0.
        if (hasFocus && rv_poi_history.mMaxHeight == 0) {
            rv_poi_history.mMaxHeight = view_poi_history_height.height
            mViewModel?.run {
                val isEndInt = if (isEnd) 1 else 0
                //直接走重置首页方法
                getSearchRecordFirst(isEndInt)
                //获取历史记录条数，筛选条件
                getPoiItemSize(isEndInt)
            }
            // Caps the search list at the history area, its header and 32dp.
            rv_poi_route.mMaxHeight = view_poi_history_height.height + tv_poi_history.height + 32.dpToPx()
        }
    }

    private var mEventType: String = ""
    private var mEventId: String = ""

    /**
     * Stay-time reporting uses the event type and id taken from the launch extras.
     */
    override fun uploadStayTime(): Pair<String, String> {
        return Pair(mEventType, mEventId)
    }

    override fun providerLayoutId(): Int {
        return R.layout.activity_map_poi
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map view needs the saved state before its map is configured.
        map_search_bg.onCreate(savedInstanceState)
        map_search_bg.map.uiSettings.isZoomControlsEnabled = false
        // Centres on the launch coordinates, which are 0.0, 0.0 when the extras are absent, at the
        // given zoom.
        map_search_bg.map.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(latitude, longitude),
                zoom
            )
        )
    }

    override fun onPause() {
        // The map is paused before super and resumed after it, mirroring the activity lifecycle.
        map_search_bg.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        map_search_bg.onResume()
    }

    override fun onDestroy() {
        // Disposing first removes the text watcher before the map and activity are torn down.
        mTextDisposable?.dispose()
        map_search_bg.onDestroy()
        super.onDestroy()
    }

}
