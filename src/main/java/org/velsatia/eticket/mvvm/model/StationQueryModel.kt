/*
 * Fetches metro line information near a coordinate as paged data, with threading applied through
 * transformThread.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData as p

import io.reactivex.Observable as ab

import java.util.ArrayList
import java.util.HashMap

import org.velsatia.eticket.data.MetroLineInfo
import org.velsatia.eticket.data.Station
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData

class StationQueryModel(val loginOverTime: p<Int>) : BaseModel(loginOverTime) {
    companion object {
        /**
         * Nothing in this class writes these collections; because they sit in the companion, every
         * instance shares them for the life of the process, and stations is keyed by a String.
         */
        var stationInfo = ArrayList<MetroLineInfo>()
        val stations = HashMap<String, Station>()
    }

    fun getStationInfos(latitude: Double, longitude: Double): ab<ResponseData<PageData<MetroLineInfo>>> {
        return HttpRepository.getInstance()
                .getApiClass()
                .getStationInfos(latitude, longitude)
                .transformThread()
    }
}
