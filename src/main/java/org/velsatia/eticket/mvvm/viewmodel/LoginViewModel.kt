/*
 * Drives the login screens. It checks phone numbers and passwords locally and calls LoginModel or
 * the HTTP API for verification codes, code checks, phone lookups, mall signatures and logins. It
 * reports each outcome through its own MutableLiveData for the view to observe. Most network calls
 * first raise the base class loading dialog and lower it in their callbacks, with toasts set
 * through base class fields. Successful code and password logins both go through doLoginSu, and a
 * successful code request starts a one-second countdown held in timerDisposable, which onDestroy
 * disposes.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import cn.jpush.android.api.JPushInterface

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.data.UserInfo
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.getString
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.request
import org.velsatia.eticket.extentions.toMD5
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.extentions.verifyPhoneNum
import org.velsatia.eticket.extentions.verifyPwd
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.liveeventbus.LiveEventBus
import org.velsatia.eticket.mvvm.model.LoginModel
import org.velsatia.eticket.statistics.StatisticsHandler

/**
 * 登录相关业务逻辑
 */
open class LoginViewModel : BaseViewModel() {

    /**
     * Holds the running countdown subscription. startTimer sets it, stopTimer disposes and clears
     * it, and it is not added to autoDisposable.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Number of ticks the countdown emits. With the mapping in startTimer the view sees 61 values,
     * 60 down to 0, over about one minute.
     */
    private val mCodeMaxLimit: Long = 61

    // 倒计时
    val countDowntime:MutableLiveData<Long> by lazy {
        MutableLiveData<Long>()
    }

    /**
     * 登录结果Observable
     */
    val loginResult: MutableLiveData<Pair<Boolean, Boolean>> by lazy {
        // The first value is true only when the login response carries a user, and the second is
        // that user's isNewUser flag. Every failure path posts (false, false).
        MutableLiveData<Pair<Boolean, Boolean>>()
    }

    /**
     * 登录结果Observable
     */
    val loginPwdResult: MutableLiveData<Int> by lazy {
        // Posts 0 on success and -1 on general failure. When the server answers 20009 or 20012,
        // that raw code is posted instead, so the view can handle those two codes apart.
        MutableLiveData<Int>()
    }

    /**
     * 发送验证码 成功与否
     */
    val sendCodeSu: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * 是否验证手机号成功
     */
    val verifyPhoneNum: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * 验证码是否正确
     */
    val verifyCodeRight: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * 手机号是否存在
     */
    val phoneNumExit: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * 获取签名字符串
     */
    val isGetSignString: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Created on first use with the base class's loginOverTime, so every model request made here
     * is built with that value.
     */
    private val mLoginModel: LoginModel by lazy {
        LoginModel(loginOverTime)
    }


    /**
     * 检查手机号格式是否正确(如果校验成功，会回调“校验成功”的状态)
     * @param phone 账号
     */
    fun verifyPhoneNum(phone: String) {
        // product 渠道才校验格式
        if ("product" == "product") {
            // On success only the verifyPhoneNum LiveData is set. On failure only a toast is
            // shown, so observers never receive false from this method.
            if (phone.verifyPhoneNum()) {
                //校验成功
                verifyPhoneNum.value = true
            } else {
                setToastResId(R.string.error_phone)
            }
        } else {
            verifyPhoneNum.value = true
        }
    }


    /**
     * 获取mall后台用户签名串
     *
     * @param type 为0时显示加载框
     */
    fun getMallUserSign(type: Int = 0) {
        // Any type other than 0 runs without raising the loading dialog, although each branch
        // below still sets dialogShow to false.
        if (type == 0) {
            setDialogShowWithMsg(true, R.string.loading_login)
        }
        // A stored signature skips the request. The else branch then reports success at once
        // without touching the network.
        if (SpHelper.getInstance().getMallUserSign().isNullOrEmpty()) {
            mLoginModel
                    .getMallUserSign()
                    .subscribe(object : MConsumer<ResponseData<Map<String, String>>>() {
                        override fun onSuccess(data: ResponseData<Map<String, String>>) {
                            val content = data.content
                            // The signature is read from the signStr key of the content map. A
                            // missing map or key posts false and caches nothing.
                            val signStr = content?.get("signStr")
                            if (signStr != null) {
                                SpHelper.getInstance().saveMallUserSign(signStr)
                                isGetSignString.value = true
                                dialogShow = false
                            } else {
                                isGetSignString.value = false
                                dialogShow = false
                            }
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            dialogShow = false
                        }

                        override fun onComplete() {
                        }
                    }, object : ErrorConsumer {
                        override fun error(t: Throwable) {
                            dialogShow = false
                            isGetSignString.value = false
                        }
                    }).addTo(autoDisposable)
        } else {
            dialogShow = false
            isGetSignString.value = true
        }

    }

    /**
     * 获取验证码
     * @param mobile 手机号
     */
    fun getCode(mobile: String, token: String, sig: String, sessionId: String) {
        // product 渠道才校验格式
        if ("product" == "product") {
            // An invalid number only shows a toast. No dialog is raised and no request is sent.
            if (mobile.verifyPhoneNum()) {
                setDialogShowWithMsg(true, R.string.loading_get_code)
                getCodeOperate(mobile, token, sig, sessionId)
            } else {
                setToastResId(R.string.error_phone)
            }
        } else {
            setDialogShowWithMsg(true, R.string.loading_get_code)
            getCodeOperate(mobile, token, sig, sessionId)
        }
    }

    private fun getCodeOperate(mobile: String, token: String, sig: String, sessionId: String) {
        // The dialog is hidden in onComplete on normal completion and inside the ErrorConsumer
        // when the stream fails.
        mLoginModel.getCode(mobile, token, sig, sessionId).subscribe(object : MConsumer<ResponseData<Map<String, String>>>() {
            override fun onSuccess(data: ResponseData<Map<String, String>>) {
                // The toast, success flag and countdown happen only when the response has content.
                // A success without content leaves sendCodeSu unchanged.
                data.content?.let {
                    setToastText(getString(R.string.get_code_success, mobile))
                    sendCodeSu.value = true
                    startTimer()
                }
            }

            override fun onComplete() {
                dialogShow = false
            }

            // Shows the server message when present and otherwise a generic failure text, then
            // reports failure.
            override fun onError(errorCode: Int, errorMsg: String?) {
                if (!errorMsg.isNullOrEmpty()) {
                    customizeToastStr.value = errorMsg
                } else {
                    customizeToastStr.value = EApplication.getInstance().getString(R.string.error_get_code)
                }
                sendCodeSu.value = false
            }
        }, object : ErrorConsumer {
            override fun error(t: Throwable) {
                dialogShow = false
                customizeToast.value = R.string.get_code_failure
                sendCodeSu.value = false
            }
        }).addTo(autoDisposable)
    }

    /**
     * 登录
     * @param loginPhone 登录的手机号
     * @param code 验证码
     */
    fun login(loginPhone: String, code: String) {
        setDialogShowWithMsg(true, R.string.loading_login)
        // The first lambda hides the dialog and shows the network error toast. The second receives
        // the login Observable from the model and subscribes to it here, tying the subscription to
        // autoDisposable.
        mLoginModel.loginWithNetworkChecking({
            dialogShow = false
            setToastResId(R.string.error_network)
        }, {
            it.subscribe(object : MConsumer<ResponseData<UserInfo>>() {

                override fun onSuccess(data: ResponseData<UserInfo>) {
                    StatisticsHandler.uploadEvent(1, null, 0, "验证码登录_click", "login_with_code")
                    // doLoginSu runs before loginResult is posted. Observers reacting to a
                    // successful result therefore already find the user stored in UserManager.
                    doLoginSu(data, loginPhone)
                    loginResult.value = data.content?.let { Pair(true, it.isNewUser) } ?: Pair(false, false)
                }

                override fun onComplete() {
                    dialogShow = false
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    errorMsg?.let {
                        customizeToastStr.value = it
                    }
                    // A server-side error shows a toast only when a message is given, but it
                    // always posts (false, false).
                    loginResult.value = Pair(false, false)
                }
            }, object : ErrorConsumer {
                override fun error(t: Throwable) {
                    dialogShow = false
                    customizeToast.value = R.string.error_login
                    loginResult.value = Pair(false, false)
                }
            }).addTo(autoDisposable)
        }, loginPhone, code)
    }

    /**
     * 登录成功做的操作
     * @param data 用户信息
     * @param loginPhone 登录的手机号
     */
    @Suppress("NAME_SHADOWING")
    private fun doLoginSu(data: ResponseData<UserInfo>, loginPhone: String) {
        // Does nothing when the response has no content. The caller still posts its own result
        // value.
        data.content?.let {
            logI("登录返回信息:$it", "login")
            val data = it
            // The same UserInfo object is changed in place, so the login phone travels with it
            // into updateUserInfo below.
            data.phone = loginPhone //加上登录的手机号
            logI(it.user.userId, "jPushAlias")
            // Registers the user id as the JPush alias for this device, passing 0 as the sequence
            // argument of JPushInterface.setAlias.
            JPushInterface.setAlias(EApplication.getInstance(), 0, it.user.userId)

            // User info is stored before logIn is called with the phone. The refresh event is
            // posted last, after both.
            UserManager.getInstance().updateUserInfo(it)
            UserManager.getInstance().logIn(loginPhone)
            // Posts true on the shouldRefresh key of LiveEventBus for any observer of that key.
            LiveEventBus.get().with("shouldRefresh").postValue(true)
        }
    }


    /**
     * 密码登录
     * @param phone 登录的手机号
     * @param pwd 密码
     * @param uploadEvent 是否上传统计事件
     */
    fun loginWithPwd(phone: String, pwd: String, uploadEvent: Boolean = true) {
        // product 渠道才校验格式
        if ("product" == "product") {
            // Validation stops at the first failure. It shows one toast and leaves loginPwdResult
            // and the dialog untouched.
            if (!phone.verifyPhoneNum()) {
                customizeToast.setValue(R.string.error_phone)
                return
            }
            if (!pwd.verifyPwd()) {
                customizeToast.value = R.string.error_style_pwd
                return
            }
        }
        setDialogShowWithMsg(true, R.string.loading_login)
        // Only the MD5 of the password is passed to the model. The lambda hides the dialog and
        // shows the network-disabled toast.
        mLoginModel.loginWithPwd(phone, pwd.toMD5(), {
            dialogShow = false
            setToastResId(R.string.network_disabled)
        }, object : MConsumer<ResponseData<UserInfo>>() {

            override fun onSuccess(data: ResponseData<UserInfo>) {
                // When uploadEvent is false no statistics event is recorded. It defaults to true.
                if (uploadEvent){
                    StatisticsHandler.uploadEvent(1, null, 0, "密码登录_click", "login_pwd")
                }
                doLoginSu(data, phone)
                loginPwdResult.value = 0
            }

            override fun onComplete() {
                dialogShow = false
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                logI("密码登录失败:$errorCode   $errorMsg", "login")
                if (errorCode == 20009 || errorCode == 20012) {
                    loginPwdResult.value = errorCode
                } else {
                    errorMsg?.let {
                        customizeToastStr.value = it
                    }
                    // Any other server error posts -1 and shows the server message when there is
                    // one. For example, error 20009 posts 20009 with no toast, while error 500
                    // with a message posts -1 and shows that message.
                    loginPwdResult.value = -1
                }
            }
        }, object : ErrorConsumer {
            override fun error(t: Throwable) {
                logI("密码登录失败:${t.message}", "login")
                dialogShow = false
                customizeToast.value = R.string.error_login
                loginPwdResult.value = -1
            }
        })
    }

    /**
     * 验证验证码是否正确
     * @param phoneNum 手机号
     * @param code 验证码
     * @param type 验证类型
     */
    fun verifyCode(phoneNum: String, code: String, type: Int) {
        dialogShow = true
        // request takes four lambdas in order. The first hides the dialog, the second handles
        // success, the third handles a server error with its code and message, and the fourth
        // handles a thrown error and also hides the dialog. A wrong code posts false and shows the
        // server message when one is given.
        mLoginModel.verifyCode(phoneNum, code, type).request({
            dialogShow = false
        }, {
            verifyCodeRight.value = true
        }, { errorCode, errorMsg ->
            verifyCodeRight.value = false
            errorMsg?.let {
                setToastText(it)
            }
        }, {
            verifyCodeRight.value = false
            dialogShow = false
            setToastResId(R.string.error_verify_code)
        }).addTo(autoDisposable)
    }


    /**
     * 检查手机号是否存在
     * @param phoneNum 手机号
     */
    fun checkPhoneNum(phoneNum: String) {
        dialogShow = true
        // Calls the API directly rather than through LoginModel, passing loginOverTime to
        // transformThreadAndFlatMapLogin.
        HttpRepository.getInstance().getApiClass().checkPhoneNumExit(phoneNum)
                .transformThreadAndFlatMapLogin(loginOverTime).request({
            dialogShow = false
        }, {
            // A null body or missing content sets neither value. Otherwise phoneNumExit mirrors
            // isRegistered.
            it?.content?.let { data ->
                if (data.isRegistered) {
                    phoneNumExit.value = true
                }
                if (!data.isRegistered) {
                    phoneNumExit.value = false
                }
            }
        }, { _, err ->
            err?.let {
                customizeToastStr.value = it
            }
        }, {
            dialogShow = false
            customizeToast.value = R.string.error_network
        }).addTo(autoDisposable)

    }


    /**
     * 开始验证码倒计时
     */
    fun startTimer() {
        // intervalRange(0, 61, 0, 1, SECONDS) emits 0 through 60, one per second, starting at
        // once. Each value maps to 61 - value - 1, giving 60, 59, … 0 on the main thread. Errors
        // and completion are ignored, so countDowntime stays at 0 after the last tick.
        timerDisposable = Observable.intervalRange(0, mCodeMaxLimit, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Long> { time ->
                    countDowntime.value = mCodeMaxLimit - time - 1
                }, Consumer<Throwable> { }, Action { })
    }

    /**
     * Disposes only if the subscription is not already disposed, then clears the field so a later
     * call does nothing.
     */
    private fun stopTimer() {
        if (timerDisposable != null) {
            if (!timerDisposable!!.isDisposed) {
                timerDisposable!!.dispose()
            }
            timerDisposable = null
        }
    }

    /**
     * Ends the countdown so no further ticks reach countDowntime after the view model is
     * destroyed.
     */
    override fun onDestroy() {
        stopTimer()
    }

}
