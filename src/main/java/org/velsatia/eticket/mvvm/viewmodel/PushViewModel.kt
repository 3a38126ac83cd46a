/*
 * Loads the integral list into LiveData, showing a blocking dialog and setting mNetError only
 * while no list has been loaded yet.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import org.velsatia.eticket.R
import org.velsatia.eticket.data.IntegraItem
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.IntegralModel

class PushViewModel : BaseAdsViewModel() {
    private val mModel: IntegralModel = IntegralModel(loginOverTime)
    val mIntegralList: MutableLiveData<ArrayList<IntegraItem>> = MutableLiveData()
    val mNetError: MutableLiveData<Boolean> = MutableLiveData()

    fun getIntegralList() {
        // Only a first load, with no list yet, shows the dialog and raises mNetError; later
        // refreshes run without it, and onComplete clears mNetError.
        if (mIntegralList.value == null) {
            setDialogShow(true)
            mNetError.value = true
        }
        mModel.getIntegralList({
            setDialogShow(false)
        }, object : MConsumer<ResponseData<PageData<IntegraItem>>>() {
            override fun onSuccess(data: ResponseData<PageData<IntegraItem>>) {
                // Posts null when the response has no content, which makes the next call behave
                // like a first load again.
                mIntegralList.value = data.content?.list
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                errorMsg?.let { toastMsg.value = it }
            }

            override fun onComplete() {
                setDialogShow(false)
                mNetError.value = false
            }
        }, object : ErrorConsumer {
            // Failure leaves mNetError as the start of the call set it, and also hides the refresh
            // icon.
            override fun error(t: Throwable) {
                setDialogShow(false)
                logI(t.message, "获取积分列表失败：")
                showRefreshIcon.value = false
                toastResId.value = R.string.error_server
            }
        })

    }
}
