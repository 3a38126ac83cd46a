/*
 * Loads a user's ride information and hands it to a callback, with null standing for failure.
 * getRideData first asks the model for free-card data. A non-null payload is reported at once as a
 * UserCard. Otherwise, and on most errors, getDaysAndCards requests the total ride days and the
 * free card list together, and reports both once both have arrived. Error codes 20004 and 21003 go
 * through sysException instead, which fetches left days into an ErrorInfo. Every subscription
 * joins an AutoDisposable bound to the lifecycle, and the shared requestCompleted flag blocks a
 * new getRideData until the current chain ends or is disposed.
 */
package org.velsatia.eticket.mall

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import org.velsatia.eticket.R
import org.velsatia.eticket.data.MallRequestBody
import org.velsatia.eticket.extentions.AutoDisposable
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.getString
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.mallRequest
import org.velsatia.eticket.mall.data.ErrorInfo
import org.velsatia.eticket.mall.data.MetroCard
import org.velsatia.eticket.mall.data.RideCard
import org.velsatia.eticket.mall.data.RideCardModel
import org.velsatia.eticket.mall.data.RideData
import org.velsatia.eticket.mall.data.UserCard

// 加载乘车天数及乘车卡信息， 加载成功的结果直接返回到 callback 调用
// 失败返回 null
class RideCardManage(lifecycle: Lifecycle) {
    companion object {
        /**
         * Number of responses getDaysAndCards waits for: one for the ride days and one for the
         * card list.
         */
        val COUNTDOWN_MAX = 2
        /**
         * Because it lives in the companion, this flag is shared by every instance, so one pending
         * chain blocks getRideData on all of them.
         */
        var requestCompleted = true
    }
    /**
     * Lets only the first error or failure of the merged request reach the callback.
     */
    private var faultCount = 0
    /**
     * Partial results collected by getDaysAndCards until both responses are in; either may remain
     * null if its response is never matched.
     */
    private var leftDays: RideCard? = null
    private var cardList: ArrayList<RideCard>? = null
    private val autoDisposable = AutoDisposable()
    private var countDown: Int = COUNTDOWN_MAX

    private val loginOverTime = MutableLiveData<Int>()

    /**
     * Created on the first request rather than at construction.
     */
    private val model: RideCardModel by lazy {
        RideCardModel(loginOverTime)
    }

    init {
        // Disposal through the lifecycle fires the doOnDispose hooks below, which reset
        // requestCompleted.
        autoDisposable.bindTo(lifecycle)
    }

    /**
     * A standalone query that neither checks nor changes requestCompleted or the counters; the
     * callback gets null on an error or a failure.
     */
    fun getTotalScoreDay(requestBody: MallRequestBody, callback:(data: RideCard?)->Unit) {
        model.loadTotalScoreDay(requestBody).mallRequest(
            { },
            {callback(it.data); logI("加载总乘车天数列表成功")},
            {errCode, errMsg -> logI("加载总乘车天数失败 $errCode, $errMsg");callback(null)},
            {callback(null)} ).addTo(autoDisposable)
    }

    fun getRideData(requestBody: MallRequestBody, callback:(data: RideData?)->Unit) {
        // 上一个请求未完成时不再发起新请求
        if (!requestCompleted) {
            return
        }
        // Per-request state is reset before the flag is cleared, so results or counts from an
        // earlier call cannot leak into this one.
        countDown = COUNTDOWN_MAX
        faultCount = 0
        leftDays = null
        cardList = null
        requestCompleted = false
        model.loadFreeCardData(requestBody) { }
            .doOnDispose { requestCompleted = true }
            .mallRequest({ },
                    { data ->
                        logI("getRideData = $data")

                        // A non-null payload ends the chain here, without the days and cards
                        // requests.
                        if (data.data != null) {
                            requestCompleted = true
                            callback(RideData(null, UserCard("", data.data!!), null, null))
                        } else {
                            getDaysAndCards(requestBody, callback)
                        }
                    },
                    { errCode, errMsg ->
                        errMsg.logI()
                        logI("errCode = $errCode")
                        // Only these two codes take the exception path; every other code falls
                        // back to the days and cards request.
                        if (errCode == 20004
                            || errCode == 21003) {
                            sysException(requestBody, errCode, callback)
                        }
                        // 其他错误，改为请求乘车天数和乘车卡列表
                        else {
                            getDaysAndCards(requestBody, callback)

                        }
                    },
                    {it.logE(); getDaysAndCards(requestBody, callback) })
            .addTo(autoDisposable)
    }

    // 同时请求乘车天数和乘车卡列表，两个都返回后才回调
    private fun getDaysAndCards(packageModel: MallRequestBody, callback: (RideData?) -> Unit) {
        // merge passes on each response as it arrives, in either order, so the success handler
        // tells them apart by the type of data.
        Observable.merge(model.loadTotalScoreDay(packageModel),
                         model.loadFreeCardList(packageModel))
            .doOnDispose { requestCompleted = true }
            .mallRequest({ },
                         {
                             if (it.data is RideCard) {
                                 leftDays = it.data as RideCard
                             } else if (it.data is ArrayList<*>) {
                                 // Each MetroCard is wrapped in a RideCard with empty strings and
                                 // a zero amount.
                                 val tmpList = ArrayList<RideCard>()
                                 (it.data as ArrayList<MetroCard>).forEachIndexed { _, card ->
                                     tmpList.add(RideCard("", card, 0f, ""))
                                 }
                                 cardList = tmpList
                             }
                             // Example: countDown starts at 2, the days response drops it to 1,
                             // and the list response drops it to 0, which triggers the single
                             // combined callback.
                             countDown--
                             if (countDown == 0) {
                                 requestCompleted = true
                                 callback(RideData(leftDays, null, cardList, null))
                             }
                         },
                         {errCode, errMsg ->
                             if (faultCount == 0) {
                                 // A later error or failure is ignored once one has been handled,
                                 // so the callback runs at most once on the failure side.
                                 faultCount++
                                 if (errCode == 20004
                                         || errCode == 21003) {
                                     sysException(packageModel, errCode, callback)
                                 } else {
                                     requestCompleted = true
                                     callback(null)
                                 }
                             }
                         },
                         {
                             if (faultCount == 0) {
                                 faultCount++
                                 requestCompleted = true
                                 callback(null)
                             }
                         })
            .addTo(autoDisposable)
    }

    /**
     * Stores the fetched result in errorInfo.frozenCard and returns RideData carrying only that
     * ErrorInfo; every outcome clears requestCompleted before the callback runs.
     */
    private fun getExceptionLeftDays(packageModel: MallRequestBody, errorInfo: ErrorInfo, callback: (RideData?) -> Unit) {
        model.getLeftDaysForException(packageModel)
                .doOnDispose { requestCompleted = true }
                .mallRequest({ },
                             { logI("getExceptionLeftDays 1"); requestCompleted = true; errorInfo.frozenCard = it.data; callback(RideData(null, null, null, errorInfo)) },
                             {errCode, errMsg -> errMsg.logE(); requestCompleted = true; callback(null)},
                             {it.logE(); requestCompleted = true; callback(null)})
                .addTo(autoDisposable)
    }

    /**
     * Builds an ErrorInfo with a code-specific tip string and the code itself; callers here pass
     * only 20004 or 21003.
     */
    private fun sysException(packageModel: MallRequestBody, errCode: Int, callback: (RideData?) -> Unit) {
        when (errCode) {
            20004 -> {
                logI("sysException 1")
                getExceptionLeftDays(packageModel,
                                     ErrorInfo("", null,
                                        getString(R.string.mall_ride_close_fee_tip, 1), 20004),
                                callback)
            }
            21003 -> {
                logI("sysException 2")
                getExceptionLeftDays(packageModel,
                                     ErrorInfo("", null,
                                        getString(R.string.mall_ride_account_close_fee_tip, 1), 21003),
                                callback)
            }
        }
    }
}
