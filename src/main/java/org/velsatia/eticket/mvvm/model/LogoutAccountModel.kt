/*
 * Wraps the account-cancellation endpoints of the inherited mClass. One asks whether the account
 * may be cancelled, and the other submits the request with identity details and a reason. Both
 * return Observables passed through transformThreadAndFlatMapLogin with mLoginOverTime, for the
 * caller to subscribe.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData as p

import io.reactivex.Observable as ab

import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.ResponseData

/**
 * @description 注销账户 model
 */
class LogoutAccountModel(loginOverTime: p<Int>) : BaseModel(loginOverTime) {

    /**
     * @description 检查当前账户是否可以被注销
     */
    fun checkCanLogout(): ab<ResponseData<Map<String, Boolean>>> {
        return mClass.checkCanLogoutAccount().transformThreadAndFlatMapLogin(mLoginOverTime)
    }

    /**
     * @description 提交账户注销申请
     */
    fun submitLogoutAccount(
        certName: String,
        certNo: Int,
        reasonDetail: String,
        cardType: Int,
        cover: String,
    ): ab<ResponseData<Map<String, String>>> {
        return mClass.submitLogoutAccount(certName, certNo, reasonDetail, cardType, cover)
            .transformThreadAndFlatMapLogin(mLoginOverTime)
    }

}
