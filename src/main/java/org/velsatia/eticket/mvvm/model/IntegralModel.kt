/*
 * Fetches the points list and delivers it through callbacks instead of a returned stream. The
 * request is built only inside the block given to getApiClassWithNetwork with networkErrorHandle,
 * and results go to su or error.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData as p

import org.velsatia.eticket.data.IntegraItem
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData

class IntegralModel(val loginOverTime: p<Int>) : BaseModel(loginOverTime) {

    /**
     * @description 获取积分列表
     */
    fun getIntegralList(
        networkErrorHandle: () -> Unit,
        su: MConsumer<ResponseData<PageData<IntegraItem>>>,
        error: ErrorConsumer,
    ) {
        HttpRepository.instance.getApiClassWithNetwork(networkErrorHandle) {
            it.getMyIntegralList()
                .transformThreadAndFlatMapLogin(mLoginOverTime)
                .subscribe(su, error)
        }
    }

}
