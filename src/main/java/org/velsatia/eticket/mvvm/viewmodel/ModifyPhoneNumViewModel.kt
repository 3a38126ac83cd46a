/*
 * Drives two phone-number requests against HttpRepository's API: checkPhoneNum checks whether a
 * number is already registered, and modifyPhoneNum submits the new number with its code.
 * checkPhoneNum sets checkSu when the number is free, and modifyPhoneNum sets modifyPhoneNumSu on
 * success. Both show the dialog before sending, pass the call through
 * transformThreadAndFlatMapLogin with loginOverTime, and register the subscription with
 * autoDisposable. When a failure comes with a message, that text is shown; an empty message or a
 * thrown error falls back to a string resource.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.request
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.HttpRepository

class ModifyPhoneNumViewModel : BaseViewModel() {

    /**
     * Set to true only after the number change succeeds, right after the toast asking the user to
     * log in again.
     */
    val modifyPhoneNumSu by lazy { MutableLiveData<Boolean>() }

    /**
     * Only ever set to true, and only when the checked number is not registered; a registered
     * number produces a toast instead.
     */
    val checkSu by lazy { MutableLiveData<Boolean>() }


    fun modifyPhoneNum(phoneNum: String, code: String) {
        setDialogShow(true)
        HttpRepository.instance.getApiClass().modifyPhoneNum(phoneNum, code)
            .transformThreadAndFlatMapLogin(loginOverTime)
            .request(
                {
                    // 请求完成
                    setDialogShow(false)
                },
                {
                    // 修改手机号成功后，提示重新登录
                    setToastResId(R.string.login_again)
                    modifyPhoneNumSu.setValue(true)
                },
                { code, error ->
                    // 修改手机号失败
                    if (error.isNullOrEmpty()) {
                        setToastResId(R.string.error_modify_phone_num)
                    } else {
                        setToastText(error)
                    }
                },
                {
                    setDialogShow(false)
                    // The thrown-error path hides the dialog itself and shows the generic
                    // modify-failure text whatever the exception was.
                    setToastResId(R.string.error_modify_phone_num)
                }
            ) addTo autoDisposable
    }


    /**
     * Server-reported errors show the server's message as a toast.
     */
    fun checkPhoneNum(phoneNum: String) {
        setDialogShow(true)
        HttpRepository.instance.getApiClass().checkPhoneNumExit(phoneNum)
            .transformThreadAndFlatMapLogin(loginOverTime)
            .request(
                {
                    // 请求完成
                    setDialogShow(false)
                },
                {
                    // A response without content does nothing: no toast appears and checkSu is not
                    // updated.
                    val content = it?.content
                    if (content != null) {
                        val isRegistered = content.isRegistered
                        // A registered number shows the server's promptMsg and stops the flow; an
                        // unregistered one lets it continue through checkSu.
                        if (isRegistered) setToastText(content.promptMsg) else checkSu.setValue(true)
                    }
                },
                { _, error ->
                    if (error.isNullOrEmpty()) {
                        // An empty or null server message falls back to the network retry text,
                        // not to the server's wording.
                        setToastResId(R.string.network_error_retry)
                    } else {
                        setToastText(error)
                    }
                },
                { setDialogShow(false);setToastResId(R.string.network_error_retry) }
            ) addTo autoDisposable
    }

}
