/*
 * Drives payment-method work: fetching WeChat signing parameters, opening WeChat's contract page,
 * and switching or closing pay accounts and auto-pay options. Most methods return a server stream
 * through transformThreadAndFlatMapLogin with mLoginOverTime. applyForWXPay and
 * queryWXPaymentWithDelay instead build local streams with Observable.create and use
 * transformThread. Streams are returned, not subscribed, so each takes effect only when the caller
 * subscribes.
 */
package org.velsatia.eticket.mvvm.model

import org.velsatia.eticket.BuildConfig
import androidx.lifecycle.MutableLiveData as p
import com.tencent.mm.opensdk.modelbiz.OpenWebview
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable as ab
import io.reactivex.ObservableOnSubscribe as ae
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.data.PayAccount
import org.velsatia.eticket.data.User
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.ResponseData

class PaymentMethodModel(val loginOverTime: p<Int>) : BaseModel(loginOverTime) {

    /**
     * This uses getApiClass() rather than mClass, and the returned map is not parsed here.
     */
    fun getWXPaySignPara(): ab<ResponseData<Map<String, String>>> =
            HttpRepository.instance.getApiClass().getWXPaySignPara().transformThreadAndFlatMapLogin(
                    mLoginOverTime
            )


    // Opens WeChat's contract page with the given parameters; emits whether the request was sent.
    fun applyForWXPay(para: String): ab<Boolean> = ab.create(ae<Boolean> {
        // An empty para never reaches WeChat. false goes to it.onNext instead, the same value a failed
        // sendReq would give.
        if (para.isNotEmpty()) {
            // A new IWXAPI is created on each subscription, using the application instance and a
            // fixed app id.
            val iwxApi: IWXAPI = WXAPIFactory.createWXAPI(
                    EApplication.instance,
                    "YOUR_WECHAT_APP_ID"
            )
            val req = OpenWebview.Req().apply {
                // para is appended after the question mark unchanged, so it must already be a
                // complete, encoded query string. For example, para "a=1&b=2" yields
                // entrustweb?a=1&b=2.
                url = "https://api.mch.weixin.qq.com/papay/entrustweb?$para"
            }
            val result = iwxApi.sendReq(req)
            logI("微信发起result=$result", "PaymentMethodModel")
            it.onNext(result)
        } else {
            it.onNext(false)
        }
        // This runs on both branches, after exactly one it.onNext call.
        it.onComplete()
    }).transformThread()

    /**
     * The pay method id goes into the request path, not a parameter. From here on, calls use
     * mClass rather than HttpRepository.instance.getApiClass().
     */
    fun updateActivePayAccount(payMethodId: Int): ab<ResponseData<Map<String, ArrayList<PayAccount>>>> =
            mClass.updateActivePayAccount(
                    BuildConfig.backendUrl("https://eticket.example/api/v2/user/payaccounts/$payMethodId/active")
            ).transformThreadAndFlatMapLogin(mLoginOverTime)

    /**
     * Takes no arguments, calls mClass.closeAutoPay and emits a response carrying a User.
     */
    fun closeAliAutoPay(): ab<ResponseData<User>> =
            mClass.closeAutoPay().transformThreadAndFlatMapLogin(mLoginOverTime)

    /**
     * Makes no request. The stream emits a single true and completes, and delay holds both by two
     * seconds, so a subscriber at t=0 sees true at about t=2 s.
     */
    fun queryWXPaymentWithDelay(): ab<Boolean> =
            ab.create<Boolean>(ae {
                it.onNext(true)
                it.onComplete()
            }).delay(2, TimeUnit.SECONDS).transformThread()

    fun openCloudPay(authCode: String, contractCode: String) =
            mClass.openCloudPay(authCode, contractCode).transformThreadAndFlatMapLogin(
                    mLoginOverTime
            )

    fun closeCloudPay() =
            mClass.closeCloudPay().transformThreadAndFlatMapLogin(mLoginOverTime)
    /**
     * This takes a pay account id, while cancelPayMethodLocked takes a pay method id for its
     * locked-state call.
     */
    fun closeDragonAndWalletPayMethod(payAccountId: Int) =
            mClass.closeDragonAndWalletPayMethod(payAccountId).transformThreadAndFlatMapLogin(
                    mLoginOverTime
            )

    fun cancelAliPayReleaseCard(payMethod: String) =
            mClass.cancelAliPayReleaseCard(payMethod).transformThreadAndFlatMapLogin(
                    mLoginOverTime
            )

    fun cancelPayMethodLocked(payMethodId: Int) =
            mClass.cancelDragonAndWalletPayMethodLocked(payMethodId).transformThreadAndFlatMapLogin(
                    mLoginOverTime
            )
}
