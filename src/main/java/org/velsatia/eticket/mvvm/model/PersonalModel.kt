/*
 * Sends edited profile fields to the server and subscribes the caller's callbacks itself,
 * inheriting from BaseQiNiuModel.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData as p
import org.velsatia.eticket.data.User
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData

class PersonalModel(loginOverTime: p<Int>) : BaseQiNiuModel(loginOverTime) {

    /**
     * Inside this method p is the field map, shadowing the imported MutableLiveData alias p.
     */
    fun modifyInfo(
            p: Map<String, String>,
            networkErrorHandle: () -> Unit,
            su: MConsumer<ResponseData<Map<String, User>>>,
            error: ErrorConsumer,
            showDialog: () -> Unit
    ) = HttpRepository.instance.getApiClassWithNetwork(
            networkErrorHandle
    ) {
        // showDialog runs inside the block, just before the request is subscribed, so it is not
        // called if getApiClassWithNetwork does not run the block.
        showDialog.invoke()
        it.modifyUserInfo(p).transformThreadAndFlatMapLogin(mLoginOverTime).subscribe(su, error)
    }


}
