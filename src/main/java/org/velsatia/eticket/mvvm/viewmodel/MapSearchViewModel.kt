/*
 * Backs bus-route planning. planRoute asks AMap's RouteSearch for bus routes between two points
 * and posts the paths to mRouteList. The other public methods insert, page, count and clear saved
 * routes through the map route DAO inside observables, post results to mHistoryList and mSize, and
 * add each subscription to autoDisposable. getSearchRecordFirst sets page to 0 and
 * getSearchRecordMore advances it, so the first call must come before any more call.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData as p

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusPath
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult

import io.reactivex.Observable as ab
import io.reactivex.ObservableOnSubscribe as ae
import io.reactivex.functions.Consumer as g

import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.data.MapRoute
import org.velsatia.eticket.db.AppDatabase
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread

/**
 * Top-level in this package, so this class and MapPoiViewModel page their histories by the same
 * size.
 */
const val MAP_HISTORY_PAGE_SIZE = 10
class MapSearchViewModel: BaseViewModel() {
    /**
     * One page of saved routes at a time; each load replaces the last page, and clearing posts
     * null.
     */
    val mHistoryList = p<List<MapRoute>>()
    /**
     * Latest bus paths; becomes null when the callback delivers no result object.
     */
    val mRouteList = p<List<BusPath>>()
    val mSize = p<Int>()

    fun planRoute(startPoint: LatLonPoint, endPoint: LatLonPoint, cityCode: String) {
        val mRouteSearch = RouteSearch(EApplication.getInstance())
        // The listener is attached before the query is started; only the bus callback acts, and
        // drive, walk and ride results are ignored.
        mRouteSearch.setRouteSearchListener(object: RouteSearch.OnRouteSearchListener {
            override fun onDriveRouteSearched(p0: DriveRouteResult?, p1: Int) { }
            override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) { }
            override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) { }
            override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
                // The status code is not read; a null result posts null.
                mRouteList.setValue(p0?.paths)
            }
        })
        // Pairs the start and end points with cityCode; a fresh RouteSearch per call means
        // overlapping plans each post to mRouteList.
        val query = RouteSearch.BusRouteQuery(RouteSearch.FromAndTo(startPoint, endPoint), 2, cityCode, 0)
        mRouteSearch.calculateBusRouteAsyn(query)
    }

    fun saveSearchRecord(item: MapRoute) {
        //切换子线程 在生命周期结束前自动停止订阅
        val disposable = ab.create(ae<Long> {
            try {
                // The returned value is only logged; observers learn nothing of a successful save.
                val num = AppDatabase.getInstance(EApplication.getInstance()).mapRouteDao().insert(item)
                it.onNext(num)
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }).transformThread().subscribe(g<Long>{
            logI("insert map route success, num = $it")
        }, g<Throwable>{
            logI("insert map route failure, error = $it")
        })
        addTo(disposable, autoDisposable)
    }

    private fun getSearchRecord(page: Int, pageSize: Int) {
        //切换子线程 在生命周期结束前自动停止订阅
        val disposable = AppDatabase.getInstance(EApplication.getInstance()).mapRouteDao().getRouteByPage(page, pageSize).transformThread().subscribe(g<List<MapRoute>>{
            mHistoryList.setValue(it)
        }, g<Throwable>{
            logI("select map route failure, error = $it")
        })
        addTo(disposable, autoDisposable)
    }

    /**
     * Index of the last route page requested, shared by the first and more loaders.
     */
    var page = 0

    fun getSearchRecordFirst() {
        page = 0
        getSearchRecord(page, MAP_HISTORY_PAGE_SIZE)
    }

    fun getSearchRecordMore() {
        // Advanced before loading, so after getSearchRecordFirst the calls request pages 1, 2, 3.
        page++
        getSearchRecord(page, MAP_HISTORY_PAGE_SIZE)
    }

    fun clearSearchRecord() {
        //切换子线程 在生命周期结束前自动停止订阅
        val disposable = ab.create(ae<Int> {
            try {
                val num = AppDatabase.getInstance(EApplication.getInstance()).mapRouteDao().cleanAllRoute()
                it.onNext(num)
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }).transformThread().subscribe(g<Int>{
            // Posting null tells observers the history is now empty; the deleted count is only
            // logged.
            mHistoryList.setValue(null)
            logI("delete map route success, num = $it")
        }, g<Throwable>{
            logI("delete map route failure, error = $it")
        })
        addTo(disposable, autoDisposable)
    }

    fun getSearchRecordSize() {
        val disposable = ab.create(ae<Int> {
            try {
                // The count goes to mSize, letting the screen decide whether to show a history
                // section.
                val size = AppDatabase.getInstance(EApplication.getInstance()).mapRouteDao().getRouteSize()
                it.onNext(size)
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }).transformThread().subscribe(g<Int>{
            mSize.setValue(it)
            logI("select map route size, num = $it")
        }, g<Throwable>{
            logI("select map route size, error = $it")
        })
        addTo(disposable, autoDisposable)
    }
}
