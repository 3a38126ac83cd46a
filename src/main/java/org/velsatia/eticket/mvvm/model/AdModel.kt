/*
 * Thin model that exposes the activity-ad request from the shared API client as an Observable;
 * subscribing to it is left to the caller.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import org.velsatia.eticket.data.AdMain
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.ResponseData

class AdModel(overTime: MutableLiveData<Int>) : BaseModel(overTime) {
    /**
     * Each call builds a new request Observable, so nothing is cached between calls.
     */
    fun getActivityAd(): Observable<ResponseData<Map<String, ArrayList<AdMain>>>> =
        HttpRepository.getInstance().getApiClass().getActivityAd()
}
