/*
 * Fetches the mall user signature for the mall fragment and opens a WeChat mini program.
 * getMallUserSign saves a returned signStr both through SpHelper and into the signStr LiveData,
 * and it ignores every failure callback. goWXMiniProgram builds and sends the launch request
 * inside an Observable run through transformThread. It shows a toast when sendReq reports false.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import org.velsatia.eticket.BuildConfig
import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.LoginModel

class SyxMallFragmentViewModel : BaseViewModel() {

    private val mLoginModel: LoginModel by lazy { LoginModel(loginOverTime) }

    val signStr by lazy { MutableLiveData<String>() }

    fun getMallUserSign() {
        mLoginModel.getMallUserSign()
            .subscribe(object : MConsumer<ResponseData<Map<String, String>>>() {
                override fun onSuccess(data: ResponseData<Map<String, String>>) {
                    // Only the signStr key is read. Missing content or a missing key leaves both
                    // the stored sign and the LiveData unchanged.
                    data.content?.get("signStr")?.let {
                        SpHelper.getInstance().saveMallUserSign(it)
                        signStr.value = it
                    }
                }

                override fun onComplete() {}
                override fun onError(errorCode: Int, errorMsg: String?) {}
            }, object : ErrorConsumer {
                override fun error(t: Throwable) {
                }
            }).addTo(autoDisposable)
    }

    /**
     * 唤醒微信小程序
     * @param weChatPath 小程序的路径
     * @param mWeChatMiniProgramId 小程序的id
     */
    fun goWXMiniProgram(weChatPath: String, mWeChatMiniProgramId: String) {
        Observable.create<Boolean> { emitter ->
            if (!emitter.isDisposed) {
                val wXAPI = WXAPIFactory.createWXAPI(EApplication.instance, "YOUR_WECHAT_APP_ID")
                val req = WXLaunchMiniProgram.Req().apply {
                    userName = mWeChatMiniProgramId // 填小程序原始id
                    path = weChatPath // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    // Only the product flavor opens the release mini program, and every other
                    // flavor opens the preview type.
                    miniprogramType = if (BuildConfig.FLAVOR == "product") {
                        WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                    } else {
                        WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
                    }// 可选打开 开发版，体验版和正式版
                }
                val result = wXAPI.sendReq(req)
                "微信发起result=$result".logI("goWXMiniProgram")
                // The Boolean returned by sendReq is what the subscriber below checks.
                emitter.onNext(result)
                emitter.onComplete()
            }
        }.transformThread()
            .subscribe {
                // A false result shows R.string.error_wx_exist, and a true result needs no action.
                if (!it) {
                    setToastResId(R.string.error_wx_exist)
                }
            }.addTo(autoDisposable)
    }

}
