/*
 * Builds request streams for one journey: its detail, its completion info for an in and out
 * station pair, and the act of completing it. Each method returns the stream unsubscribed, so
 * nothing is sent until the caller subscribes.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData as p
import io.reactivex.Observable as ab
import org.velsatia.eticket.data.Journey
import org.velsatia.eticket.data.JourneyComplete
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.ResponseData

class MyJourneyDetailModel(val loginOverTime: p<Int>) : BaseModel(loginOverTime) {

    /**
     * Like completeJourney, this passes through transformThreadAndFlatMapLogin with
     * mLoginOverTime. getJourneyCompleteInfo does not.
     */
    fun getJourneyDetail(journeyId: Int): ab<ResponseData<Map<String, Journey>>> =
            HttpRepository.instance.getApiClass().getJourneyDetail(journeyId).transformThreadAndFlatMapLogin(mLoginOverTime)

    fun getJourneyCompleteInfo(
            journeyId: Int,
            inStationNo: String,
            outStationNo: String
    ): ab<ResponseData<Journey>> =
            HttpRepository.instance.getApiClass().getJourneyCompleteInfo(
                    journeyId,
                    inStationNo,
                    outStationNo
            ).transformThread()

    /**
     * The fourth argument is always an empty string. Only the journey, line and station come from
     * the caller.
     */
    fun completeJourney(
            journeyId: Int,
            lineNo: String,
            stationNo: String
    ): ab<ResponseData<JourneyComplete>> =
            HttpRepository.instance.getApiClass().completeJourney(journeyId, lineNo, stationNo, "")
                    .transformThreadAndFlatMapLogin(mLoginOverTime)
}
