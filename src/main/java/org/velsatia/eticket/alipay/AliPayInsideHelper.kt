/*
 * Wraps the Alipay inside SDK's bus-code operations (logout, authorization, card receipt, code
 * generation) and the parsing of their results in RxJava Observables. Each SDK call builds a
 * model, fills the shared login fields through setBaseModel and runs it with
 * InsideOperationService.startAction against the application instance. It then emits the
 * OperationResult, or an error with a Chinese message. Result strings go to the parsing helpers
 * dealAuthorizationResult, getError8000Result, get8002Url and getQrCode, the last of which decodes
 * the hex cardCode. Auth data and tokens come from HttpRepository, with loginOverTime passed to
 * transformThreadAndFlatMapLogin.
 */
package org.velsatia.eticket.alipay

import android.content.IntentFilter
import androidx.lifecycle.MutableLiveData as p
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel
import com.alipay.android.phone.inside.api.model.account.AccountLogoutModel
import com.alipay.android.phone.inside.api.model.buscode.BusAuthModel
import com.alipay.android.phone.inside.api.model.buscode.BusGenModel
import com.alipay.android.phone.inside.api.model.buscode.BusReceiveCardModel
import com.alipay.android.phone.inside.api.result.OperationResult
import com.alipay.android.phone.inside.api.result.ResultCode
import com.alipay.android.phone.inside.api.result.account.AccountLogoutCode
import com.alipay.android.phone.inside.api.result.buscode.BusAuthCode
import com.alipay.android.phone.inside.api.result.buscode.BusGenCode
import com.alipay.android.phone.inside.api.result.buscode.BusReceiveCardCode
import com.alipay.android.phone.inside.service.InsideOperationService
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.io.UnsupportedEncodingException
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.data.AliPayInsideData
import org.velsatia.eticket.data.AliPayInsideError8000
import org.velsatia.eticket.data.AliPayInsideQrCode
import org.velsatia.eticket.data.AliPayInsideQrCode8002
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.receiver.AliPayAuthTokenReceiver
import org.velsatia.eticket.utilities.JsonUtil

/**
 * The class holds no fields. Each instance method builds its own Observable (passed through
 * transformThread) or HTTP call, except getAuthCode, which parses synchronously.
 */
class AliPayInsideHelper {

    companion object {
        const val ALI_PAY_GENERATE_SU = "9000"
        const val ALI_PAY_CANCEL_AUTHORIZATION = "6001"

        /**
         * Set as cardType on both the card-receipt model in grantAliPayCard and the generation
         * model in generateQrCode, so both calls name the same card type.
         */
        const val CARD_TYPE = "S0410100"

        /**
         * The only action added to the IntentFilter in registerAliPayAuthTokenInvalid, so the
         * receiver gets local broadcasts carrying exactly this action.
         */
        const val ALI_PAY_AUTH_TOKE_INVALID = "com.alipay.android.phone.inside.LOGIN_TOKEN_INVALID"

        //注册支付宝authToken失效广播
        fun registerAliPayAuthTokenInvalid(receiver: AliPayAuthTokenReceiver) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(ALI_PAY_AUTH_TOKE_INVALID)
            // Registration goes through LocalBroadcastManager for the application instance and
            // lasts until unRegisterReceiver is called with the same receiver object.
            LocalBroadcastManager.getInstance(EApplication.getInstance())
                    .registerReceiver(receiver, intentFilter)
        }

        fun unRegisterReceiver(receiver: AliPayAuthTokenReceiver) {
            // Needs the same receiver instance that was registered, because LocalBroadcastManager
            // looks up registrations by receiver.
            LocalBroadcastManager.getInstance(EApplication.getInstance()).unregisterReceiver(receiver)
        }

        //登出 退出登录 需要aliPayUserId 和 authToken
        fun logOut(aliPayUserId: String, authToken: String): Observable<String?> {
            // The SDK call runs inside the subscribe block, so nothing is sent until the returned
            // Observable is subscribed.
            return Observable.create(ObservableOnSubscribe<String> { emitter ->
                if (!emitter.isDisposed) {
                    val accountLogoutModel = AccountLogoutModel()
                    setBaseModel(accountLogoutModel, aliPayUserId, authToken)
                    try {
                        val result = InsideOperationService.getInstance()
                                .startAction(EApplication.getInstance(), accountLogoutModel)
                        // The code is cast to AccountLogoutCode. SUCCESS emits "su", every other
                        // code emits "fail", and both are followed by onComplete.
                        val resultCode = result.code as AccountLogoutCode
                        emitter.onNext(if (resultCode == AccountLogoutCode.SUCCESS) "su" else "fail")
                        emitter.onComplete()
                    } catch (e: InsideOperationService.RunInMainThreadException) {
                        e.printStackTrace()
                        emitter.onError(Throwable(e.message))
                    }
                }
            }).transformThread()
        }

        //设置授权或者其他操作的公共参数
        fun <T : ResultCode> setBaseModel(model: BaseOpenAuthModel<T>, aliPayUserId: String, authToken: String) {
            // The fixed flags are set on every model. Open-auth login is turned on, and the ids
            // are copied in, only when both strings are non-empty. With userId "u1" and token "",
            // isOpenAuthLogin is false and alipayUserId and authToken are not assigned.
            model.apply {
                appKey = ""
                isTrojan = false
                isPrisonBreak = false
                isThirdPartyApp = true
                if (aliPayUserId.isNotEmpty() && authToken.isNotEmpty()) {
                    isOpenAuthLogin = true
                    this.alipayUserId = aliPayUserId
                    this.authToken = authToken
                } else {
                    isOpenAuthLogin = false
                }
            }
        }
    }


    /**
     * 解析二维码结果，并把其中的cardCode由十六进制解码
     * @param result 获取二维码接口返回结果
     * */
    fun getQrCode(result: String): Observable<Pair<AliPayInsideQrCode, String>> {
        return Observable.create(ObservableOnSubscribe<Pair<AliPayInsideQrCode, String>> { emitter ->
            if (!emitter.isDisposed) {
                try {
                    val responseData = JsonUtil.getInstance().gson().fromJson(result, AliPayInsideQrCode::class.java)
                    // A null or empty cardCode makes hexStringToBytes return null, so the !! in
                    // encodeBusCodeHexString throws. The catch below turns that, like malformed
                    // JSON, into the "生码失败" error.
                    val outHex16 = encodeBusCodeHexString(responseData.cardCode)
                    if (responseData != null && !outHex16.isNullOrEmpty()) {
                        emitter.onNext(Pair(responseData, outHex16))
                    } else {
                        emitter.onError(Throwable("生码失败"))
                    }
                    emitter.onComplete()
                } catch (e: Exception) {
                    emitter.onError(Throwable("生码失败"))
                }
            }
        }).transformThread()
    }

    /**
     * 把十六进制字节串编码成字符串
     * */
    private fun encodeBusCodeHexString(outHex16: String?): String? {
        try {
            // The String constructor decodes the bytes with the platform default charset. Only
            // UnsupportedEncodingException is caught here, so any other exception reaches the
            // caller.
            return String(hexStringToBytes(outHex16)!!)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 将16进制的字符串转换为字节数组
     *
     * @param hexString 16进制的字符串
     * @return byte[]
     */
    private fun hexStringToBytes(hexString: String?): ByteArray? {
        var hexString = hexString
        if (hexString == null || hexString == "")
            return null
        // Upper-casing lets lowercase input such as "4a" match, because charToByte's lookup string
        // holds only uppercase letters.
        hexString = hexString.toUpperCase()
        // Two characters make one byte, and an odd trailing character is dropped: "414" gives
        // length 1, and the last "4" is ignored.
        val length = hexString.length / 2
        val hexChars = hexString.toCharArray()
        val d = ByteArray(length)
        for (i in 0 until length) {
            val pos = i * 2
            // The first character gives the high nibble, shifted left four bits, and the second is
            // OR'd in as the low one: "4A" gives (4 shl 4) or 10 = 74.
            d[i] = (charToByte(hexChars[pos]) shl 4 or charToByte(hexChars[pos + 1])).toByte()
        }
        return d
    }

    private fun charToByte(c: Char): Int {
        // Returns the character's index in the lookup string, 0 to 15, or -1 for any other
        // character.
        return "0123456789ABCDEF".indexOf(c)
    }

    /**
     * 调用buscode的认证功能，进行认证
     *
     * @param aliPayUserId 支付宝uid
     * @param authToken    token
     * @param bizAuthData  认证数据
     * */
    fun grantAliPayAuthorization(aliPayUserId: String, authToken: String, bizAuthData: String): Observable<OperationResult<BusAuthCode>> {
        return Observable.create(ObservableOnSubscribe<OperationResult<BusAuthCode>> { emitter ->
            if (!emitter.isDisposed) {
                try {
                    //调用认证的接口
                    val busAuthModel = BusAuthModel()
                    busAuthModel.authBizData = bizAuthData
                    // The current user's mobile is sent as pushDeviceId. It is null when
                    // UserManager has no user.
                    busAuthModel.pushDeviceId = UserManager.getInstance().user?.mobile
                    setBaseModel(busAuthModel, aliPayUserId, authToken)
                    val result = InsideOperationService.getInstance()
                            .startAction(EApplication.getInstance(), busAuthModel)
                    // A null result becomes "授权失败". Any exception while building or running the
                    // model is reported with its message appended.
                    if (result != null) {
                        emitter.onNext(result)
                        emitter.onComplete()
                    } else {
                        emitter.onError(Throwable("授权失败"))
                    }
                } catch (e: Exception) {
                    emitter.onError(Throwable("授权失败" + e.message))
                }

            }
        }).transformThread()
    }

    /**
     * 领卡
     *
     * @param aliPayUserId 支付宝uid
     * @param authToken    token
     * */
    fun grantAliPayCard(aliPayUserId: String, authToken: String): Observable<OperationResult<BusReceiveCardCode>> {
        return Observable.create(ObservableOnSubscribe<OperationResult<BusReceiveCardCode>> { emitter ->
            if (!emitter.isDisposed) {
                try {
                    val busReceiveCardModel = BusReceiveCardModel()
                    setBaseModel(busReceiveCardModel, aliPayUserId, authToken)
                    busReceiveCardModel.cardType = CARD_TYPE
                    busReceiveCardModel.minVersionCode = 131
                    val result = InsideOperationService.getInstance()
                            .startAction(EApplication.getInstance(), busReceiveCardModel)
                    // Same handling as the authorization call: a null result or an exception ends
                    // in "领卡失败", with the exception message appended when there is one.
                    if (result != null) {
                        emitter.onNext(result)
                        emitter.onComplete()
                    } else {
                        emitter.onError(Throwable("领卡失败"))
                    }
                } catch (e: Exception) {
                    emitter.onError(Throwable("领卡失败" + e.message))
                }

            }
        }).transformThread()
    }

    /**
     * 获取二维码
     *
     * @param aliPayUserId 支付宝uid
     * @param authToken    token
     * */
    fun generateQrCode(aliPayUserId: String, authToken: String): Observable<OperationResult<BusGenCode>> {
        return Observable.create(ObservableOnSubscribe<OperationResult<BusGenCode>> { emitter ->
            if (!emitter.isDisposed) {
                try {
                    val busGenModel = BusGenModel()
                    setBaseModel(busGenModel, aliPayUserId, authToken)
                    busGenModel.cardType = CARD_TYPE
                    val result = InsideOperationService.getInstance()
                            .startAction(EApplication.getInstance(), busGenModel)
                    // A non-null result is logged as JSON before it is emitted. A null result goes
                    // straight to the "生码失败" error without logging.
                    if (result != null) {
                        "支付宝开始生码结果:${result.toJsonString()}".logI()
                        emitter.onNext(result)
                        emitter.onComplete()
                    } else {
                        emitter.onError(Throwable("生码失败"))
                    }
                } catch (e: Exception) {
                    emitter.onError(Throwable("生码失败" + e.message))
                }

            }
        }).transformThread()
    }

    /**
     * 把认证返回结果解析为AliPayInsideData
     * */
    fun <T : ResultCode> dealAuthorizationResult(result: OperationResult<T>): Observable<AliPayInsideData> {
        return Observable.create(ObservableOnSubscribe<AliPayInsideData> { emitter ->
            if (!emitter.isDisposed) {
                try {
                    // Parses the inner result string of the OperationResult with a new Gson
                    // instance, not JsonUtil's shared one.
                    val data: AliPayInsideData = Gson().fromJson(result.result, AliPayInsideData::class.java)
                    emitter.onNext(data)
                    emitter.onComplete()
                } catch (ex: JsonSyntaxException) {
                    emitter.onError(Throwable("alipay inside 返回结果格式化失败" + ex.message))
                }
            } else {
                emitter.onError(Throwable("alipay inside 返回结果格式化失败"))
            }
        }).transformThread()
    }

    /**
     * 获取授权码auth_code和user_id
     *
     * @param result 以&分隔、含auth_code和user_id的结果串
     * */
    fun getAuthCode(result: String): Pair<String, String> {
        // Splits on "&" and, for the first part starting with each key, takes the text between the
        // first and second "=". For example, "auth_code=ab&user_id=9" gives Pair("ab", "9"). A
        // missing key makes first throw NoSuchElementException, which reaches the caller directly
        // because this method does not use an Observable.
        val resultList: List<String> = result.split("&")
        val authCode = resultList.first { it.startsWith("auth_code") }.split("=")[1]
        val userId = resultList.first { it.startsWith("user_id") }.split("=")[1]
        return Pair(authCode, userId)
    }

    /**
     * 解析走8000时返回的结果
     *
     * @param result 走8000时返回的result中的result
     * */
    fun getError8000Result(result: String): Observable<AliPayInsideError8000> {
        return Observable.create(ObservableOnSubscribe<AliPayInsideError8000> { emitter ->
            if (!emitter.isDisposed) {
                try {
                    // Any exception during parsing becomes the fixed "8000 error" message, and the
                    // original exception is dropped.
                    val data: AliPayInsideError8000 = JsonUtil.getInstance().gson().fromJson(result, AliPayInsideError8000::class.java)
                    emitter.onNext(data)
                    emitter.onComplete()
                } catch (ex: Exception) {
                    emitter.onError(Throwable("8000 error"))
                }
            }
        }).transformThread()
    }

    /**
     * 获取authBizData
     * */
    fun getAuthBizData(loginOverTime: p<Int>, su: MConsumer<ResponseData<Map<String, String>>>, error: ErrorConsumer) {
        // The request is subscribed inside the second lambda given to getApiClassWithNetwork, with
        // results going to su and failures to error. The method returns nothing, so callers see
        // the outcome only through those consumers.
        HttpRepository.getInstance().getApiClassWithNetwork({}, {
            it.getAuthBizData().transformThreadAndFlatMapLogin(loginOverTime).subscribe(su, error)
        })
    }

    /**
     * 通过auth_code调用业务HTTP接口获取authToken
     * */
    fun getAuthToken(auth_code: String, loginOverTime: p<Int>): Observable<ResponseData<Map<String, String>>> {
        // Returns the Observable without subscribing, so the request's result reaches a caller
        // only once that caller subscribes.
        return HttpRepository.getInstance().getApiClass().getAuthToken(auth_code).transformThreadAndFlatMapLogin(loginOverTime)
    }

    /**
     * 发生8002时，从返回json的result中取出jumpWalletUrl
     * */
    fun get8002Url(result: String): Observable<String> {
        return Observable.create(ObservableOnSubscribe<String> { emitter ->
            if (!emitter.isDisposed) {
                try {
                    // Reads jumpWalletUrl from the nested result object. Any failure, including
                    // malformed JSON, becomes the fixed "参数解析错误" error.
                    val data = JsonUtil.getInstance().gson().fromJson(result, AliPayInsideQrCode8002::class.java)
                    emitter.onNext(data.result.jumpWalletUrl)
                    emitter.onComplete()
                } catch (ex: Exception) {
                    emitter.onError(Throwable("alipay inside 8002 参数解析错误"))
                }
            }
        }).transformThread()
    }


}
