/*
 * Starts journey-list and face requests itself instead of returning streams. Each method hands
 * networkErrorHandle and a block to getApiClassWithNetwork. The block gets the api object, runs
 * the request through transformThreadAndFlatMapLogin with loginOverTime, and subscribes su and
 * error, so results arrive only through those callbacks.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData as p
import org.velsatia.eticket.data.Journey
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData

class MyJourneyModel(val loginOverTime: p<Int>) : BaseModel(loginOverTime) {

    fun getJourneys(
            page: Int,
            pageSize: Int,
            networkErrorHandle: () -> Unit,
            su: MConsumer<ResponseData<PageData<Journey>>>,
            error: ErrorConsumer
    ) = HttpRepository.instance.getApiClassWithNetwork(
            networkErrorHandle
    ) {
        // page and pageSize go to the request unchanged, and no paging bounds are checked here.
        it.getJourneys(page, pageSize).transformThreadAndFlatMapLogin(loginOverTime).subscribe(su, error)
    }

    fun faceAstrict(
            networkErrorHandle: () -> Unit,
            su: MConsumer<Any>,
            error: ErrorConsumer
    ) = HttpRepository.instance.getApiClassWithNetwork(
            networkErrorHandle
    ) {
        it.faceAstrict().transformThreadAndFlatMapLogin(loginOverTime).subscribe(su, error)
    }

}
