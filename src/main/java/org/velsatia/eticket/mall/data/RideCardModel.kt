/*
 * Wraps the mall API calls for effective cards, free card lists, daily scores, card exchange,
 * exchange protocol text and frozen-card days, returning each result as an Observable of
 * MallResponseData. Every method fetches the API object from the HttpRepository singleton on each
 * call and returns the stream for the caller to subscribe to. The model keeps no state of its own
 * beyond the loginOverTime LiveData it also hands to BaseModel.
 */
package org.velsatia.eticket.mall.data

import androidx.lifecycle.MutableLiveData as p
import io.reactivex.Observable as ab
import java.util.ArrayList
import org.bridato.zyh.mall.data.UserMetroCard
import org.velsatia.eticket.data.MallRequestBody
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.HttpRepository
import org.bridato.zyh.http.MallResponseData
import org.velsatia.eticket.mvvm.model.BaseModel

/**
 * Each loader's stream goes through transformThreadAndFlatMapLogin with loginOverTime.
 */
class RideCardModel(val loginOverTime: p<Int>) : BaseModel(loginOverTime){

    /**
     * Requests the user's effective card through getEffectiveCard with the given body and returns
     * the wrapped stream.
     */
    fun loadFreeCardData(
        requestBody: MallRequestBody,
        networkErrorHandle: () -> Unit
    ): ab<MallResponseData<UserMetroCard>> {
        return HttpRepository.instance.getApiClass().getEffectiveCard(requestBody).transformThreadAndFlatMapLogin(
            loginOverTime
        )
    }

    fun loadFreeCardList(requestBody: MallRequestBody): ab<MallResponseData<ArrayList<MetroCard>>> {
        return HttpRepository.instance.getApiClass().getFreeCardList(requestBody)
            .transformThreadAndFlatMapLogin(loginOverTime)
    }

    fun loadTotalScoreDay(requestBody: MallRequestBody): ab<MallResponseData<RideCard>> {
        return HttpRepository.instance.getApiClass().getAvailableScoreDay(requestBody)
            .transformThreadAndFlatMapLogin(loginOverTime)
    }

    /**
     * Unlike the other loaders, builds its own FreeDayExchangeBody from routeId instead of
     * accepting a MallRequestBody.
     */
    fun exchangeCard(routeId: Int): ab<MallResponseData<UserMetroCard>> {
        return HttpRepository.instance.getApiClass().getExchangeCard(FreeDayExchangeBody(routeId))
            .transformThreadAndFlatMapLogin(loginOverTime)
    }

    /**
     * Takes no request body; the protocol is fetched with an argument-free API call.
     */
    fun getExchangeProtocol(): ab<MallResponseData<MallProtocol>> {
        return HttpRepository.instance.getApiClass().getExchangeProtocol()
            .transformThreadAndFlatMapLogin(loginOverTime)
    }

    /**
     * Returns a FrozenCard payload describing the days left for the given request.
     */
    fun getLeftDaysForException(requestBody: MallRequestBody): ab<MallResponseData<FrozenCard>> {
        return HttpRepository.instance.getApiClass().getLeftDaysForException(requestBody)
            .transformThreadAndFlatMapLogin(loginOverTime)
    }
}
