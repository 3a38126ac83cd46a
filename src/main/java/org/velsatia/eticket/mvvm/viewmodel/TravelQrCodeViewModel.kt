/*
 * Drives the travel QR code screen by reading the default pay account's payMethod and choosing a
 * code source. The sources are a DragonPayQrCode request, the Alipay inside SDK, or a server seed
 * that is stored in qrCodeRepository and turned into codes locally. Every result reaches the UI
 * through the LiveData in mPropertyData: the code text, an error layout with a button type, or a
 * retry view. A successful code always goes through setQrCode, which arms a one-shot timer that
 * calls generateQrCode again, so codes refresh in a loop until onPause or a manual refresh cancels
 * the timer. Boolean flags keep overlapping requests and resumes from running twice, and the
 * Alipay flow chains authorization, auth token and card claim before it generates a code.
 */
package org.velsatia.eticket.mvvm.viewmodel

import android.text.TextUtils
import android.util.Pair
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import com.alipay.android.phone.inside.api.result.OperationResult
import com.alipay.android.phone.inside.api.result.buscode.BusAuthCode
import com.alipay.android.phone.inside.api.result.buscode.BusGenCode
import com.alipay.android.phone.inside.api.result.buscode.BusReceiveCardCode
import kotlin.text.Charsets
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.velsatia.eticket.R
import org.velsatia.eticket.alipay.AliPayInsideHelper
import org.velsatia.eticket.alipay.StatisticsHelper
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.data.CardConfig
import org.velsatia.eticket.data.MallRequestBody
import org.velsatia.eticket.data.Offer
import org.velsatia.eticket.data.QrCodeSeed
import org.velsatia.eticket.data.User
import org.velsatia.eticket.db.repository.QrCodeRepository
import org.velsatia.eticket.dragonpay.DragonPayQrCode
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.getCurrentTime
import org.velsatia.eticket.extentions.isNetWorkIsConnected
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.MWeChatConsumer
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mall.RideCardManage
import org.velsatia.eticket.mvvm.model.LoginModel
import org.velsatia.eticket.mvvm.model.OfferModel
import org.velsatia.eticket.mvvm.model.QrCodeModel
import org.velsatia.eticket.utilities.HexUtil
import org.velsatia.eticket.utilities.JsonUtil
import java.util.concurrent.TimeUnit

/**
 * Takes the repository that persists QR code seeds; the init block subscribes to it, so seed
 * changes flow back into mQrCodeSeed.
 */
class TravelQrCodeViewModel(private val qrCodeRepository: QrCodeRepository) : BaseAdsViewModel() {
    /**
     * getQrCodeContent compares 20, 250, 252 and 350 with server error codes, and getAuthToken
     * compares 53 and 54. 1 and 2 are posted as the first element of the mAliPayInsideQrCodeError
     * pair.
     */
    companion object {
        const val ERROR_TYPE_AUTHORIZATION = 1
        const val ERROR_TYPE_BIND_ALI_PAY_REPEAT = 54
        const val ERROR_TYPE_ACCOUNT_DOES_NOT_MATCH_ALI_PAY = 53
        const val ERROR_TYPE_NO_CARD = 2
        const val ERROR_TYPE_8002 = 3
        const val ERROR_TYPE_AUTHORIZATION_NO_USER_ID = 5

        const val ERROR_TYPE_WALLET_NEED_REPLENISHMENT = 20
        const val ERROR_TYPE_WE_CHAT_NEED_REPLENISHMENT = 250
        const val ERROR_TYPE_CLOUD_PAY_REPLENISHMENT = 350
        const val ERROR_TYPE_WE_CHAT_NO_PAY_ACCOUNT = 252
    }

    /**
     * Holds all state the screen observes; the view model never touches views directly.
     */
    val mPropertyData = TravelQrCodeViewModelData()

    private val mOfferModel by lazy { OfferModel() }
    /**
     * While true, onResume returns at once, so coming back from the Alipay app during
     * authorization or card claim does not start a second generation.
     */
    private var isHandleAliPayInsideProcess = false
    private var isPause = false
    /**
     * Set after a fresh seed is handed to the repository; the init callback clears it and calls
     * onResume, so generation waits until the seed has come back through that callback.
     */
    private var isShouldGenerateCode = false
    internal var mAliPayCardConfig: CardConfig? = null

    /**
     * mAccessToken and mBizData are keys read from server response maps in getAuthToken and
     * getAliPayBizAuthData.
     */
    private val mWeChatMiniProgramId = "YOUR_MINI_PROGRAM_ID"
    private val mAccessToken = "accessToken"
    private val mBizData = "bizData"

    private val mLoginModel by lazy { LoginModel(loginOverTime) }

    /**
     * Delay in seconds between a published code and the automatic regeneration started by
     * startTimer2Refresh.
     */
    private val mRefreshTime: Long = 60
    private var mQrCodeSeed: QrCodeSeed? = null

    internal var mDefaultRefreshTime: Long = mRefreshTime
    /**
     * A snapshot taken in onPause; onResume compares it with the current default method and clears
     * the displayed code when they differ.
     */
    private var mDefaultPaymentMethod = ""

    /**
     * Set by manualRefresh but not read anywhere in this class.
     */
    private var hasShowRefreshToast = false
    private val mQrCodeModel by lazy { QrCodeModel(loginOverTime) }

    internal val mAliPayInside by lazy { AliPayInsideHelper() }

    private val mDragonPayQrCodeModel by lazy { DragonPayQrCode() }

    private var isGettingOffer = false
    /**
     * True once setQrCode publishes a code and false after any failure; onResume uses it to decide
     * whether a stored seed error blocks automatic generation.
     */
    private var isQrCodeGenerateSu = false
    /**
     * Guards generateDragonPayQrCode so only one request is in flight; both the success and the
     * error consumer reset it.
     */
    private var isGeneateDragonPayQrCode = false
    /**
     * When true and no code has been generated yet, onResume does not generate, so the user must
     * act (retry view) instead of looping on failing requests.
     */
    private var isGetSeedError = false
    /**
     * Limits the Alipay loading view to the first generation while the screen is resumed, so the
     * timed refreshes that follow do not flash a loading state.
     */
    private var isAliPayInsideFirstShowDialog = true

    /**
     * Each emission from the repository resets the error type to 0. An empty or null list clears
     * the in-memory seed, and more than one stored seed causes all of them to be deleted. Exactly
     * one seed is adopted and, if a generation was pending, triggers onResume. Errors from the
     * repository are ignored.
     */
    init {
        "TravelQrCodeViewModel init11111".logI("qrcode")
        qrCodeRepository.getAllQrCodeSeeds(Consumer {
            "TravelQrCodeViewModel init".logI("qrcode")
            mPropertyData.showErrorType.value = 0
            if (it == null || it.isEmpty()) {
                mQrCodeSeed = null
            } else {
                if (it.size > 1) {
                    // With duplicates, mQrCodeSeed is left as it was during this pass; only
                    // storage is cleared.
                    qrCodeRepository.deleteAllQrCode()
                } else {
                    mQrCodeSeed = it[0]
                    if (isShouldGenerateCode) {
                        isShouldGenerateCode = false
                        onResume()
                    }
                }
            }
            // Runs on every emission, but does anything only when the page was opened from a
            // notification.
            delay2Resume()
        }, Consumer {
        })
    }

    private var mFirstGenerateDragonQrCode = true
    private var weChatArrearageAddress = ""

    fun isHandleAliPayInsideProcess(): Boolean {
        return isHandleAliPayInsideProcess
    }

    fun setHandleAliPayInsideProcess(isHandleAliPayInsideProcess: Boolean) {
        this.isHandleAliPayInsideProcess = isHandleAliPayInsideProcess
    }

    fun getDefaultPaymentMethod() = mDefaultPaymentMethod

    fun setState(pause: Boolean) {
        isPause = pause
    }

    /**
     * The application flag is cleared before the delay, so later repository emissions do not
     * schedule another resume. The one-second wait gives the page time to settle before onResume
     * generates.
     */
    private fun delay2Resume() {
        if (EApplication.getInstance().isOpenQrCodePageFromNotification()) {
            "延迟调用onResume".logI("qrcode")
            EApplication.getInstance().setOpenQrCodePageFromNotification(false)
            Observable.just(1)
                .delay(1, TimeUnit.SECONDS)
                .transformThread()
                .subscribe {
                    onResume()
                }.addTo(autoDisposable)
        }
    }

    fun cleanQrCode() {
        mQrCodeSeed = null
    }

    fun setGetSeedErrorValue(b: Boolean) {
        isGetSeedError = b
    }

    private var isGettingSeed = false
    /**
     * Requests a new seed and key for the given pay account id. isGettingSeed drops repeated
     * calls, and it is reset in the no-network callback, in onComplete and in the error consumer.
     * When both values are non-empty they go to getExpiredTime; otherwise a retry view of type 2
     * is shown.
     */
    private fun getQrCodeContent(payAccountId: Int) {
        "微信生码--------------------------".logI()
        if (isGettingSeed) {
            return
        }
        isGettingSeed = true
        showLoadingView()
        // This first callback handles the no-network case; retry type 1 also toasts
        // retry_by_click_screen.
        mQrCodeModel.getQrCodeCipherText2(payAccountId, {
            isGettingSeed = false
            isQrCodeGenerateSu = false
            showRetryView(1)
            "无网络状态".logI("NetWork")
        }, autoDisposable, object : MConsumer<ResponseData<Map<String, String>>>() {
            override fun onSuccess(data: ResponseData<Map<String, String>>) {
                data.content?.let {
                    isGetSeedError = false
                    val mSeed = it["seed"]
                    val mKey = it["key"]
                    if (!mSeed.isNullOrEmpty() && !mKey.isNullOrEmpty()) {
                        getExpiredTime(mSeed, mKey)
                    } else {
                        showRetryView()
                    }
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                "获取生码种子errorCode:$errorCode   errorMsg:$errorMsg".logI()
                isQrCodeGenerateSu = false
                // Each known code opens the error layout with its own btnType, which is also
                // written to showErrorType: 6 for code 20, 3 for 250, 5 for 350, and 2 for the
                // pay-method prompts.
                when (errorCode) {
                    ERROR_TYPE_WALLET_NEED_REPLENISHMENT -> showErrorLayout(
                        R.string.go_handle,
                        R.string.wallet_payment_reminder,
                        R.drawable.svg_ic_go_handle,
                        6
                    )
                    ERROR_TYPE_WE_CHAT_NEED_REPLENISHMENT -> {
                        isGetSeedError = false
                        showErrorLayout(
                            R.string.go_pay,
                            R.string.go_we_chat_replenishment_notice,
                            R.drawable.svg_ic_go_handle,
                            3
                        )
                    }
                    ERROR_TYPE_WE_CHAT_NO_PAY_ACCOUNT -> {
                        isGetSeedError = false
                        val nowPayAccounts = UserManager.getInstance().nowPayAccounts
                        "获取微信生码失败时:$nowPayAccounts".logI()
                        // With several pay accounts, the first failure refreshes the list through
                        // checkPayAccount, which may call onResume and land here again. After
                        // that, hasCheckPayAccount makes this branch show the set-default prompt
                        // instead, so the loop ends after one refresh.
                        if (nowPayAccounts != null && nowPayAccounts.size > 1) {
                            if (hasCheckPayAccount) {
                                showErrorLayout(
                                    R.string.go_binding,
                                    R.string.set_default_pay_method,
                                    R.drawable.svg_iv_open_pay_method,
                                    2
                                )
                            } else {
                                checkPayAccount()
                            }
                        } else {
                            showNoPaymentMethod()
                        }
                    }
                    ERROR_TYPE_CLOUD_PAY_REPLENISHMENT -> showErrorLayout(
                        R.string.go_handle,
                        R.string.flash_pay_replenishment_notice,
                        R.drawable.svg_ic_go_handle,
                        5
                    )
                    else -> {
                        // Unknown errors mark a seed error, so the next onResume does not retry
                        // until onPause or setGetSeedErrorValue clears it.
                        isGetSeedError = true
                        errorMsg?.let {
                            toastMsg.value = it
                        }
                        showRetryView()
                    }
                }
            }

            override fun onComplete() {
                isGettingSeed = false
            }

        }, object : ErrorConsumer {
            override fun error(t: Throwable) {
                isGetSeedError = true
                isGettingSeed = false
                isQrCodeGenerateSu = false
                showRetryView()
                setToastResId(R.string.error_generate_code)
            }
        }
        )
    }

    private var hasCheckPayAccount = false
    /**
     * Fetches the user's pay accounts and pushes them to UserManager before acting. A null list
     * gives a retry view, an empty list gives the no-payment layout, and a non-empty list calls
     * onResume to try generation again. hasCheckPayAccount turns true on both completion and
     * failure, so the refresh is attempted once per view model.
     */
    private fun checkPayAccount() {
        mQrCodeModel.getPayAccounts().subscribe(object : MConsumer<ResponseData<User>>() {
            override fun onSuccess(data: ResponseData<User>) {
                val payAccount = data.content?.payAccount
                UserManager.getInstance().updatePayAccountsAsync(payAccount)
                "服务器返回支付方式:$payAccount".logI()
                if (payAccount == null) {
                    showRetryView()
                } else {
                    if (payAccount.isEmpty()) {
                        showNoPaymentMethod()
                    } else {
                        onResume()
                    }
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                showRetryView()
            }

            override fun onComplete() {
                hasCheckPayAccount = true
            }

        }, object : ErrorConsumer {
            override fun error(t: Throwable) {
                hasCheckPayAccount = true
                showRetryView()
            }
        }
        ).addTo(autoDisposable)
    }


    /**
     * Reads the expiry embedded in the seed before the seed is trusted for local generation.
     * getExpiredTime does not set mQrCodeSeed itself; it stores the seed and sets
     * isShouldGenerateCode, leaving generation to the init callback.
     */
    private fun getExpiredTime(mSeed: String, mKey: String) {
        Observable.create<Int> { emitter ->
            emitter.onNext(QrCodeSeed.parseExpireTime(mSeed))
            emitter.onComplete()
        }.transformThread().subscribe(Consumer { time ->
            val currentTime = getCurrentTime()
            "当前时间:$currentTime".logI()
            // Rejects a seed that has already expired, or whose expiry lies further ahead than
            // QrCodeSeed.maxExpireTime. For example, time 900 with a current time of 1000 fails
            // the first test. Either case points to a device clock that disagrees with the server,
            // hence the check_sys_time toast.
            if (currentTime > time || time - currentTime > QrCodeSeed.maxExpireTime) {
                showRetryView()
                setToastResId(R.string.check_sys_time)
            } else {
                val seed = QrCodeSeed(0, mKey, mSeed, 10, time)
                isShouldGenerateCode = true
                qrCodeRepository.insertQrCodeSeed(seed)
            }
        }, Consumer {
            showRetryView()
        }).addTo(autoDisposable)
    }

    private fun showLoadingView() {
        mPropertyData.showLoadingViewState.value = true
    }

    /**
     * Chooses the generator from the default pay account's payMethod. "5003" goes to Dragon Pay,
     * "5001" goes to the Alipay inside flow, and "5002", "5100" and "6000" use the stored seed.
     * Any other value, including a missing account, shows the no-payment-method layout.
     */
    private fun generateQrCode() {
        val defaultPayAccount = UserManager.getInstance().defaultPayAccount
        "defaultPaymentMethod :$defaultPayAccount".logI()
        when (defaultPayAccount?.payMethod) {
            "5003" -> {
                generateDragonPayQrCode()
            }
            "5001" -> {
                "乘车码：支付方式为支付宝--------------------------".logI()
                generateAliPayInsideQrCodeOperate()
            }
            "5002", "5100", "6000" -> {
                "乘车码：支付方式为${defaultPayAccount.payMethod}--------------------------".logI()
                // The seed path uses the cached seed while canGenerateCode() allows it. Otherwise
                // it deletes stored seeds and fetches a new one, whose arrival later re-enters
                // this method through onResume.
                val flag = mQrCodeSeed != null
                if (flag) {
                    mQrCodeSeed?.let {
                        if (it.canGenerateCode()) {
                            // Only "5002" first checks for arrears through astrictWeChatCode; the
                            // other seed methods generate locally at once.
                            if ("5002" == defaultPayAccount.payMethod) {
                                astrictWeChatCode(defaultPayAccount.payMethod)
                            } else {
                                generateWeChatQrCodeOperate(defaultPayAccount.payMethod)
                            }
                        } else {
                            qrCodeRepository.deleteAllQrCode()
                            getQrCodeContent(defaultPayAccount.id)
                        }
                    }
                } else {
                    getQrCodeContent(defaultPayAccount.id)
                }
            }
            else -> {
                val hasPayAccount =
                    UserManager.getInstance().user?.payAccount?.let { it.size > 0 } ?: false
                if (hasPayAccount) {
                    showNoPaymentMethod()
                } else {
                    showNoPaymentMethod()
                }
            }
        }
    }

    /**
     * The loading view appears only on the first Dragon Pay attempt or after a failed one, so a
     * timed refresh keeps showing the old code until the new one arrives.
     */
    private fun generateDragonPayQrCode() {
        "乘车码：龙支付生码--------------------------".logI()
        if (isGeneateDragonPayQrCode) {
            return
        }
        if (mFirstGenerateDragonQrCode || !isQrCodeGenerateSu) {
            mFirstGenerateDragonQrCode = false
            showLoadingView()
        }
        isGeneateDragonPayQrCode = true
        mPropertyData.currentPaymentMethod.value = "5003"
        mDragonPayQrCodeModel.generateQrCode().subscribe(Consumer {
            isGeneateDragonPayQrCode = false
            "龙支付生码信息:errorCode：${it.errorCode} errorMsg:${it.errorMsg}".logI("dragon")
            // "0000" yields a hex string that is decoded to bytes. ISO_8859_1 maps each byte to
            // exactly one char, so the bytes pass unchanged into the QR content. "0003" shows the
            // btnType 4 layout plus a code:message toast, and any other code shows the retry view.
            when (it.errorCode) {
                "0000" -> {
                    val qrCodeStr = it.details.qrCodeStr
                    "龙支付源串:${qrCodeStr}".logI("dragon")
                    val content = HexUtil.hexStringToByte(qrCodeStr)
                    // If hex decoding returns null, nothing is published and the previous screen
                    // state stays.
                    content?.let {
                        setQrCode(String(content, Charsets.ISO_8859_1), mRefreshTime)
                    }
                }
                "0003" -> {
                    showErrorLayout(
                        R.string.go_handle,
                        R.string.payment_reminder,
                        R.drawable.svg_ic_go_handle,
                        4
                    )
                    setToastText("${it.errorCode}:${it.errorMsg}")
                }
                else -> {
                    showRetryView()
                }
            }
        }, Consumer {
            isGeneateDragonPayQrCode = false
            showRetryView()
            "龙支付生码错误:${it.message}".logI("dragon")
        }
        ).addTo(autoDisposable)
    }

    fun manualRefresh() {
        // The first manual refresh always runs at once. Later ones are throttled by QR_MR_SEC from
        // the Alipay card config, or 3 seconds when no config is set.
        if (mManualRefreshFirstTime == 0L) {
            // Cancels the pending auto-refresh timer first, so the manual code and the old timer
            // do not both trigger a generation.
            dispose()
            mManualRefreshFirstTime = System.currentTimeMillis()
            StatisticsHelper.upload("refresh_qr_code")
            generateQrCode()
        } else {
            // Elapsed time is truncated to whole seconds before comparison. With no config, reSec
            // is 3, so a tap 3.9 s later gives 3, which is not greater than 3, and is ignored,
            // while a tap at 4.0 s gives 4 and refreshes. Because setQrCode moves
            // mManualRefreshFirstTime to the time of the last published code, the wait is measured
            // from that code.
            val reflashTime = (System.currentTimeMillis() - mManualRefreshFirstTime) / 1000
            val reSec = if (mAliPayCardConfig != null) {
                (mAliPayCardConfig!!.QR_MR_SEC).toLong()
            } else {
                3
            }
            if (reflashTime > reSec) {
                dispose()
                StatisticsHelper.upload("refresh_qr_code")
                generateQrCode()
            } else {
                if (!hasShowRefreshToast) {
                    hasShowRefreshToast = true
                }
            }
        }
    }

    private var mManualRefreshFirstTime: Long = 0
    private var mTimeDispose: Disposable? = null
    /**
     * Cancels the refresh timer if one is pending and marks it stopped, so onPause and
     * manualRefresh can call this at any time.
     */
    private fun dispose() {
        mTimeDispose?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        mTimeDispose = null
        isTimerRunning = false
    }

    /**
     * Requires mQrCodeSeed to be non-null; callers check this first. Shares isGettingSeed with
     * getQrCodeContent, so a server seed fetch and a local generation never overlap.
     */
    private fun generateWeChatQrCodeOperate(defaultPaymentMethod: String) {
        if (isGettingSeed) {
            return
        }
        isGettingSeed = true
        mPropertyData.currentPaymentMethod.value = defaultPaymentMethod
        mQrCodeModel.createCodeContent(mQrCodeSeed!!).subscribe(Consumer {
            try {
                isGettingSeed = false
                // Each generated code uses up one unit of the seed's qrCodeLimit. A limit of 3 is
                // saved back as 2, while a limit of 1 or less deletes the stored seeds, so a new
                // seed must be fetched.
                mQrCodeSeed?.let {
                    val qrCodeLimit = it.qrCodeLimit
                    if (qrCodeLimit <= 1) {
                        qrCodeRepository.deleteAllQrCode()
                    } else {
                        it.qrCodeLimit = qrCodeLimit - 1
                        qrCodeRepository.update(mQrCodeSeed!!)
                    }
                }
                StatisticsHelper.upload("qrcode_by_wechat")
                setQrCode(it, mRefreshTime)
            } catch (e: Exception) {
                isQrCodeGenerateSu = false
                isGettingSeed = false
                e.message?.let {
                    toastMsg.postValue(it)
                }
            }
        }, Consumer {
            isGettingSeed = false
            it.message?.let {
                toastMsg.postValue(it)
            }
            isQrCodeGenerateSu = false
            showRetryView()
        }).addTo(autoDisposable)
    }

    /**
     * When UserManager reports Alipay inside as disabled, the retry view is shown and
     * (ERROR_TYPE_AUTHORIZATION, false) is posted for the UI to react to.
     */
    private fun generateAliPayInsideQrCodeOperate() {
        mPropertyData.currentPaymentMethod.value = "5001"
        val aliPayInsideEnable = UserManager.getInstance().isAliPayInsideEnable()
        "支付宝方式生码 aliPayInsideEnable = $aliPayInsideEnable".logI()
        if (aliPayInsideEnable) {
            generateAliPayInsideQrCode()
        } else {
            showRetryView()
            mPropertyData.mAliPayInsideQrCodeError.value = Pair(ERROR_TYPE_AUTHORIZATION, false)
        }
    }

    /**
     * Every successful generator ends here. The code is published, the generation time in seconds
     * is recorded on mQrCodeModel, screenshots are blocked and the next refresh timer is armed. A
     * non-zero manual refresh start is moved to now, which restarts the manual throttle window.
     */
    internal fun setQrCode(code: String, refreshTime: Long = mRefreshTime) {
        if (mManualRefreshFirstTime != 0L) {
            mManualRefreshFirstTime = System.currentTimeMillis()
        }
        mPropertyData.showErrorType.value = 0
        mPropertyData.qrCodeData.value = code
        mQrCodeModel.mCurrentQrCodeTime = System.currentTimeMillis() / 1000
        isQrCodeGenerateSu = true
        mPropertyData.canScreenShot.value = false
        startTimer2Refresh(refreshTime)
    }

    /**
     * Requires aliPayUserId and aliPayAuthToken in UserManager; the !! operators throw if either
     * is missing. The SDK result goes to AliPayInsideQrCodeResultHandler together with this view
     * model.
     */
    private fun generateAliPayInsideQrCode() {
        if (!isPause && isAliPayInsideFirstShowDialog) {
            isAliPayInsideFirstShowDialog = false
            showLoadingView()
        }
        mAliPayInside.generateQrCode(
            UserManager.getInstance().aliPayUserId!!,
            UserManager.getInstance().aliPayAuthToken!!
        ).subscribe(AliPayInsideQrCodeResultHandler(this), Consumer<Throwable> {
            showRetryView()
            setToastResId(R.string.error_generate_code)
        }).addTo(autoDisposable)
    }

    /**
     * Turns an Alipay inside generation failure into UI state, and every listed case starts with a
     * retry view. UNAUTH posts (1, true) and NOCARD posts (2, false), while codes not listed are
     * ignored.
     */
    internal fun handleAliPayInsideGenerateCodeError(code: BusGenCode, result: OperationResult<BusGenCode>) {
        when (code) {
            BusGenCode.UNAUTH -> {
                showRetryView()
                mPropertyData.mAliPayInsideQrCodeError.value =
                    Pair(ERROR_TYPE_AUTHORIZATION, true)
            }
            BusGenCode.NOCARD -> {
                showRetryView()
                mPropertyData.mAliPayInsideQrCodeError.value = Pair(ERROR_TYPE_NO_CARD, false)
                try {
                    // Takes the text after the first colon in the second comma-separated part of
                    // the result JSON string. If the string has fewer parts, the exception is
                    // swallowed and no toast appears.
                    val mResult = result.toJsonString()
                    val split1 = mResult.split(",")
                    val split2 = split1[1].split(":")
                    setToastText(split2[1])
                } catch (e: Exception) {

                }
            }
            BusGenCode.PARAMS_ILLEGAL -> {
                showRetryViewAndToast(R.string.error_generate_code)
            }
            BusGenCode.VERIFY_TIMOUT -> {
                showRetryViewAndToast(R.string.generate_code_over_time)
            }
            BusGenCode.ALIPAY_NOT_INSTALL -> {
                showRetryViewAndToast(R.string.error_not_install_ali_pay)
            }
            BusGenCode.ALIPAY_VERSION_UNMATCH,
            BusGenCode.ALIPAY_SIGN_ERROR -> {
                showRetryViewAndToast(R.string.install_last_ali_pay)
            }
            BusGenCode.FAILED -> {
                showRetryView()
                // Asks the SDK to parse the failure. Without an action button, only the tips text
                // is toasted when present. With a button, show8000Error is published only when
                // actionUrl, defaultButton and tips are all present, and the generic error toast
                // is shown in both cases.
                mAliPayInside.getError8000Result(result.result).subscribe({
                    val indicator = it.indicator
                    if (TextUtils.isEmpty(indicator.actionButton)) {
                        //只显示提示文案
                        if (!TextUtils.isEmpty(indicator.tips)) {
                            setToastText(indicator.tips)
                        }
                    } else {
                        //显示弹窗
                        if (TextUtils.isEmpty(indicator.actionUrl) ||
                            TextUtils.isEmpty(indicator.defaultButton) ||
                            TextUtils.isEmpty(indicator.tips)
                        ) {
                            setToastResId(R.string.error_generate_code)
                        } else {
                            setToastResId(R.string.error_generate_code)
                            mPropertyData.show8000Error.value = it
                        }
                    }
                }, {
                    setToastResId(R.string.error_generate_code)
                    "alipay insdie 8000 result error:${it.message}".logI()
                })
            }
            BusGenCode.RETRY_IN_ALIPAY -> {
                showRetryView()
                handle8002Error(result.result)
            }
            else -> {
            }
        }
    }

    /**
     * Clears the displayed code and sets showErrorType to 10, which is distinct from 0 (normal)
     * and from the btnType values 2 to 6 used by showErrorLayout. Type 1 also toasts
     * retry_by_click_screen.
     */
    internal fun showRetryView(type: Int = 2) {
        mPropertyData.qrCodeData.value = null
        when (type) {
            1 -> setToastResId(R.string.retry_by_click_screen)
        }
        mPropertyData.showReTryView.value = type
        mPropertyData.showErrorType.value = 10
    }

    private fun showRetryViewAndToast(@StringRes msgId: Int) {
        showRetryView()
        setToastResId(msgId)
    }

    /**
     * Empty results are skipped, and lookup errors are ignored, so no URL is published.
     */
    private fun handle8002Error(result: String?) {
        if (result.isNullOrEmpty()) {
            return
        }
        mAliPayInside.get8002Url(result).subscribe({
            mPropertyData.mError8002Url.value = it
        }, {
        })
    }

    /**
     * First step of the Alipay authorization chain: fetch bizData from the server, then authorize
     * with the SDK in doAliPayAuth. isOnlyAuthorization and isGetCard are passed along and decide
     * which step ends the chain. If the content lacks the bizData key, the chain stops without a
     * message.
     */
    fun getAliPayBizAuthData(isOnlyAuthorization: Boolean, isGetCard: Boolean = false) {
        showLoadingView()
        isHandleAliPayInsideProcess = true
        mAliPayInside.getAuthBizData(loginOverTime, object : MConsumer<
                ResponseData<Map<String, String>>>() {
            override fun onSuccess(data: ResponseData<Map<String, String>>) {
                val content = data.content
                if (content == null) {
                    showRetryView()
                    setToastResId(R.string.error_ali_pay_authorization)
                } else {
                    content[mBizData]?.let { doAliPayAuth(it, isOnlyAuthorization, isGetCard) }
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                errorMsg?.let { toastMsg.value = it }
                showRetryView()
            }

            override fun onComplete() {
                setHandleAliPayInsideProcess(false)
            }
        }, object : ErrorConsumer {
            override fun error(t: Throwable) {
                setHandleAliPayInsideProcess(false)
                showRetryView()
            }
        })
    }

    /**
     * On SUCCESS with isOnlyAuthorization, a code is generated straight away. Otherwise the result
     * is parsed for an auth code, which is exchanged for a token. Other codes show a retry view,
     * and only version mismatch, timeout and Alipay not installed add a toast.
     */
    private fun doAliPayAuth(
        bizAuthData: String,
        isOnlyAuthorization: Boolean,
        isGetCard: Boolean = false
    ) {
        isHandleAliPayInsideProcess = true
        mAliPayInside.grantAliPayAuthorization("", "", bizAuthData).subscribe({
            setHandleAliPayInsideProcess(false)
            val busAuthCode = it.code
            "支付宝授权 code = ${busAuthCode.memo}  ${busAuthCode.value}".logI()
            if (busAuthCode == BusAuthCode.SUCCESS) {
                if (isOnlyAuthorization) {
                    generateAliPayInsideQrCode()
                } else {
                    handleGrantAliPayAuthorizationResult(it, isGetCard)
                }
            } else {
                showRetryView()
                when (busAuthCode) {
                    BusAuthCode.ALIPAY_VERSION_UNMATCH -> toastResId.value =
                        R.string.update_ali_pay
                    BusAuthCode.TIMEOUT -> toastResId.value =
                        R.string.ali_pay_auth_time_out
                    BusAuthCode.ALIPAY_NOT_INSTALL -> toastResId.value =
                        R.string.error_not_install_ali_pay
                    else -> {
                    }
                }
            }
        }, {
            setHandleAliPayInsideProcess(false)
            setToastResId(R.string.error_ali_pay_authorization)
        }).addTo(autoDisposable)
    }

    /**
     * For "9000", getAuthCode yields a pair whose first element goes to getAuthToken and whose
     * second is saved as the Alipay user id. The id is saved only when both are present, and with
     * no auth code the chain stops silently. "6001" shows cancel_authorization, and any other
     * result code shows only the retry view.
     */
    private fun handleGrantAliPayAuthorizationResult(
        result: OperationResult<BusAuthCode>,
        isGetCard: Boolean = false
    ) {
        mAliPayInside.dealAuthorizationResult(result).subscribe({
            "授权返回字符串解析:$it".logI()
            when (it.resultCode) {
                "9000" -> {
                    val authCodeResult = mAliPayInside.getAuthCode(it.result)
                    if (!authCodeResult.second.isNullOrEmpty() && !authCodeResult.first.isNullOrEmpty()) {
                        UserManager.getInstance().setAliPayUserId(authCodeResult.second!!)
                    }
                    if (!authCodeResult.first.isNullOrEmpty()) {
                        getAuthToken(authCodeResult.first!!, isGetCard)
                    }
                }
                "6001" -> {
                    showRetryView()
                    setToastResId(R.string.cancel_authorization)
                }
                else -> {
                    showRetryView()
                }
            }
        }, {
            showRetryView()
            setToastResId(R.string.error_ali_pay_authorization)
        }).addTo(autoDisposable)
    }

    /**
     * Claims the card with the stored Alipay user id and token, both required non-null. Success
     * generates a code at once; failures show a retry view with a toast chosen by the receive-card
     * code.
     */
    fun getCard() {
        isHandleAliPayInsideProcess = true
        mAliPayInside.grantAliPayCard(
            UserManager.getInstance().aliPayUserId!!,
            UserManager.getInstance().aliPayAuthToken!!
        ).subscribe({
            setHandleAliPayInsideProcess(false)
            "领卡返回：${it.result}".logI()
            if (it.code == BusReceiveCardCode.SUCCESS) {
                generateAliPayInsideQrCode()
            } else {
                showRetryView()
                with(it.code) {
                    when {
                        this == BusReceiveCardCode.TIMEOUT -> {
                            setToastResId(R.string.get_card_over_time)
                        }
                        this == BusReceiveCardCode.ALIPAY_SIGN_ERROR -> {
                            setToastResId(R.string.sign_error)
                        }
                        this == BusReceiveCardCode.ALIPAY_NOT_INSTALL -> {
                            setToastResId(R.string.error_not_install_ali_pay)
                        }
                        else -> setToastResId(R.string.get_card_fail)
                    }
                }
            }
        }, {
            setHandleAliPayInsideProcess(false)
            showRetryView()
            setToastResId(R.string.error_ali_pay_authorization)
        }).addTo(autoDisposable)
    }

    /**
     * Exchanges the auth code for an access token, stores it in UserManager, then claims a card or
     * generates a code depending on isGetCard. A response without the access token key ends the
     * chain silently. Code 53 sets aliPayNotMatchAccount, and 54 sets it too and adds a long
     * toast.
     */
    private fun getAuthToken(authCode: String, isGetCard: Boolean = false) {
        showLoadingView()
        mAliPayInside.getAuthToken(authCode, loginOverTime).subscribe(object : MConsumer<
                    ResponseData<Map<String, String>>>() {
            override fun onSuccess(data: ResponseData<Map<String, String>>) {
                val content = data.content
                "content is null: ${content == null}".logI("TravelQrCodeFragment")
                if (content == null) {
                    setToastResId(R.string.error_ali_pay_authorization)
                } else {
                    content[mAccessToken]?.let {
                        "获取的auth token".logI("TravelQrCodeFragment")
                        UserManager.getInstance().setAliPayAuthToken(it)
                        if (isGetCard) {
                            getCard()
                        } else {
                            generateAliPayInsideQrCode()
                        }
                    }
                }
            }

            override fun onComplete() {
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                "errorCode = $errorCode；errorMsg = $errorMsg".logI("TravelQrCodeFragment")
                showRetryView()
                when (errorCode) {
                    ERROR_TYPE_ACCOUNT_DOES_NOT_MATCH_ALI_PAY -> mPropertyData.aliPayNotMatchAccount.value =
                        true
                    ERROR_TYPE_BIND_ALI_PAY_REPEAT -> {
                        mPropertyData.aliPayNotMatchAccount.value = true
                        toastLongResId.value = R.string.error_bind_again
                    }
                    else -> errorMsg?.let {
                        toastMsg.value = it
                    }
                }
            }
        }, object : ErrorConsumer {
            override fun error(t: Throwable) {
                showRetryView()
                "阿里授权失败".logI("TravelQrCodeFragment")
                setToastResId(R.string.error_ali_pay_authorization)
            }
        })
            .addTo(autoDisposable)
    }

    private var isTimerRunning = false
    /**
     * One-shot timer: after the delay it calls generateQrCode, whose success calls setQrCode,
     * which starts the next timer. This keeps the refresh cycle going. The subscription is kept in
     * mTimeDispose so dispose() can cancel it.
     */
    private fun startTimer2Refresh(time: Long = mRefreshTime) {
        isTimerRunning = true
        mTimeDispose = Observable.just(1).delay(time, TimeUnit.SECONDS)
            .transformThread().subscribe({
                "刷新乘车码----------------------".logI()
                mTimeDispose?.dispose()
                isTimerRunning = false
                generateQrCode()
            }, {
                isTimerRunning = false
            })
    }

    /**
     * Stops the refresh cycle and clears the seed error, so the next resume tries again. Also
     * snapshots the payment method for comparison in onResume and allows screenshots again.
     */
    fun onPause() {
        if (isTimerRunning) {
            dispose()
        }
        isGetSeedError = false
        mDefaultPaymentMethod = UserManager.getInstance().defaultPaymentMethod
        mPropertyData.canScreenShot.value = true
    }

    /**
     * Acts only for "5002": it deletes stored seeds and marks no code as generated, so the next
     * onResume regenerates instead of reusing the old code.
     */
    fun setForceGetQrCode() {
        if (UserManager.getInstance().defaultPaymentMethod == "5002") {
            isQrCodeGenerateSu = false
            qrCodeRepository.deleteAllQrCode()
        }
    }

    /**
     * Does nothing during an Alipay authorization or card flow, and without a card shows the
     * no-payment layout. After a successful code, a changed default method clears the old code
     * before regenerating. Before any success, a recorded seed error stops automatic generation.
     */
    fun onResume() {
        "乘车码:onResume  isHandleAliPayInsideProcess:$isHandleAliPayInsideProcess  isQrCodeGenerateSu:$isQrCodeGenerateSu   isGetSeedError:$isGetSeedError".logI(
            "qrcode"
        )
        if (isHandleAliPayInsideProcess) {
            return
        }
        val hasCard = UserManager.getInstance().hasCard()
        "是否开卡:${hasCard}".logI()
        if (hasCard) {
            if (isQrCodeGenerateSu) {
                val defaultPaymentMethod = UserManager.getInstance().defaultPaymentMethod
                if (mDefaultPaymentMethod != defaultPaymentMethod) {
                    mPropertyData.qrCodeData.value = null
                    mDefaultPaymentMethod = defaultPaymentMethod
                }
                generateQrCode()
            } else {
                if (isGetSeedError) {
                } else {
                    generateQrCode()
                }
            }
        }
        else {
            showNoPaymentMethod()
        }
    }

    /**
     * Opens the WeChat mini program at weChatArrearageAddress, the jumpUrl saved by
     * astrictWeChatCode. A false result from sendReq shows error_wx_exist.
     */
    fun goWXMiniProgram() {
        Observable.create<Boolean> {
            if (!it.isDisposed) {
                val api = WXAPIFactory.createWXAPI(
                    EApplication.getInstance(),
                    "YOUR_WECHAT_APP_ID"
                )
                val req = WXLaunchMiniProgram.Req()
                req.userName = mWeChatMiniProgramId
                req.path = weChatArrearageAddress
                req.miniprogramType = if ("product" == "product") {
                    WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                } else {
                    WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
                }
                val result = api.sendReq(req)
                "微信发起result=$result".logI("goWXMiniProgram")
                it.onNext(result)
                it.onComplete()
            }
        }.transformThread().subscribe {
            if (!it) {
                setToastResId(R.string.error_wx_exist)
            }
        }.addTo(autoDisposable)
    }

    /**
     * Uses btnType 2, the same value as the set-default-pay-method prompt, so the screen handles
     * both with one button action.
     */
    private fun showNoPaymentMethod() {
        showErrorLayout(
            R.string.go_binding,
            R.string.no_default_pay_method,
            R.drawable.svg_iv_open_pay_method,
            2
        )
    }

    /**
     * btnType goes both into the layout data and into showErrorType, so observers of either see
     * which action the button should take.
     */
    private fun showErrorLayout(btnText: Int, msg: Int, imgResId: Int, btnType: Int) {
        mPropertyData.showErrorLayout.value = FourData(btnText, msg, imgResId, btnType)
        "showErrorType1111 = $btnType  isQrCodeGenerateSu = $isQrCodeGenerateSu".logI("TravelQrCodeFragment")
        mPropertyData.showErrorType.value = btnType
    }

    /**
     * The progress dialog is hidden in both onComplete and the error consumer. Only a success
     * response sets canOpenScanRide; a server error just shows its message as a long toast.
     */
    fun checkCanOpenScanRide() {
        if (isNetWorkIsConnected()) {
            setDialogShow(true)
            mQrCodeModel.checkCanOpenScanRide().subscribe(object : MConsumer<ResponseData<String>>() {
                override fun onSuccess(data: ResponseData<String>) {
                    mPropertyData.canOpenScanRide.value = true
                }

                override fun onError(i: Int, s: String?) {
                    s?.let {
                        setToastText(it, Toast.LENGTH_LONG)
                    }
                }

                override fun onComplete() {
                    setDialogShow(false)
                }
            }, object : ErrorConsumer {
                override fun error(t: Throwable) {
                    setDialogShow(false)
                    setToastResId(R.string.error_network)
                }
            })
                .addTo(autoDisposable)
        } else {
            setToastResId(R.string.error_network)
        }
    }

    /**
     * isGettingOffer drops calls while a request is in flight. Only the first offer of page 0 is
     * published, and an empty list changes nothing.
     */
    fun getOffer() {
        if (!isGettingOffer && isNetWorkIsConnected()) {
            isGettingOffer = true
            mOfferModel.getOffer(0).subscribe(object : MConsumer<
                        ResponseData<PageData<Offer>>>() {
                override fun onSuccess(data: ResponseData<PageData<Offer>>) {
                    data.content?.let {
                        it.list?.let { offers ->
                            if (offers.size > 0) {
                                (mPropertyData.showOffer as MutableLiveData<Offer>).value = offers[0]
                            }
                        }
                    }
                }

                override fun onError(i: Int, s: String?) {}

                override fun onComplete() {
                    isGettingOffer = false
                }
            }, object : ErrorConsumer {
                override fun error(t: Throwable) {
                    isGettingOffer = false
                }
            })
                .addTo(autoDisposable)
        }
    }

    /**
     * The mall request body is cached in SpHelper as JSON. Without a cache it is fetched and saved
     * first. Offline with a cache, noMallData becomes 1; elsewhere 0 marks success or a failed
     * sign request and -1 marks missing ride data.
     */
    fun getMallData(lifecycle: Lifecycle) {
        val mallSign = SpHelper.getInstance().getMallSign()
        "getMallData1  mallSign = $mallSign".logI()
        if (mallSign.isNullOrEmpty()) {
            getMallSign(lifecycle)
        } else {
            if (isNetWorkIsConnected()) {
                val requestBody = JsonUtil.getInstance()
                    .gson().fromJson(mallSign, MallRequestBody::class.java)
                "getMallData1  requestBody = $requestBody".logI()
                getMallInformation(requestBody, lifecycle)
            } else {
                mPropertyData.noMallData.value = 1
            }
        }
    }

    /**
     * Sends the user id as userCode in a JSON body. The first callback ignores the no-network
     * case, so nothing is shown then. The response is cached only when the requestBody entry is
     * present.
     */
    private fun getMallSign(lifecycle: Lifecycle) {
        mQrCodeModel.getMallRequestSign({
        }, """{"userCode": "${UserManager.getInstance().userId}"}""", autoDisposable,
            object : MConsumer<ResponseData<Map<String, MallRequestBody>>>() {
                override fun onComplete() {}

                override fun onSuccess(data: ResponseData<Map<String, MallRequestBody>>) {
                    "getMallSign2  data = $data ".logI()
                    val requestBody = data.content!!["requestBody"]
                    val toJson = JsonUtil.getInstance().gson().toJson(requestBody)
                    "getMallSign2  requestBody = $toJson ".logI()
                    if (requestBody != null) SpHelper.getInstance().saveMallSign(toJson)
                    requestBody?.let {
                        getMallInformation(it, lifecycle)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    errorMsg?.let {
                        toastMsg.value = it
                    }
                    errorMsg?.logE("getMallSign")
                    mPropertyData.noMallData.value = 0
                }

            }, object : ErrorConsumer {
                override fun error(t: Throwable) {
                    "getMallSign，${t.message}".logE()
                    mPropertyData.noMallData.value = 0
                }
            })
    }

    private fun getMallInformation(body: MallRequestBody, h1: Lifecycle) {
        try {
            // RideCardManage is tied to the given Lifecycle; a null ride sets noMallData to -1,
            // and the catch handles exceptions thrown while starting the request.
            RideCardManage(h1).getRideData(body) { ride ->
                "getMallInformation = $ride".logI()
                ride?.let {
                    mPropertyData.mallData.value = it
                    mPropertyData.noMallData.value = 0
                } ?: kotlin.run {
                    mPropertyData.noMallData.value = -1
                }
            }
        } catch (e: Exception) {
            mPropertyData.noMallData.value = -1
            "error = ${e.message}".logI("mall_error")
        }
    }

    /**
     * 微信欠费信息
     */
    private fun astrictWeChatCode(defaultPaymentMethod: String = "") {
        // Checks for WeChat arrears before local generation. Server errors, thrown errors and the
        // model's first callback all fall through to generating the code. A successful response
        // passes its code to weChatQrCode and saves jumpUrl for goWXMiniProgram; the content must
        // be non-null.
        mOfferModel.astrictWeChatCode({
            generateWeChatQrCodeOperate(defaultPaymentMethod)
        }, defaultPaymentMethod, object : MWeChatConsumer<ResponseData<Map<String, String>>>() {
            override fun onComplete() {}

            override fun onSuccess(data: ResponseData<Map<String, String>>) {
                "微信欠费查询接口 = $data".logI()
                weChatQrCode(defaultPaymentMethod, data.code)
                data.content!!["jumpUrl"].toString().also { weChatArrearageAddress = it }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                errorMsg?.logE("微信欠费查询")
                weChatQrCode(defaultPaymentMethod)
            }

        }, object : ErrorConsumer {
            override fun error(t: Throwable) {
                "微信欠费查询，${t.message}".logE()
                weChatQrCode(defaultPaymentMethod)
            }
        })
    }

    /**
     * 微信乘车码
     */
    private fun weChatQrCode(defaultPaymentMethod: String, code: Int = 0) {
        "code = $code".logI("微信欠费查询")
        // A non-zero code blocks generation with the btnType 3 payment prompt and discards the
        // seed both in memory and in storage. After that, the next generation has to fetch a fresh
        // seed.
        if (code != 0) {
            isGetSeedError = false
            showErrorLayout(
                R.string.go_pay,
                R.string.go_we_chat_replenishment_notice,
                R.drawable.svg_ic_go_handle,
                3
            )
            mQrCodeSeed = null
            qrCodeRepository.deleteAllQrCode()
        } else {
            generateWeChatQrCodeOperate(defaultPaymentMethod)
        }
    }

    /**
     * 高危面容上送
     */
    fun faceAstrict(){
        // Sends the report and ignores the result on success; on a server error its message is
        // shown as a toast, and thrown errors are dropped.
        mOfferModel.faceAstrict({},object :MConsumer<ResponseData<Any>>(){
            override fun onComplete() {}

            override fun onSuccess(data: ResponseData<Any>) {
                "faceAstrict = $data".logE("MyJourneyViewModel")
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                errorMsg?.let {
                    toastMsg.value = it
                }
                errorMsg?.logE("MyJourneyViewModel")

            }
        },object :ErrorConsumer{
            override fun error(t: Throwable) {

            }
        })
    }
}
