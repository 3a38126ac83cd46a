/*
 * Loads the signed-in user's profile, scores, pay accounts and mall free-travel days for view
 * models that extend this class, and publishes each result through LiveData fields. Network calls
 * are chained through transformThreadAndFlatMapLogin(loginOverTime), and their callbacks write the
 * LiveData and refresh UserManager. A successful getScores, or one that fails with error code 99,
 * reloads the profile through getUserInfo. getTotalScoreDay uses the mall signature cached in
 * SpHelper, or fetches and caches one first, before it requests the days. The isLoading and
 * isChecking flags make getUserInfo and getScores skip a call while their previous request is
 * still marked as running.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.data.MallRequestBody
import org.velsatia.eticket.data.PayAccount
import org.velsatia.eticket.data.ScoreWrap
import org.velsatia.eticket.data.UserInfo
import org.velsatia.eticket.db.AppDatabase
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.getString
import org.velsatia.eticket.extentions.isNetWorkIsConnected
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.request
import org.velsatia.eticket.extentions.toastShort
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mall.RideCardManage
import org.velsatia.eticket.mvvm.model.QrCodeModel
import org.velsatia.eticket.utilities.JsonUtil

open class BaseUserInfoViewModel : BaseViewModel() {

    /**
     * Set to true when a profile with content arrives. Set to false on the failure lambda or a
     * thrown error. A server error code leaves it unchanged.
     */
    val updateInfo: MutableLiveData<Boolean> = MutableLiveData()

    val userInfo: MutableLiveData<UserInfo> by lazy { MutableLiveData<UserInfo>() }
    /**
     * Holds the last fetched profile, and is reset to null on every failure path of getUserInfo.
     */
    val updateUserInfo: MutableLiveData<UserInfo?> by lazy { MutableLiveData<UserInfo?>() }
    val payAccounts: MutableLiveData<ArrayList<PayAccount>> by lazy { MutableLiveData<ArrayList<PayAccount>>() }
    /**
     * Set to true when the pay-account response has no content, when the server returns an error
     * code, or when the request throws.
     */
    val loadPayAccountsError: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val mallFreeTravelDays: MutableLiveData<Float> by lazy { MutableLiveData<Float>() }
    /**
     * Set to true once a mall-day request has been sent, not when its result arrives. Set to false
     * when there is no network.
     */
    val mRefreshStatus: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    /**
     * isLoading guards getUserInfo and isChecking guards getScores. Each is cleared in onComplete,
     * in the thrown-error handler, or in the failure lambda.
     */
    private var isLoading = false
    private var isChecking = false
    /**
     * Built on first use by getMallSign, and shares loginOverTime with the other requests.
     */
    private val mQrCodeModel: QrCodeModel by lazy { QrCodeModel(loginOverTime) }

    /**
     * The first lambda is the failure path: it clears the loading flag and publishes false and
     * null. The second lambda receives the API object and starts the request.
     */
    fun getUserInfo(isShowDialog: Boolean = false) {
        if (!isLoading) {
            HttpRepository.getInstance().getApiClassWithNetwork({
                logI("获取用户信息:BaseUserInfoViewModel 失败", "ccb")
                isLoading = false
                updateInfo.value = false
                updateUserInfo.value = null
            }, {
                // Set only after the API object is handed over, so the failure lambda never leaves
                // the flag stuck at true.
                isLoading = true
                if (isShowDialog) {
                    this@BaseUserInfoViewModel.setDialogShow(true)
                }
                it.getUserInfo().transformThreadAndFlatMapLogin(loginOverTime)
                    .subscribe(object : MConsumer<ResponseData<UserInfo>>() {
                        override fun onSuccess(data: ResponseData<UserInfo>) {
                            // A success with null content leaves every LiveData untouched.
                            data.content?.let {
                                // When the response has no app_token, the token already held by
                                // UserManager is copied in, so the stored profile keeps its token.
                                if (it.app_token.isNullOrEmpty()) it.app_token =
                                    UserManager.getInstance().appToken
                                UserManager.getInstance().updateUserInfo(it)
                                updateUserInfo.value = it
                                updateInfo.value = true
                            }
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            updateUserInfo.value = null
                        }

                        override fun onComplete() {
                            isLoading = false
                            if (isShowDialog) {
                                setDialogShow(false)
                            }
                        }
                    }, object : ErrorConsumer {
                        override fun error(t: Throwable) {
                            updateUserInfo.value = null
                            isLoading = false
                            updateInfo.value = false
                            if (isShowDialog) {
                                setDialogShow(false)
                            }
                        }
                    })
            })
        }
    }

    /**
     * Reloads the profile with the dialog shown, so a score change becomes visible.
     */
    private fun modifyCheckState() {
        getUserInfo(true)
    }

    /**
     * isCheck only changes which toast texts are used. type and stationNo are passed straight to
     * the scores endpoint.
     */
    fun getScores(type: String, stationNo: String = "", isCheck: Boolean = false) {
        if (!isChecking) {
            HttpRepository.getInstance().getApiClassWithNetwork({
                isChecking = false
                if (isCheck) toastShort(R.string.check_failed)
            }, {
                isChecking = true
                it.getScores(type, stationNo).transformThreadAndFlatMapLogin(loginOverTime)
                    .subscribe(object : MConsumer<ResponseData<ScoreWrap>>() {
                        override fun onSuccess(data: ResponseData<ScoreWrap>) {
                            // The score value is formatted into the chosen string. If content or
                            // score is missing, null is passed as the argument.
                            val txt = if (isCheck) R.string.check_suc else R.string.get_score_suc
                            toastShort(
                                getString(
                                    txt,
                                    data.content?.score?.value
                                )
                            )
                            modifyCheckState()
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            // Only error code 99 reloads the profile. Other error codes are
                            // ignored without a message.
                            if (errorCode == 99) {
                                modifyCheckState()
                            }
                        }

                        override fun onComplete() {
                            isChecking = false
                        }
                    }, object : ErrorConsumer {
                        override fun error(t: Throwable) {
                            if (isCheck) toastShort(R.string.check_failed)
                            isChecking = false
                        }
                    })
            })
        }
    }

    /**
     * Has no running-flag guard, so repeated calls send parallel requests. The subscription is
     * added to autoDisposable.
     */
    fun getPayAccounts(showDialog: Boolean = false) {
        if (showDialog) {
            setDialogShow(true)
        }

        addTo(
            HttpRepository.getInstance().getApiClass().getPayAccounts().transformThreadAndFlatMapLogin(loginOverTime)
                .request({
                    if (showDialog) {
                        setDialogShow(false)
                    }
                }, { res ->
                    res?.content?.let {
                        // If content is null, the run branch below reports the load as failed.
                        it.payAccount.let { pays ->
                            UserManager.getInstance().updatePayAccountsAsync(pays)
                            payAccounts.value = pays
                        }
                    }?:run {
                        loadPayAccountsError.value = true
                    }
                }, { errorCode, errorMsg ->
                    logI("BaseUserInfoViewModel getPayAccounts errorCode:$errorCode   errorMsg:$errorMsg")
                    // A server message, when present, is shown through setToastText before the
                    // error flag is set.
                    errorMsg?.run {
                        setToastText(this)
                    }
                    loadPayAccountsError.value = true
                }, {
                    // The thrown-error path hides the dialog and flags the failure, just like the
                    // server-error path.
                    if (showDialog) {
                        setDialogShow(false)
                    }
                    loadPayAccountsError.value = true
                }), autoDisposable
        )
    }

    /**
     * Reads the users table and publishes only the first row. An empty result, a null result or a
     * database error publishes null.
     */
    fun getUserInfoFromDb() {
        addTo(
            AppDatabase.getInstance(EApplication.getInstance()).userDao().getUser()
                .transformThread().subscribe({ res ->
                    if (res.isNullOrEmpty()) {
                        userInfo.value = null
                    } else {
                        userInfo.value = res[0]
                    }
                }, {
                    userInfo.value = null
                }), autoDisposable
        )
    }

    /**
     * When a signature is cached, it is parsed back into MallRequestBody and reused without asking
     * the server for a new one.
     */
    fun getTotalScoreDay(lifecycle: Lifecycle) {
        val json = SpHelper.getInstance().getMallSign()
        if (json.isNullOrEmpty()) {
            getMallSign(lifecycle)
        } else {
            val request =
                JsonUtil.getInstance().gson().fromJson(json, MallRequestBody::class.java)
            getMallDay(lifecycle, request)
        }
    }

    /**
     * Without a network connection, no request is made and only mRefreshStatus changes. The days
     * arrive later through the RideCardManage callback and are skipped if its result is null.
     */
    fun getMallDay(lifecycle: Lifecycle, requestBody: MallRequestBody) {
        val isNetWorkIsConnected = isNetWorkIsConnected()
        if (isNetWorkIsConnected) {
            val mManager = RideCardManage(lifecycle)
            mManager.getTotalScoreDay(requestBody){
                it?.run {
                    mallFreeTravelDays.value = score
                }
            }
            mRefreshStatus.value = true
        }
        if (!isNetWorkIsConnected) {
            mRefreshStatus.value = false
        }
    }


    /**
     * Sends a JSON body holding the current user id. The empty first lambda means that case does
     * nothing here.
     */
    private fun getMallSign(lifecycle: Lifecycle) {
        mQrCodeModel.getMallRequestSign({
        }, """{"userCode": "${UserManager.getInstance().userId}"}""",
            autoDisposable, object : MConsumer<ResponseData<Map<String, MallRequestBody>>>() {
                override fun onSuccess(data: ResponseData<Map<String, MallRequestBody>>) {
                    val map = data.content
                    // The !! throws if the response content is null. A missing requestBody key
                    // yields a null body instead.
                    val body = map!!["requestBody"]
                    val json = JsonUtil.getInstance().gson().toJson(body)
                    // Only a non-null body is cached and then used to fetch the days, so
                    // getTotalScoreDay skips this request next time.
                    if (body != null) SpHelper.getInstance().saveMallSign(json)
                    body?.run {
                        getMallDay(lifecycle, this)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    errorMsg?.run {
                        // The error message is shown through toastMsg and also logged under the
                        // getMallSign tag.
                        toastMsg.value = this
                    }
                    errorMsg?.run {
                        logE(this, "getMallSign")
                    }
                }

                override fun onComplete() {
                }
            }, object : ErrorConsumer {
                // A thrown error is only logged. No LiveData changes, so observers get no failure
                // signal.
                override fun error(t: Throwable) {
                    logE("getMallSign，${t.message}")
                }
            })

    }
}
