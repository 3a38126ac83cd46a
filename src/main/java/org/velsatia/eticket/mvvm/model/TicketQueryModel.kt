/*
 * Asks the server for ticket information between a start and an end station and returns an
 * Observable with transformThread applied and no login handling.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData as p

import io.reactivex.Observable as ab

import org.velsatia.eticket.data.TicketInfo
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.ResponseData

class TicketQueryModel(val loginOverTime: p<Int>) : BaseModel(loginOverTime) {

    fun getTicketInfos(startStation: String, endStation: String): ab<ResponseData<TicketInfo>> {
        return HttpRepository.getInstance()
                .getApiClass()
                .getTicketInfos(startStation, endStation)
                .transformThread()
    }
}
