/*
 * Turns off scan-face ride payment for the current user and decrypts certificate details for
 * display. closeFacePay reads the stored open status and calls the close endpoint through
 * getApiClassWithNetwork. On success it stores the returned pay accounts, posts true to
 * closeScanFace and shows a toast. Each failure path hides the progress dialog and shows a toast.
 * decrypt posts the decrypted map to personInfo, and its subscription is tied to autoDisposable.
 */
package org.velsatia.eticket.mvvm.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.data.PayAccount
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.Api
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.DecryptUserInfoModel

class ScanFaceRideViewModel : BaseUserInfoViewModel() {
    val personInfo: MutableLiveData<Map<String, String>> = MutableLiveData()
    /**
     * Set only to true, and only after the close request succeeds.
     */
    val closeScanFace: MutableLiveData<Boolean> = MutableLiveData()
    private val mDecryptUserInfoModel:DecryptUserInfoModel by lazy{ DecryptUserInfoModel()}

    fun closeFacePay() {
        setDialogShowWithMsg(true, R.string.close_face_ride_ing)
        // The non-null assertions throw if no open status is stored or its channelNo is null, so
        // call this only while face payment is open.
        val dragonFaceOpenStatus = UserManager.instance.hasOpenScanFacePay()!!

        closeFacePay(dragonFaceOpenStatus.payMethod, dragonFaceOpenStatus.channelNo!!, consumer = object : MConsumer<ResponseData<Map<String, ArrayList<PayAccount>>>>() {
            override fun onSuccess(data: ResponseData<Map<String, ArrayList<PayAccount>>>) {
                val content = data.content
                // If content is null or the "payAccount" key is absent, null is passed on to
                // updatePayAccountsAsync.
                val payAccount = content?.get("payAccount")
                savePayAccount(payAccount)
                closeScanFace.setValue(true)
                setToastResId(R.string.close_scan_face_pay_su)
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                logI("关闭人脸:errorCode:${errorCode}  errorMsg:${errorMsg}")
                // A null or empty server message falls back to the generic failure string;
                // otherwise the server text is shown.
                if (TextUtils.isEmpty(errorMsg)) {
                    setToastResId(R.string.close_scan_face_pay_fail)
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    setToastText(errorMsg!!)
                }
            }

            override fun onComplete() {
                // On this path the dialog is closed here, not in onSuccess or onError.
                setDialogShow(false)
            }
        }, errorConsumer = object : ErrorConsumer {
            // Handles throwables from the stream, such as transport errors, separately from server
            // error codes.
            override fun error(it: Throwable) {
                setDialogShow(false)
                setToastResId(R.string.close_scan_face_pay_fail)
            }
        }, loginOverTime = loginOverTime, fail = {
            setDialogShow(false)
            setToastResId(R.string.error_network)
        })
    }

    private fun savePayAccount(payAccounts: ArrayList<PayAccount>?) {
        // Updates the stored pay accounts asynchronously, so they may not be updated yet when
        // closeScanFace fires.
        UserManager.instance.updatePayAccountsAsync(payAccounts)
    }

    private fun closeFacePay(payMethod: String, channelNo: String, consumer: MConsumer<ResponseData<Map<String, ArrayList<PayAccount>>>>,
                             errorConsumer: ErrorConsumer, loginOverTime: MutableLiveData<Int>, fail: () -> Unit) {
        // The request is built only inside the block that receives an Api. The fail callback goes
        // to getApiClassWithNetwork and, at the caller, shows the network error toast.
        HttpRepository.instance.getApiClassWithNetwork(fail) { apiClass: Api ->
            apiClass.closeDragonFacePay(
                    payMethod, channelNo
            ).transformThreadAndFlatMapLogin(loginOverTime)
                    .subscribe(consumer,
                            errorConsumer)
        }
    }

    fun decrypt(certDetail: String) {
        // A non-null map goes to personInfo. A null result, or an error, shows a toast instead,
        // and both cases are logged.
        mDecryptUserInfoModel.decrypt(certDetail).subscribe({
            it?.run {
                personInfo.setValue(this)
            }

            if (it == null) {
                setToastText("")
            }
            logI("解密的三要素:$it","decrypt")
        }, {
            logI("解密失败:${it.message}","decrypt")
            setToastText("")
        }).addTo(autoDisposable)

    }
}
