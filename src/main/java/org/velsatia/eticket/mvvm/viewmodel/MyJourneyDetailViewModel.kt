/*
 * Serves a journey's detail screen and its make-up (补登) flow through MyJourneyDetailModel.
 * getJourneyDetail loads a journey by ID into detail. getJourneyCompleteInfo fetches the
 * information shown before completing a journey into journeyInfo. completeJourney submits the exit
 * line and station and reports success through journeyComplete. Each call shows the dialog first,
 * hides it on completion or on a thrown error, logs failures and registers its subscription with
 * autoDisposable; only the two make-up calls show toasts on failure.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.R
import org.velsatia.eticket.data.Journey
import org.velsatia.eticket.data.JourneyComplete
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.MyJourneyDetailModel

class MyJourneyDetailViewModel : BaseViewModel() {

    /**
     * Receives BaseViewModel's loginOverTime once, at construction, rather than with each request.
     */
    private val mModel = MyJourneyDetailModel(loginOverTime)

    var detail = MutableLiveData<Journey>() // 根据行程ID查询到的行程详情实体

    val journeyInfo = MutableLiveData<Journey>() // 补登行程信息

    val journeyComplete = MutableLiveData<Boolean>() // 补登行程返回

    /**
     * 根据行程 ID 查询行程详情
     *
     * @param id  行程ID
     */
    fun getJourneyDetail(id: Int) {
        // 根据行程 ID 查询行程详情
        setDialogShow(true)
        val disposable = mModel.getJourneyDetail(id)
            .subscribe(object : MConsumer<ResponseData<Map<String, Journey>>>() {
                override fun onSuccess(data: ResponseData<Map<String, Journey>>) {
                    // The journey is read from the "order" key of the content map; if content is
                    // missing or has no such key, detail keeps its previous value and observers
                    // are not notified.
                    data.content?.get("order")?.let { detail.setValue(it) }
                }

                override fun onComplete() {
                    setDialogShow(false)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    // Server errors are only logged here: no toast is shown and detail is left
                    // unchanged.
                    logE("获取行程详情异常，$errorMsg", "MyJourneyDetailViewModel")
                }
            }, object : ErrorConsumer {
                override fun error(t: Throwable) {
                    setDialogShow(false)
                    logE("获取行程详情失败，${t.message}", "MyJourneyDetailViewModel")
                }
            })
        disposable addTo autoDisposable
    }

    /**
     * 返回补登所需的信息（补登展示信息）
     *
     * @param id  行程ID
     * @param inStationNo  进站站点号
     * @param outStationNo  出站站点号
     */
    fun getJourneyCompleteInfo(id: Int, inStationNo: String, outStationNo: String) {
        // 获取到补登所需的信息
        setDialogShow(true)
        val disposable = mModel.getJourneyCompleteInfo(id, inStationNo, outStationNo)
            .subscribe(object : MConsumer<ResponseData<Journey>>() {
                override fun onSuccess(data: ResponseData<Journey>) {
                    // Posts null when the response carries no content.
                    journeyInfo.setValue(data.content)
                }

                override fun onComplete() {
                    setDialogShow(false)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    logE("getJourneyCompleteInfo，$errorMsg", "MyJourneyDetailViewModel")
                    // Posting null on failure replaces any earlier info, so observers do not keep
                    // showing a previous journey's make-up data.
                    journeyInfo.setValue(null)
                    // Prefers the server's message; a null or empty errorMsg shows the
                    // error_journey_info resource instead.
                    if (errorMsg.isNullOrEmpty()) {
                        toastResId.setValue(R.string.error_journey_info)
                    } else {
                        toastMsg.setValue(errorMsg)
                    }
                }
            }, object : ErrorConsumer {
                override fun error(t: Throwable) {
                    setDialogShow(false)
                    toastResId.setValue(R.string.error_server)
                    // Applies the same null reset as the server-error path, so both failure routes
                    // look alike to journeyInfo observers.
                    journeyInfo.setValue(null)
                    logE("getJourneyCompleteInfo，${t.message}", "MyJourneyDetailViewModel")
                }
            })
        disposable addTo autoDisposable
    }

    /**
     * 补登结束
     *
     * @param id  订单ID
     * @param lineNo 出站信息 线路号
     * @param stationNo 出站信息 站点号
     */
    fun completeJourney(id: Int, lineNo: String, stationNo: String) {
        setDialogShow(true)
        val disposable = mModel.completeJourney(id, lineNo, stationNo)
            .subscribe(object : MConsumer<ResponseData<JourneyComplete>>() {
                override fun onComplete() {
                    setDialogShow(false)
                }

                override fun onSuccess(data: ResponseData<JourneyComplete>) {
                    // Success is signalled whatever the JourneyComplete content holds, because the
                    // response body is not inspected.
                    journeyComplete.setValue(true)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    logE("补登返回错误, $errorMsg", "MyJourneyDetailViewModel")
                    // Follows the same rule as the info request: the server text when present,
                    // otherwise the error_journey_complete resource.
                    if (errorMsg.isNullOrEmpty()) {
                        toastResId.setValue(R.string.error_journey_complete)
                    } else {
                        toastMsg.setValue(errorMsg)
                    }
                }
            }, object : ErrorConsumer {
                // Thrown errors always show the generic error_server text rather than a
                // journey-specific message.
                override fun error(t: Throwable) {
                    setDialogShow(false)
                    toastResId.setValue(R.string.error_server)
                    logE("补登返回异常, ${t.message}", "MyJourneyDetailViewModel")
                }
            })
        disposable addTo autoDisposable
    }

}
