/*
 * Queries the fare between two stations and publishes it through ticketInfo. Both an error code
 * and a thrown error set ticketInfo to null. So observers get null for failures and also for a
 * successful response without content.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.data.TicketInfo
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.TicketQueryModel

class TicketQueryViewModel : BaseViewModel() {
    private val mModel = TicketQueryModel(loginOverTime)

    //票价信息
    var ticketInfo: MutableLiveData<TicketInfo?> = MutableLiveData()

    fun queryTicketInfo(startStation: String?, endStation: String?) {
        // Null or empty station names return early without posting, so ticketInfo keeps its
        // previous value.
        if (startStation.isNullOrEmpty() || endStation.isNullOrEmpty()) return
        mModel.getTicketInfos(startStation, endStation)
            .subscribe(object : MConsumer<ResponseData<TicketInfo>>() {
                override fun onSuccess(data: ResponseData<TicketInfo>) {
                    ticketInfo.value = data.content
                }

                override fun onComplete() {
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    "查询票价信息错误，$errorMsg".logE("TicketQueryVm")
                    ticketInfo.value = null
                }
            }, object : ErrorConsumer {
                override fun error(t: Throwable) {
                    "查询票价信息异常，${t.message}".logE("TicketQueryVm")
                    ticketInfo.value = null
                }
            }).addTo(autoDisposable)
    }
}
