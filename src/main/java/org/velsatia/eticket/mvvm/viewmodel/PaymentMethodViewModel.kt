/*
 * Drives a payment-method screen by starting, switching, cancelling and closing pay methods
 * through PaymentMethodModel and AliPayInsideHelper, and publishing the resulting pay-account
 * lists through LiveData fields that the UI observes. The Alipay setup is a chain of calls:
 * setAliPayPaymentMethod fetches bizData, doAliPayAuth runs the SDK authorization,
 * handleGrantAliPayAuthorizationResult stores the Alipay user id and extracts an auth code,
 * getAuthToken exchanges that code for an access token, and getCard claims the card. Most Rx
 * subscriptions are handed to addTo together with autoDisposable. Returned account lists pass
 * through savePayAccount into UserManager before they are posted. The flags isLoading,
 * isGettingOffer, hasGetOfferSu and hasCleared drop requests that would repeat or overlap.
 */
package org.velsatia.eticket.mvvm.viewmodel

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.alipay.android.phone.inside.api.result.OperationResult
import com.alipay.android.phone.inside.api.result.buscode.BusAuthCode
import com.alipay.android.phone.inside.api.result.buscode.BusReceiveCardCode

import io.reactivex.Observable as ab
import io.reactivex.ObservableOnSubscribe as ae
import io.reactivex.functions.Consumer as g

import org.velsatia.eticket.R
import org.velsatia.eticket.alipay.AliPayInsideHelper
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.data.AliPayInsideData
import org.velsatia.eticket.data.Offer
import org.velsatia.eticket.data.PayAccount
import org.velsatia.eticket.data.User
import org.velsatia.eticket.data.UserInfo
import org.velsatia.eticket.db.AppDatabase
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.isNetWorkIsConnected
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.request
import org.velsatia.eticket.extentions.result
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.RequestResult
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.liveeventbus.LiveEventBus
import org.velsatia.eticket.mvvm.model.OfferModel
import org.velsatia.eticket.mvvm.model.PaymentMethodModel

/**
 * describe -> 支付方式view Model
 */
class PaymentMethodViewModel : BaseViewModel() {
    /**
     * Built with loginOverTime, the same value that is passed to getAuthBizData, getAuthToken and
     * transformThreadAndFlatMapLogin further down.
     */
    private val mModel = PaymentMethodModel(loginOverTime)
    /**
     * Set to true once clearCodeSeedDao has scheduled a delete and never reset in this class, so
     * later calls on the same instance do nothing, including the calls made from
     * setDefaultPayAccount.
     */
    private var hasCleared: Boolean = false

    /**
     * 是否正在加载
     */
    private var isLoading: Boolean = false
    /**
     * Created on first use; every Alipay inside call in this class goes through this one helper.
     */
    private val mAliPayInside: AliPayInsideHelper by lazy { AliPayInsideHelper() }
    /**
     * Holds the accessToken from getAuthToken until getCard reports SUCCESS, when it is copied
     * into UserManager; it stays null until the first token arrives and is not cleared here.
     */
    private var mAliPayAuthToken: String? = null
    /**
     * Posted only by getOffer, and only when the returned page has a non-null list.
     */
    val offers: MutableLiveData<ArrayList<Offer>> by lazy { MutableLiveData<ArrayList<Offer>>() }

    /**
     * 是否已经获得过优惠信息
     */
    private var hasGetOfferSu: Boolean = false
    /**
     * True while an offer request is in flight; onError, onHttpError and onComplete each set it
     * back to false.
     */
    private var isGettingOffer: Boolean = false

    /**
     * Only ever set to true, in the SUCCESS branch of getCard.
     */
    var aliPayOpenSu: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Set to true in openCloudPayPay's onSuccess before the list is read, so it fires even when
     * the response content is null.
     */
    var cloudPayOpenSu: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Lazily built model; getOffer is its only user.
     */
    private val mOfferModel: OfferModel by lazy {
        OfferModel()
    }

    /**
     * Receives the list after a pay method is opened or closed, and the user's accounts after a
     * user-info refresh; it can be posted null when a response has no content.
     */
    val mPayAccounts: MutableLiveData<ArrayList<PayAccount>> = MutableLiveData()
    val mGetPayAccountError: MutableLiveData<Boolean> = MutableLiveData()

    val mCloseAliPay: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * 是否存在微信支付方式
     */
    val mHasWXPayment: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Separate from mPayAccounts: setDefaultPayAccount and both cancel paths post here, while the
     * open and close paths post to mPayAccounts.
     */
    val mDefaultPayAccount: MutableLiveData<ArrayList<PayAccount>> = MutableLiveData()

    /**
     * 清除二维码种子仓库
     */
    fun clearCodeSeedDao() {
        // Guarded by hasCleared, so the delete runs at most once per view model instance.
        if (!hasCleared) {
            // The source never calls onNext, only onComplete or onError, so the first consumer
            // below does not run; a delete failure only reaches the logging error consumer.
            addTo(
                ab.create(ae<Long> { emitter ->
                    try {
                        // Removes every stored QR code seed row; the database is opened with the
                        // application instance as its Context.
                        AppDatabase.getInstance(EApplication.instance as Context).qrCodeSeedDao().deleteAll()
                        emitter.onComplete()
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }).transformThread()
                    .subscribe(g<Long> { num ->
                        logI("insert map route success, num = $num")
                    }, g<Throwable> { error ->
                        logI("insert map route failure, error = $error")
                    }), autoDisposable
            )
            // Set right after subscribing rather than when the delete finishes, so a failed delete
            // is not retried on this instance.
            hasCleared = true
        }
    }

    /**
     * Shows a progress dialog and requests sign parameters; only when the content holds an
     * "entrustWebStr" value does it go on to cleanQrCodes and applyForWXPay, otherwise onComplete
     * just closes the dialog.
     */
    fun getWXPaySignPara() {
        setDialogShowWithMsg(true, R.string.start_wx)
        addTo(
            mModel.getWXPaySignPara().subscribe(object : MConsumer<ResponseData<Map<String, String>>>() {
                override fun onSuccess(data: ResponseData<Map<String, String>>) {
                    data.content?.let { map ->
                        logE("申请微信签约参数返回：${map["entrustWebStr"]}", "PaymentMethodViewModel")
                        map["entrustWebStr"]?.let {
                            // The force-refresh message is posted before the WX sign-up starts, so
                            // observers rebuild their QR seeds for the new pay method.
                            cleanQrCodes()
                            logI("发送重新获取生码种子消息", "get_qr_code_force")
                            applyForWXPay(it)
                        }
                    }
                }

                // A business error closes the dialog and shows the WX pay error; the server
                // message is only logged.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    setDialogShow(false)
                    logE("申请微信签约参数异常：$errorMsg}", "PaymentMethodViewModel")
                    toastResId.setValue(R.string.error_wx_pay)
                }

                override fun onComplete() {
                    setDialogShow(false)
                }
            }, object : ErrorConsumer {
                // A transport failure shows the generic server error rather than the WX-specific
                // one.
                override fun error(t: Throwable) {
                    setDialogShow(false)
                    toastResId.setValue(R.string.error_server)
                    logE("申请微信签约参数错误：${t.message}}", "PaymentMethodViewModel")
                }
            }), autoDisposable
        )
    }

    /**
     * 发送重新获取生码种子消息
     */
    fun cleanQrCodes() {
        // Posts true on the "get_qr_code_force" channel; this class sends on that channel but does
        // not observe it.
        LiveEventBus.get()
            .with("get_qr_code_force")
            .postValue(true)
    }

    /**
     * Replaces the first dialog message with the sign-state message while the model opens WX with
     * the sign string.
     */
    private fun applyForWXPay(para: String) {
        setDialogShowWithMsg(true, R.string.start_wx_state)
        addTo(
            mModel.applyForWXPay(para)
                .subscribe(g {
                    // Only a false result is handled here: it shows that WeChat could not be opened and
                    // closes the dialog. A true result leaves the dialog state unchanged.
                    if (!it) {
                        toastResId.setValue(R.string.error_wx_exist)
                        setDialogShow(false)
                    }
                }, g { t ->
                    toastResId.setValue(R.string.error_wx_pay)
                    setDialogShow(false)
                    logE("申请微信支付签约错误，${t.message}", "PaymentMethodViewModel")
                }), autoDisposable
        )
    }

    /**
     * 设置支付宝支付方式
     */
    fun setAliPayPaymentMethod() {
        setDialogShow(true)
        // Start of the Alipay chain; this call takes callbacks directly, so nothing is registered
        // with addTo or autoDisposable here.
        mAliPayInside.getAuthBizData(loginOverTime, object : MConsumer<ResponseData<Map<String, String>>>() {
            override fun onSuccess(data: ResponseData<Map<String, String>>) {
                // Null content ends the chain with an authorization error; non-null content
                // without "bizData" ends it silently, and onComplete closes the dialogs.
                if (data.content == null) {
                    setToastResId(R.string.error_ali_pay_authorization)
                    setDialogShowWithMsg(false)
                } else
                    data.content?.let { content ->
                        content["bizData"]?.let {
                            doAliPayAuth(it)
                        }
                    }
            }

            // Only a non-null server message is shown; this callback does not close the dialog
            // itself.
            override fun onError(errorCode: Int, errorMsg: String?) {
                errorMsg?.let {
                    toastMsg.setValue(it)
                }
            }

            // Closes both the plain dialog and the message dialog, since both setDialogShow and
            // setDialogShowWithMsg are used to open them in this class.
            override fun onComplete() {
                setDialogShow(false)
                setDialogShowWithMsg(false)
            }
        }, object : ErrorConsumer {
            override fun error(t: Throwable) {
                setToastResId(R.string.error_ali_pay_authorization)
                setDialogShowWithMsg(false)
            }
        })
    }

    /**
     * Runs the SDK authorization with the server-issued bizAuthData and routes on the returned
     * BusAuthCode.
     */
    private fun doAliPayAuth(bizAuthData: String) {
        addTo(
            mAliPayInside.grantAliPayAuthorization("", "", bizAuthData)
                .subscribe(g<OperationResult<BusAuthCode>> { result ->
                    logI("授权返回--code:${result.code} content:${result.result}", "AliPayInsideHelper")
                    // Only SUCCESS continues the chain. The four named failure codes each show
                    // their own toast but leave the dialog as it is, and any other code only
                    // closes the dialog.
                    when (result.code) {
                        BusAuthCode.SUCCESS -> {
                            handleGrantAliPayAuthorizationResult(result)
                        }
                        BusAuthCode.ALIPAY_NOT_INSTALL -> {
                            setToastResId(R.string.error_not_install_ali_pay)
                        }
                        BusAuthCode.ALIPAY_VERSION_UNMATCH -> {
                            setToastResId(R.string.update_ali_pay)
                        }
                        BusAuthCode.TIMEOUT -> {
                            setToastResId(R.string.ali_pay_auth_time_out)
                        }
                        BusAuthCode.FAILED -> {
                            setToastResId(R.string.error_ali_pay_authorization)
                        }
                        else -> {
                            setDialogShow(false)
                        }
                    }
                }, g<Throwable> {
                    setDialogShow(false)
                    setToastResId(R.string.error_ali_pay_authorization)
                }), autoDisposable
        )
    }

    /**
     * Parses the SDK result into AliPayInsideData and switches on its string resultCode.
     */
    private fun handleGrantAliPayAuthorizationResult(result: OperationResult<BusAuthCode>) {
        addTo(mAliPayInside.dealAuthorizationResult(result)
            .subscribe(g<AliPayInsideData> { aliPayInsideData ->
                logI("授权返回字符串解析:$aliPayInsideData", "AliPayInsideHelper")
                this.let {
                    when (aliPayInsideData.resultCode) {
                        "9000" -> {
                            aliPayInsideData.result.let { displayData ->
                                // 支付宝的用户id
                                val map = mAliPayInside.getAuthCode(displayData)
                                // The user id is stored before getAuthToken runs because getCard
                                // later reads it back with aliPayUserId!!; with a pair (a, u) and
                                // u non-empty, u is saved first, then getAuthToken(a) is called.
                                map.second.let { code ->
                                    if (!code.isNullOrEmpty()) {
                                        UserManager.getInstance().let {
                                            it.setAliPayUserId(code)
                                        }
                                    }
                                }
                                // 用于换取auth token的授权码
                                val authCode = map.first
                                if (!authCode.isNullOrEmpty()) {
                                    getAuthToken(authCode)
                                }
                            }
                        }
                        "6001" -> {
                            // Code "6001" shows the cancel-authorization toast; any other code
                            // only closes the dialog.
                            setToastResId(R.string.cancel_authorization)
                            this.setDialogShow(false)
                        }
                        else -> {
                            this.setDialogShow(false)
                        }
                    }
                }
            }, g<Throwable> {
                setDialogShow(false)
                setToastResId(R.string.error_ali_pay_authorization)
            }), autoDisposable
        )
    }

    /**
     * Exchanges the auth code for "accessToken". The token is kept in mAliPayAuthToken before
     * getCard runs, so getCard's SUCCESS branch can persist it.
     */
    private fun getAuthToken(authCode: String) {
        addTo(
            mAliPayInside.getAuthToken(authCode, loginOverTime).subscribe(
                object : MConsumer<ResponseData<Map<String, String>>>() {
                    override fun onSuccess(data: ResponseData<Map<String, String>>) {
                        val content = data.content
                        // Null content shows the authorization error; content without
                        // "accessToken" does nothing further.
                        if (content == null) {
                            setToastResId(R.string.error_ali_pay_authorization)
                        } else {
                            content["accessToken"]?.let {
                                mAliPayAuthToken = it
                                getCard(it)
                                logI("获取的auth token", "AliPayInsideHelper")
                            }
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        // Error code 54 gets the long re-bind toast; any other code shows the
                        // server message when there is one.
                        when (errorCode) {
                            54 -> {
                                toastLongResId.setValue(R.string.error_bind_again)
                            }
                            else -> {
                                errorMsg?.let {
                                    toastMsg.setValue(errorMsg)
                                }
                            }
                        }
                    }

                    override fun onComplete() {
                        setDialogShow(false)
                    }
                }, object : ErrorConsumer {
                    override fun error(t: Throwable) {
                        setDialogShow(false)
                        setToastResId(R.string.error_ali_pay_authorization)

                    }
                }), autoDisposable
        )
    }

    /**
     * Requires UserManager to hold an Alipay user id already: the !! throws when aliPayUserId is
     * null, which is why handleGrantAliPayAuthorizationResult stores it first.
     */
    fun getCard(authToken: String) {
        addTo(
            mAliPayInside.grantAliPayCard(UserManager.getInstance().aliPayUserId!!, authToken)
                .subscribe(g<OperationResult<BusReceiveCardCode>> { result ->
                    logI("领卡返回：${result.result}", "AliPayInsideHelper")
                    // Each result code ends in exactly one toast. SUCCESS also persists the token
                    // and posts aliPayOpenSu before yielding get_card_su, while TIMEOUT, for
                    // example, only shows get_card_over_time and stores nothing.
                    setToastResId(when (result.code) {
                        BusReceiveCardCode.SUCCESS -> {
                            if (!mAliPayAuthToken.isNullOrEmpty()) {
                                mAliPayAuthToken?.let {
                                    UserManager.getInstance().setAliPayAuthToken(it)
                                }
                            }
                            aliPayOpenSu.setValue(true)
                            R.string.get_card_su
                        }
                        BusReceiveCardCode.TIMEOUT -> R.string.get_card_over_time
                        BusReceiveCardCode.ALIPAY_SIGN_ERROR -> {
                            R.string.sign_error
                        }
                        BusReceiveCardCode.ALIPAY_NOT_INSTALL -> R.string.error_not_install_ali_pay
                        else -> R.string.get_card_fail
                    })
                }, g<Throwable> { t ->
                    setToastResId(R.string.error_ali_pay_authorization)
                }), autoDisposable
        )
    }

    /**
     * Closes Alipay auto pay; a successful response goes through closePayMethodSu like the other
     * close paths.
     */
    fun closeAliPayAutoPay() {
        setDialogShowWithMsg(true, R.string.close_ali_auto_pay_ing)
        addTo(
            mModel.closeAliAutoPay().subscribe(
                object : MConsumer<ResponseData<User>>() {
                    override fun onSuccess(data: ResponseData<User>) {
                        closePayMethodSu(data)
                    }

                    // A null or empty message falls back to the generic close-failure string;
                    // otherwise the server text is shown, which the !! relies on.
                    override fun onError(errorCode: Int, errorMsg: String?) {
                        if (TextUtils.isEmpty(errorMsg)) {
                            setToastResId(R.string.close_pay_fail)
                        } else {
                            setToastText(errorMsg!!)
                        }
                    }

                    override fun onComplete() {
                        setDialogShow(false)
                    }
                }, object : ErrorConsumer {
                    override fun error(t: Throwable) {
                        setToastResId(R.string.close_pay_fail)
                        setDialogShow(false)
                    }
                }
            ), autoDisposable
        )
    }

    /**
     * Forwards authCode and contractCode unchanged. On success the list under the "payAccount" key
     * is saved and posted, and a missing key or null content posts null.
     */
    fun openCloudPayPay(authCode: String, contractCode: String) {
        setDialogShow(true)
        addTo(
            mModel.openCloudPay(authCode, contractCode).subscribe(
                object : MConsumer<ResponseData<Map<String, ArrayList<PayAccount>>>>() {
                    override fun onSuccess(data: ResponseData<Map<String, ArrayList<PayAccount>>>) {
                        cloudPayOpenSu.setValue(true)
                        var list: ArrayList<PayAccount>? = null
                        data.content?.let {
                            list = it["payAccount"]
                        }
                        savePayAccount(list)
                        mPayAccounts.setValue(list)

                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        if (TextUtils.isEmpty(errorMsg)) {
                            setToastResId(R.string.open_fail)
                        } else {
                            setToastText(errorMsg!!)
                        }
                    }

                    override fun onComplete() {
                        setDialogShow(false)
                    }
                }, object : ErrorConsumer {
                    override fun error(t: Throwable) {
                        logE(t.message, "开通失败：")
                        setToastResId(R.string.open_fail)
                        setDialogShow(false)
                    }
                }
            ), autoDisposable
        )
    }

    /**
     * Same flow as closeAliPayAutoPay but for the cloud pay contract, with its own progress
     * message.
     */
    fun closeCloudPayPay() {
        setDialogShowWithMsg(true, R.string.close_cloud_auto_pay_ing)
        addTo(
            mModel.closeCloudPay().subscribe(
                object : MConsumer<ResponseData<User>>() {
                    override fun onSuccess(data: ResponseData<User>) {
                        closePayMethodSu(data)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        if (TextUtils.isEmpty(errorMsg)) {
                            setToastResId(R.string.close_pay_fail)
                        } else {
                            setToastText(errorMsg!!)
                        }
                    }

                    override fun onComplete() {
                        setDialogShow(false)
                    }
                }, object : ErrorConsumer {
                    override fun error(t: Throwable) {
                        setToastResId(R.string.close_pay_fail)
                        setDialogShow(false)
                    }
                }
            ), autoDisposable
        )
    }

    /**
     * Shared by every close path. It shows the success toast, takes payAccount from the returned
     * User, persists it and posts it to mPayAccounts, and null content saves and posts null.
     */
    private fun closePayMethodSu(data: ResponseData<User>) {
        var list: ArrayList<PayAccount>? = null
        setToastResId(R.string.close_pay_su)
        data.content?.let {
            list = it.payAccount
        }
        savePayAccount(list)
        mPayAccounts.setValue(list)
    }

    /**
     * 关闭交通卡和电子钱包支付方式
     */
    fun closeDragonAndWalletPayMethod(pId: Int) {
        // The lambdas given to request close the dialog, pass the returned data to
        // closePayMethodSu, toast a business error from its code and message, and on a thrown
        // error close the dialog with the failure toast.
        setDialogShowWithMsg(true, R.string.close_ing)
        addTo(mModel.closeDragonAndWalletPayMethod(pId)
            .request({
                setDialogShow(false)
            }, {
                closePayMethodSu(it)
            }, { code, msg ->
                if (TextUtils.isEmpty(msg)) {
                    setToastResId(R.string.close_pay_fail)
                } else {
                    setToastText(msg!!)
                }
            }, {
                setDialogShow(false)
                setToastResId(R.string.close_pay_fail)
            }), autoDisposable)
    }

    /**
     * Refreshes the accounts through the user-info request; isWX only decides whether
     * mHasWXPayment is updated as well.
     */
    fun getPayAccounts(isWX: Boolean) {
        getUserInfo(isWX)
    }

    private fun getUserInfo(isWX: Boolean) {
        // A call made while a request is in flight returns at once, even when its isWX differs, so
        // a queryWXPayment refresh during loading does not update mHasWXPayment.
        if (isLoading) {
            return
        }
        isLoading = true
        addTo(
            HttpRepository.instance.getApiClass().getUserInfo()
                .transformThreadAndFlatMapLogin(loginOverTime)
                .subscribe(object : MConsumer<ResponseData<UserInfo>>() {
                    override fun onSuccess(data: ResponseData<UserInfo>) {
                        data.content?.let { info ->
                            if (TextUtils.isEmpty(info.app_token)) {
                                // An empty app_token from the server is replaced with the stored
                                // one before the info is saved, so the update does not blank the
                                // token.
                                info.app_token = UserManager.getInstance().appToken
                            }
                            // UserManager is updated before the accounts are posted, so observers
                            // see the new list only after it has been stored.
                            UserManager.getInstance().updateUserInfo(info)
                            mPayAccounts.setValue(info.user.payAccount)
                            if (isWX) {
                                mHasWXPayment.setValue(hasWXPayment(info.user))
                            }
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                    }

                    override fun onComplete() {
                        // Clearing isLoading here and in error is what lets the next getUserInfo
                        // call proceed; both also hide the refresh icon.
                        isLoading = false
                        showRefreshIcon.setValue(false)
                    }
                }, object : ErrorConsumer {
                    override fun error(t: Throwable) {
                        isLoading = false
                        showRefreshIcon.setValue(false)
                    }
                }), autoDisposable
        )
    }

    /**
     * True when any account has payMethod "5002"; a null user, a null list or an empty list all
     * give false. For a list holding one "5002" entry among others, find returns that entry and
     * the result is true.
     */
    private fun hasWXPayment(user: User?): Boolean {
        return user?.payAccount?.find {
            it.payMethod == "5002"
        } != null
    }


    /**
     * On success the list is saved, the seed table is cleared (only the first time per instance,
     * because of hasCleared), and the list is posted to mDefaultPayAccount.
     */
    fun setDefaultPayAccount(payId: Int) {
        addTo(
            mModel.updateActivePayAccount(payId)
                .subscribe(object : MConsumer<ResponseData<Map<String, ArrayList<PayAccount>>>>() {
                    override fun onSuccess(data: ResponseData<Map<String, ArrayList<PayAccount>>>) {
                        val list: ArrayList<PayAccount>? = data.content?.get("payAccount")
                        savePayAccount(list)
                        clearCodeSeedDao()
                        mDefaultPayAccount.setValue(list)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        // Both branches show the server message when it is non-empty and
                        // error_switch_payment otherwise.
                        when (errorCode) {
                            999 -> {
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    setToastText(errorMsg!!)
                                } else {
                                    setToastResId(R.string.error_switch_payment)
                                }
                            }
                            else -> {
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    setToastText(errorMsg!!)
                                } else {
                                    setToastResId(R.string.error_switch_payment)
                                }
                            }
                        }
                        logE("设置默认支付方式错误, $errorMsg", "PaymentMethodVm_setDefaultPayAccount")
                    }

                    override fun onComplete() {
                    }
                }, object : ErrorConsumer {
                    // Transport failures show the generic server error and are logged.
                    override fun error(t: Throwable) {
                        toastResId.setValue(R.string.error_server)
                        logE("设置默认支付方式异常, ${t.message}", "PaymentMethodVm_setDefaultPayAccount")
                    }
                }), autoDisposable
        )
    }

    /**
     * Waits for the model's delayed query and then refreshes with isWX = true; the emitted value
     * itself is not used.
     */
    fun queryWXPayment() {
        addTo(
            mModel.queryWXPaymentWithDelay().subscribe(g { hasWXPayment ->
                getPayAccounts(true)
            }), autoDisposable
        )
    }


    /**
     * 保存支付账户
     * @param payAccounts ArrayList<PayAccount>
     */
    private fun savePayAccount(payAccounts: ArrayList<PayAccount>?) {
        // Passes the list, null included, to UserManager to be stored asynchronously.
        UserManager.getInstance().updatePayAccountsAsync(payAccounts)
    }

    /**
     * Shows a dialog, cancels the Alipay card release for payMethod, and on success hands the
     * response to the private cancelPayMethodLocked.
     */
    fun cancelAliPayReleaseCard(payMethod: String) {
        setDialogShow(true)
        addTo(
            mModel.cancelAliPayReleaseCard(payMethod)
                .subscribe(
                    object : MConsumer<ResponseData<Map<String, ArrayList<PayAccount>>>>() {
                        override fun onSuccess(data: ResponseData<Map<String, ArrayList<PayAccount>>>) {
                            cancelPayMethodLocked(data)
                        }

                        // A business error always shows the generic cancel failure, whatever the
                        // server message.
                        override fun onError(errorCode: Int, errorMsg: String?) {
                            setToastResId(R.string.cancel_fail)
                        }

                        override fun onComplete() {
                            setDialogShow(false)
                        }
                    }, object : ErrorConsumer {
                    override fun error(t: Throwable) {
                        setDialogShow(false)
                        setToastResId(R.string.cancel_fail)
                    }
                }
                ), autoDisposable
        )
    }

    /**
     * Shared by both cancel paths: it saves the "payAccount" list, posts it to mDefaultPayAccount
     * and then shows the success toast.
     */
    private fun cancelPayMethodLocked(data: ResponseData<Map<String, ArrayList<PayAccount>>>) {
        val list: ArrayList<PayAccount>? = data.content?.get("payAccount")
        savePayAccount(list)
        mDefaultPayAccount.setValue(list)
        setToastResId(R.string.cancel_su)
    }

    /**
     * 取消单个支付方式
     */
    fun cancelPayMethodLocked(pId: Int) {
        // Same request-lambda pattern as closeDragonAndWalletPayMethod, with success going to the
        // private overload.
        setDialogShow(true)
        addTo(
            mModel.cancelPayMethodLocked(pId)
                .request(
                    {
                        setDialogShow(false)
                    }, {
                        cancelPayMethodLocked(it)
                    }, { code, msg ->
                        if (msg.isNullOrBlank()) {
                            setToastResId(R.string.cancel_fail)
                        } else {
                            setToastText(msg!!)
                        }
                    }, {
                        setDialogShow(false)
                        setToastResId(R.string.cancel_fail)
                    }
                ), autoDisposable
        )
    }

    /**
     * Returns early while a request is in flight, after a completed fetch, or when there is no
     * network connection.
     */
    fun getOffer() {
        if (isGettingOffer || hasGetOfferSu || !isNetWorkIsConnected()) {
            return
        }
        isGettingOffer = true
        // 拉去优惠信息
        addTo(
            mOfferModel.getOffer(1).result(object : RequestResult<ResponseData<PageData<Offer>>> {
                override fun onSuccess(data: ResponseData<PageData<Offer>>) {
                    data.content?.let {
                        it.list?.let {
                            // Set before posting, so a getOffer call triggered by an observer of
                            // offers already returns early.
                            hasGetOfferSu = true
                            offers.setValue(it)
                        }
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    isGettingOffer = false
                }

                override fun onHttpError(t: Throwable) {
                    isGettingOffer = false
                }

                override fun onComplete() {
                    // A completed request marks the offers as fetched even when the content or
                    // list was null, so later calls return early; onError and onHttpError only
                    // clear isGettingOffer, which lets a later call try again.
                    hasGetOfferSu = true
                    isGettingOffer = false
                }

            }), autoDisposable
        )
    }
}
