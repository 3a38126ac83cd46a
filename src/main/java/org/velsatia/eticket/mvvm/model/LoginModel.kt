/*
 * Provides the sign-in and registration requests. Some methods take the client from
 * HttpRepository.instance.getApiClass() and apply only transformThread. Others use the inherited
 * mClass, or pass mLoginOverTime to transformThreadAndFlatMapLogin. The network-checking variants
 * build their request only inside getApiClassWithNetwork, which is given networkErrorHandle. They
 * then either pass the prepared Observable to handle or subscribe it to su and onError themselves.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData as p

import io.reactivex.Observable as ab

import org.velsatia.eticket.data.UserInfo
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData

class LoginModel(val loginOverTime: p<Int>) : BaseModel(loginOverTime) {

    fun getMallUserSign(): ab<ResponseData<Map<String, String>>> {
        return HttpRepository.instance.getApiClass().mallUserSign().transformThread()
    }

    fun getCode(mobile: String,token: String,sig: String,sessionId: String): ab<ResponseData<Map<String, String>>> {
        return HttpRepository.instance.getApiClass().getCode(mobile,token,sig,sessionId).transformThread()
    }

    fun login(phone: String, code: String): ab<ResponseData<UserInfo>> {
        return HttpRepository.instance.getApiClass().login(phone, code).transformThread()
    }

    /**
     * Returns nothing. The caller gets the login stream only through handle, and only if
     * getApiClassWithNetwork runs the block.
     */
    fun loginWithNetworkChecking(
        networkErrorHandle: () -> Unit,
        handle: (ab<ResponseData<UserInfo>>) -> Unit,
        phone: String,
        code: String,
    ) {
        HttpRepository.instance.getApiClassWithNetwork(networkErrorHandle) {
            handle(it.login(phone, code).transformThread())
        }
    }

    /**
     * @description 使用密码登录
     */
    fun loginWithPwd(
        phone: String,
        pwd: String,
        networkErrorHandle: () -> Unit,
        su: MConsumer<ResponseData<UserInfo>>,
        onError: ErrorConsumer,
    ) {
        HttpRepository.instance.getApiClassWithNetwork(networkErrorHandle) {
            // Password login uses the login-aware transform with mLoginOverTime, unlike the
            // code-based login methods above, which use plain transformThread.
            it.loginWithPwd(phone, pwd)
                .transformThreadAndFlatMapLogin(mLoginOverTime)
                .subscribe(su, onError)
        }
    }

    fun verifyCode(
        phoneNum: String,
        code: String,
        type: Int,
    ): ab<ResponseData<Map<String, String>>> {
        return mClass.verifyCode(phoneNum, code, type).transformThreadAndFlatMapLogin(mLoginOverTime)
    }

    fun register(phoneNum: String, smsCode: String): ab<ResponseData<Map<String, String>>> {
        return mClass.register(phoneNum, smsCode).transformThreadAndFlatMapLogin(mLoginOverTime)
    }

}
