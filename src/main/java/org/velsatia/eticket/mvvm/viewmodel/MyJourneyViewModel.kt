/*
 * Loads the user's journeys page by page and reports arrears and network state to the UI through
 * LiveData. getJourneys asks MyJourneyModel for one page of mPageSize items and puts that page's
 * list into mJourneys, replacing the previous value rather than appending to it. getMoreJourneys
 * depends on mCurrentPage, which each failure moves back by one. checkDragonPayArrearsState wraps
 * DragonPayHelper's callback in an Observable, and a flag blocks a second check while one is
 * running. faceAstrict only reports error messages.
 */
package org.velsatia.eticket.mvvm.viewmodel

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import io.reactivex.Observable

import java.util.ArrayList

import org.velsatia.eticket.R
import org.velsatia.eticket.bean.CXQF01RespParams
import org.velsatia.eticket.data.Journey
import org.velsatia.eticket.dragonpay.DragonPayHelper
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.MyJourneyModel
import org.velsatia.eticket.utilities.JsonUtil
import org.velsatia.eticket.utils.ArrearageData

class MyJourneyViewModel : BaseViewModel() {

    private val mModel = MyJourneyModel(loginOverTime)
    /**
     * Created lazily, on the first arrears check.
     */
    private val mDragonPayHelper: DragonPayHelper by lazy { DragonPayHelper() }

    private var mCurrentPage: Int = 1
    /**
     * Every request asks for 10 items, whichever page it is.
     */
    private val mPageSize: Int = 10

    /**
     * Holds only the most recently loaded page's list; it is null when the response has no
     * content.
     */
    var mJourneys = MutableLiveData<ArrayList<Journey>>()
    val showArrearsView = MutableLiveData<Boolean>()
    /**
     * Set when a check starts and cleared only in the subscriber's success or error handler.
     */
    private var mIsCheckDragonStateLoading = false

    fun getJourneys(page: Int) {
        // Stored before the request so that a failure can move the page back.
        mCurrentPage = page
        // The first lambda is a further failure hook and sets netWorkError, as onError and error
        // do.
        mModel.getJourneys(page,
            mPageSize,
            { netWorkError.value = true },
            object : MConsumer<ResponseData<PageData<Journey>>>() {
                override fun onSuccess(data: ResponseData<PageData<Journey>>) {
                    mJourneys.value = data.content?.list
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    netWorkError.value = true
                    errorMsg?.let { toastMsg.value = it }
                    errorMsg?.logE("MyJourneyViewModel")
                    // Moves the page back so the next getMoreJourneys asks for the same page
                    // again, e.g. a failed page 3 leaves 2 stored and page 3 is requested next; a
                    // failed page 1 stays at 1.
                    if (mCurrentPage != 1) {
                        mCurrentPage--
                    }
                }

                override fun onComplete() {
                    showRefreshIcon.value = false;
                    netWorkError.value = false;
                }
            },
            object : ErrorConsumer {
                // Handles a thrown failure, not a server error code, so it also hides the refresh
                // icon and shows a generic server-error string.
                override fun error(t: Throwable) {
                    netWorkError.value = true
                    showRefreshIcon.value = false
                    toastResId.value = R.string.error_server
                    if (mCurrentPage != 1) {
                        mCurrentPage--
                    }
                    "获取我的行程失败，${t.message}".logE("MyJourneyViewModel")
                }
            })
    }

    fun getMoreJourneys() {
        // Advanced before the request; getJourneys undoes this if the request fails.
        mCurrentPage++
        getJourneys(mCurrentPage)
    }

    @SuppressLint("CheckResult")
    fun checkDragonPayArrearsState() {
        // Drops repeated calls while a check is still pending, so only one callback is outstanding
        // at a time.
        if (mIsCheckDragonStateLoading) {
            return
        }
        mIsCheckDragonStateLoading = true
        Observable.create<CXQF01RespParams> {
            // Starts the helper's check only when the subscriber is still attached.
            if (!it.isDisposed) {
                mDragonPayHelper.checkState(object :ArrearageData.OnStateCallback{
                    override fun messageState(code: Int, result: String?) {
                        "MyJourneyViewModel 用户欠费状态信息:code:$code     result:$result".logI()
                        // Only code -1 with a non-empty result emits a value; an empty result or any
                        // other code ends the check with an error, which clears the loading flag.
                        if (code == -1) {
                            if (!result.isNullOrEmpty()) {
                                // A malformed JSON result becomes a stream error, so the error
                                // branch hides the arrears view.
                                try {
                                    val params = JsonUtil.getInstance().gson().fromJson(
                                        result,
                                        CXQF01RespParams::class.java
                                    )
                                    it.onNext(params)
                                    it.onComplete()
                                } catch (e: Exception) {
                                    it.onError(Throwable("类型转换出错"))
                                }
                            } else {
                                it.onError(Throwable("result is empty"))
                            }
                        } else {
                            it.onError(Throwable("code:$code"))
                        }
                    }

                })
            }
        }.transformThread().subscribe({
            // A positive record count shows the arrears view, e.g. a count of 2 gives true and 0
            // gives false.
            showArrearsView.value = it.rcrd_Num.toInt() > 0
            mIsCheckDragonStateLoading = false
        }, {
            "查询欠费失败:${it.message}".logE()
            // Any failure hides the view, so an unknown state is treated as no arrears.
            showArrearsView.value = false
            mIsCheckDragonStateLoading = false
        }).addTo(autoDisposable)
    }

    fun faceAstrict() {
        // Success and completion are ignored; only server error messages reach the user, and
        // thrown failures are only logged.
        mModel.faceAstrict({
        },
            object : MConsumer<Any>() {
                override fun onSuccess(data: Any) {
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    errorMsg?.let { toastMsg.value = it }
                    errorMsg?.logE("MyJourneyViewModel")
                }

                override fun onComplete() {
                }
            }
            ,
            object : ErrorConsumer {
                override fun error(t: Throwable) {
                    "faceAstrict，${t.message}".logE("MyJourneyViewModel")
                }
            })
    }
}
