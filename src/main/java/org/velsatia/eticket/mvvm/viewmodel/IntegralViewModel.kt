/*
 * Loads the user's points records and drives the loading dialog, the network error flag and the
 * toasts around that request. getIntegralList hands IntegralModel a leading lambda, an MConsumer
 * and an ErrorConsumer. The lambda, onComplete and error hide the dialog, while onSuccess only
 * stores the list and onError only shows a toast.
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

class IntegralViewModel : BaseUserInfoViewModel() {

    private val mModel: IntegralModel = IntegralModel(loginOverTime)
    //积分记录列表
    val mIntegralList: MutableLiveData<ArrayList<IntegraItem>> = MutableLiveData<ArrayList<IntegraItem>>()
    val mNetError: MutableLiveData<Boolean> = MutableLiveData()

    fun getIntegralList() {
        // The dialog appears only while no list has been stored; later refreshes keep the current
        // list visible without it, though a success that stored null brings the dialog back on the
        // next call.
        if (mIntegralList.value == null) {
            setDialogShow(true)
        }
        // This leading lambda flags mNetError and hides the dialog.
        mModel.getIntegralList({
            mNetError.value = true
            setDialogShow(false)
        }, object : MConsumer<ResponseData<PageData<IntegraItem>>>() {
            override fun onComplete() {
                setDialogShow(false)
                // Clearing mNetError here resets a failure flag left by an earlier request.
                mNetError.value = false

            }

            override fun onSuccess(data: ResponseData<PageData<IntegraItem>>) {
                mIntegralList.value = data.content?.list
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                errorMsg?.let { toastMsg.value = it }
            }
        }, object : ErrorConsumer {
            override fun error(t: Throwable) {
                setDialogShow(false)
                logI(t.message, "获取积分列表失败：")
                // A Throwable stops the refresh indicator and shows the generic server error
                // string rather than the throwable's own message.
                showRefreshIcon.value = false
                toastResId.value = R.string.error_server
            }
        })
    }
}
