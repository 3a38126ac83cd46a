/*
 * Builds the weather request on the client from HttpRepository.instance and returns the Observable
 * after transformThread; loginOverTime is only handed to BaseModel, and the caller subscribes.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData as p

import io.reactivex.Observable as ab

import org.velsatia.eticket.data.Weather
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.ResponseData

class HomeModel(val loginOverTime: p<Int>) : BaseModel(loginOverTime) {

    /**
     * @description 获取天气信息
     */
    fun getWeatherInfo(): ab<ResponseData<Weather>> {
        return HttpRepository.instance.getApiClass().getWeatherInfo().transformThread()
    }
}
