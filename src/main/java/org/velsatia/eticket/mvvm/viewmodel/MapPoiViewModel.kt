/*
 * Backs a place-search screen. searchPoi runs an asynchronous AMap keyword search and posts the
 * hits to mPoiList. The other public methods insert, count, page and clear saved POI records
 * through the map POI DAO inside observables, post results to mHistoryList and mSize, and add
 * every subscription to autoDisposable. The page field ties the two history loaders together, so
 * getSearchRecordFirst must run before getSearchRecordMore, and clearing resets it.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData as p

import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch

import io.reactivex.Observable as ab
import io.reactivex.ObservableOnSubscribe as ae
import io.reactivex.functions.Consumer as g

import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.data.MyPoiItem
import org.velsatia.eticket.db.AppDatabase
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread

class MapPoiViewModel: BaseViewModel() {
    /**
     * Latest search hits; becomes null when the callback delivers no result object.
     */
    val mPoiList = p<ArrayList<PoiItem>>()
    /**
     * Holds one page of saved records at a time; each load replaces the previous page instead of
     * appending, and clearing posts null.
     */
    val mHistoryList = p<List<MyPoiItem>>()
    /**
     * Count of saved records for the type last passed to getPoiItemSize.
     */
    val mSize = p<Int>()

    fun searchPoi(key: String, cityCode: String) {
        val searchQuery = PoiSearch.Query(key, "",
            cityCode)
        // Keeps hits inside cityCode rather than letting the search reach other cities.
        searchQuery.cityLimit = true
        // Each call builds its own search and listener, so overlapping searches all post to
        // mPoiList and the last callback to arrive decides its value.
        val mPoiSearch = PoiSearch(EApplication.getInstance(), searchQuery)
        mPoiSearch.setOnPoiSearchListener(object: PoiSearch.OnPoiSearchListener {
            override fun onPoiItemSearched(p0: PoiItem?, p1: Int) { }
            override fun onPoiSearched(p0: PoiResult?, p1: Int) {
                // Only the result object is read; the status code in p1 is not consulted, and a
                // null result posts null.
                mPoiList.setValue(p0?.pois)
            }
        })
        mPoiSearch.searchPOIAsyn()
    }

    fun saveSearchRecord(item: MyPoiItem) {
        //切换子线程 在生命周期结束前自动停止订阅
        val disposable = ab.create(ae<Long> {
            try {
                // The value insert returns is passed on only to be logged; no LiveData is updated
                // on success.
                val num = AppDatabase.getInstance(EApplication.getInstance()).mapPoiDao().insert(item)
                it.onNext(num)
                it.onComplete()
            } catch (e: Exception) {
                // Errors reach the second consumer, which only logs, so observers see no change
                // when an insert fails.
                it.onError(e)
            }
        }).transformThread().subscribe(g<Long>{
            logI("insert map search poi success, num = $it")
        }, g<Throwable>{
            logI("insert map search poi failure, error = $it")
        })
        addTo(disposable, autoDisposable)
    }

    /**
     * page and pageSize go to the DAO unchanged and type picks which records are read; each
     * emitted list replaces mHistoryList.
     */
    private fun getSearchRecord(page: Int, pageSize: Int, type: Int) {
        //切换子线程 在生命周期结束前自动停止订阅
        val disposable = AppDatabase.getInstance(EApplication.getInstance()).mapPoiDao().getPoiItemByPage(page, pageSize, type).transformThread().subscribe(g<List<MyPoiItem>>{
            mHistoryList.setValue(it)
        }, g<Throwable>{
            logI("select map search record failure, error = $it")
        })
        addTo(disposable, autoDisposable)
    }

    fun getPoiItemSize(type: Int) {
        val disposable = ab.create(ae<Int> {
            try {
                val size = AppDatabase.getInstance(EApplication.getInstance()).mapPoiDao().getPoiItemSize(type)
                it.onNext(size)
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }).transformThread().subscribe(g<Int>{
            mSize.setValue(it)
            logI("select map size, num = $it")
        }, g<Throwable>{
            logI("select map size, error = $it")
        })
        addTo(disposable, autoDisposable)
    }

    /**
     * Index of the last history page requested, shared by the first and more loaders and reset by
     * clearing.
     */
    var page = 0

    fun getSearchRecordFirst(type: Int) {
        page = 0
        getSearchRecord(page, MAP_HISTORY_PAGE_SIZE, type)
    }

    fun getSearchRecordMore(type: Int) {
        // Incremented before loading, so after getSearchRecordFirst successive calls ask for pages
        // 1, 2, 3; calling this first would skip page 0.
        page++
        getSearchRecord(page, MAP_HISTORY_PAGE_SIZE, type)
    }

    fun clearSearchRecord(type: Int) {
        //切换子线程 在生命周期结束前自动停止订阅
        val disposable = ab.create(ae<Int> {
            try {
                val num = AppDatabase.getInstance(EApplication.getInstance()).mapPoiDao().cleanAllPoiItem(type)
                it.onNext(num)
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }).transformThread().subscribe(g<Int>{
            // Resetting here lets paging restart from page 0 for a history that has just been
            // emptied.
            page = 0
            mHistoryList.setValue(null)
            logI("delete map search record success, num = $it")
        }, g<Throwable>{
            logI("delete map search record failure, error = $it")
        })
        addTo(disposable, autoDisposable)
    }
}
