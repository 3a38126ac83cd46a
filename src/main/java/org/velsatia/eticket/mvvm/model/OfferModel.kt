/*
 * Serves offers as a paged stream, plus face and WeChat-code requests that subscribe their own
 * callbacks through getApiClassWithNetwork. The class has no BaseModel parent and no login live
 * data, so every call here uses transformThread alone.
 */
package org.velsatia.eticket.mvvm.model

import io.reactivex.Observable as ab
import org.velsatia.eticket.data.Offer
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.MWeChatConsumer
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData

class OfferModel {
    fun getOffer(page: Int): ab<ResponseData<PageData<Offer>>> =
        HttpRepository.instance.getApiClass().getOffer(page).transformThread()

    /**
     * Unlike MyJourneyModel.faceAstrict, the success callback takes ResponseData<Any>, and there
     * is no login handling.
     */
    fun faceAstrict(
        networkErrorHandle: () -> Unit,
        su: MConsumer<ResponseData<Any>>,
        error: ErrorConsumer
    ) = HttpRepository.instance.getApiClassWithNetwork(
        networkErrorHandle
    ) {
        it.faceAstrict().transformThread().subscribe(su, error)
    }

    fun astrictWeChatCode(
        networkErrorHandle: () -> Unit,
        payMethod: String,
        su: MWeChatConsumer<ResponseData<Map<String, String>>>,
        error: ErrorConsumer
    ) = HttpRepository.instance.getApiClassWithNetwork(
        networkErrorHandle
    ) {
        // payMethod is sent as given, and the reply map goes to an MWeChatConsumer.
        it.astrictWeChatCode(payMethod).transformThread().subscribe(
            su,
            error
        )
    }
}
