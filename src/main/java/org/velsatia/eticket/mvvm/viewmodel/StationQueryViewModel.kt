/*
 * Loads metro lines with their ticketing stations for the station-query screen and answers keyword
 * searches over them. getStationInfo first serves the line list from StationQueryModel.stationInfo
 * when it is already filled. Otherwise it requests the list with the user's location and, on
 * success, stores it in info and in that class-level field. It then flattens every station into
 * StationQueryModel.stations, keyed by name, on a background stream. searchStationByKey reads only
 * StationQueryModel.stationInfo, so it finds nothing until a load has filled it.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.data.MetroLineInfo
import org.velsatia.eticket.data.Station
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.StationQueryModel

/**
 * 站点查询
 */
class StationQueryViewModel : BaseViewModel() {
    private var isLoading = false
    private val mModel: StationQueryModel by lazy { StationQueryModel(loginOverTime) }

    //地铁售票站点信息
    val info = MutableLiveData<ArrayList<MetroLineInfo>>()

    //搜索结果
    val searchResult = MutableLiveData<List<Station>>()

    fun getStationInfo() {
        // The cached lines live on StationQueryModel rather than on this instance, so a later view
        // model publishes them with no request and no dialog.
        if (StationQueryModel.stationInfo.isNotEmpty()) {
            info.value = StationQueryModel.stationInfo
            return
        }
        dialogShow = true
        val location = UserManager.instance.location
        // With no known location, 0.0 is sent for both coordinates.
        val latitude = location?.first ?: 0.0
        val longitude = location?.second ?: 0.0
        mModel.getStationInfos(latitude, longitude)
            .subscribe(object : MConsumer<ResponseData<PageData<MetroLineInfo>>>() {
                override fun onSuccess(data: ResponseData<PageData<MetroLineInfo>>) {
                    // A response without content or without a list leaves info and both caches
                    // untouched.
                    data.content?.list?.let {
                        info.value = it
                        StationQueryModel.stationInfo = it
                        //保存到缓存中 用于查询
                        saveSearchStation(it)
                    }
                }

                override fun onComplete() {
                    dialogShow = false
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    errorMsg?.let { toastMsg.value = it }
                    errorMsg?.logE("StationQueryVM")
                }
            }, object : ErrorConsumer {
                override fun error(t: Throwable) {
                    dialogShow = false
                    toastResId.value = R.string.error_server
                    "获取地铁站点失败，${t.message}".logE("StationQueryVM")
                }
            }).addTo(autoDisposable)
    }

    /**
     * 保存地铁站点 做搜索数据源
     */
    private fun saveSearchStation(lines: ArrayList<MetroLineInfo>) {
        // The name map is filled only once, so later loads keep the first set of stations.
        if (StationQueryModel.stations.isNotEmpty()) return
        Observable.create<Int> { emitter ->
            lines.forEach {
                if (it.stations.isNotEmpty()) {
                    it.stations.forEach { station ->
                        StationQueryModel.stations[station.stationName] = station
                    }
                }
            }
            // The size is only logged. A station name found on two lines keeps the later entry, so
            // two lines each listing the same name add one entry, not two.
            emitter.onNext(StationQueryModel.stations.size)
            emitter.onComplete()
        }.transformThread()
            .subscribe({
                "save search station success , size = $it".logI()
            }, {
                "save search station throwable , $it".logE()
            }).addTo(autoDisposable)
    }

    /**
     * 查询
     */
    fun searchStationByKey(key: String) {
        "StationQueryViewModel 搜索关键字:$key".logI("search")
        val stations = mutableListOf<Station>()
        // Lines whose name equals the R.string.around text are skipped, so their stations are
        // never searched.
        StationQueryModel.stationInfo.filter {
            it.name != EApplication.instance.getString(R.string.around)
        }.forEach { info ->
            val tmp = info.stations.filter { it.stationName.contains(key) }
            if (tmp.isNotEmpty()) stations.addAll(tmp)
        }
        if (stations.size > 1) {
            // Results from all lines are ordered by stationNo, and sortBy is stable, so equal
            // numbers keep their line order.
            stations.sortBy { it.stationNo }
        }
        // An empty list is still posted, so observers can clear earlier results.
        searchResult.value = stations
        "StationQueryViewModel 搜索结果:$stations".logI("search")
    }
}
