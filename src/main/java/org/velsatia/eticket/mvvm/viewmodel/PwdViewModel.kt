/*
 * Checks a new password that was typed twice, then sends it MD5-hashed to the reset endpoint along
 * with the phone number and SMS code. The outcome is reported through resetPwdResult and through
 * toasts. resetPwd runs the local checks first, and resetPwdHandle is reached only when they pass.
 * resetPwdHandle shows the progress dialog and starts the request, and the subscription is added
 * to autoDisposable.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.request
import org.velsatia.eticket.extentions.toMD5
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.extentions.verifyPwd
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.statistics.StatisticsHandler

class PwdViewModel : LoginViewModel() {
    /**
     * Created lazily. After a successful reset it holds 1 for a new user and 0 otherwise, and no
     * value is posted on any failure path.
     */
    val resetPwdResult: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
    fun resetPwd(fPwd: String, sPwd: String, phoneNum: String, smsCode: String, isNewUser: Boolean) {
        // When the check fails, verifyPwd has already shown a toast and no request is sent.
        if (verifyPwd(fPwd, sPwd)) {
            resetPwdHandle(fPwd, phoneNum, smsCode, isNewUser)
        }
    }

    private fun resetPwdHandle(pwd: String, phoneNum: String, smsCode: String, isNewUser: Boolean) {
        setDialogShow(true)
        // Only fPwd is sent because verifyPwd has confirmed both entries are equal, and the
        // password is hashed before it leaves the device.
        HttpRepository.instance.getApiClass().resetPwd(phoneNum, pwd.toMD5(), smsCode)
                .transformThreadAndFlatMapLogin(loginOverTime)
                .request(
                        { setDialogShow(false) },
                        {
                            // The two checks are mutually exclusive, so each success posts exactly
                            // one value.
                            if (isNewUser) {
                                resetPwdResult.setValue(1)
                            }
                            if (!isNewUser) {
                                if (!UserManager.instance.hasLogin()) {
                                    // The statistics event is uploaded only when an existing user
                                    // resets a password while not logged in.
                                    StatisticsHandler.uploadEvent(1, null, 0L, "忘记密码_click", "login_forget_pwd")
                                }
                                resetPwdResult.setValue(0)
                            }
                        },
                        { code, msg ->
                            msg?.run { setToastText(this, 1) }
                        },
                        {
                            // This last handler closes the dialog itself and shows the generic
                            // set-password error.
                            setDialogShow(false)
                            setToastResId(R.string.error_set_pwd, 1)
                        }
                ).addTo(autoDisposable)
    }

    /**
     * The format check runs before the equality check, so two badly formatted entries report the
     * format error rather than a mismatch.
     */
    private fun verifyPwd(fPwd: String, sPwd: String): Boolean {
        if (!fPwd.verifyPwd() || !sPwd.verifyPwd()) {
            setToastResId(R.string.error_style_pwd)
            return false
        }
        if (fPwd != sPwd) {
            setToastResId(R.string.pwd_do_not_match)
            return false
        }
        return true
    }
}
