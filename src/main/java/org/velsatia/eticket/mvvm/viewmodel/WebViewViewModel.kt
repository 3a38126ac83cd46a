/*
 * Launches a WeChat mini program from the web view and fetches the mall user sign. goWXMiniProgram
 * builds the launch request inside an Observable and shows a toast when the SDK reports the
 * request was not sent. getMallUserSign stores a received signStr in SpHelper and publishes it
 * through the signStr LiveData. Both subscriptions are registered with autoDisposable.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable as ab
import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.LoginModel
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WebViewViewModel : BaseViewModel() {
    private val mLoginModel by lazy {
        LoginModel(loginOverTime)
    }

    /**
     * Created on first access, so observers and setValue share the same instance.
     */
    val signStr by lazy {
        MutableLiveData<String>()
    }


    /**
     * 跳转微信小程序
     */
    fun goWXMiniProgram(weChatPath: String,mWeChatMiniProgramId: String) {
        // Emits the boolean result of sendReq and then completes. Nothing is emitted if the
        // emitter is already disposed.
        val observable: ab<Boolean> = ab.create {
            if (!it.isDisposed) {
                val api: IWXAPI = WXAPIFactory.createWXAPI(EApplication.instance, "YOUR_WECHAT_APP_ID")
                val req = WXLaunchMiniProgram.Req()
                req.path = weChatPath//小程序的路径
                req.userName = mWeChatMiniProgramId//小程序的id
                req.miniprogramType = ("product" == "product").thenWithReturn { 0 }.elseWithReturn {
                    WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
                } as Int
                val result = api.sendReq(req)
                logI("微信发起result=$result", "goWXMiniProgram")
                it.onNext(result)
                it.onComplete()

            }
        }
        val disposable = observable.transformThread().subscribe {
            if(!it){
                // A false result from sendReq shows error_wx_exist. A true result shows nothing.
                setToastResId(R.string.error_wx_exist)
            }
        }

        addTo(disposable, autoDisposable)
    }


    /**
     * 获取小程序沟通唯一标识
     */
    fun getMallUserSign() {

        val disposable = mLoginModel.getMallUserSign()
                .subscribe(object : MConsumer<ResponseData<Map<String, String>>>(){
                    // Server errors, completion and throwables are all ignored, so a failed
                    // request leaves both signStr and the saved value untouched.
                    override fun onError(errorCode: Int, errorMsg: String?) {

                    }

                    override fun onComplete() {

                    }

                    override fun onSuccess(data: ResponseData<Map<String, String>>) {
                        data.content?.also {
                            // Saved before posting, so observers see a value that is already
                            // persisted. A response without signStr changes nothing.
                            it["signStr"]?.also {signStr->
                                SpHelper.instance.saveMallUserSign(signStr)
                                this@WebViewViewModel.signStr.setValue(signStr)
                            }
                        }
                    }
                }, object : ErrorConsumer {
                    override fun error(t: Throwable) {
                    }
                })

        addTo(disposable, autoDisposable)
    }
}
