/*
 * Submits a feedback form, including a cover value, by passing each field unchanged to the
 * feedback API. The request is returned with thread switching and login-timeout handling applied,
 * and it runs only when subscribed. Upload helpers are inherited from BaseQiNiuModel.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.ResponseData

class FeebBackModel(loginOverTime: MutableLiveData<Int>):BaseQiNiuModel(loginOverTime){
    fun feedBack(
        content: String,
        certName: String,
        mobile: String,
        lineType: Int,
        lineNo: String,
        lineName: String,
        stationNo: String,
        stationName: String,
        stationType: Int,
        cover: String
    ):Observable<ResponseData<Map<String, Map<String, String>>>> {
        // Field order must match the API method's parameters, since every value is passed by
        // position.
        return mClass.feedBack(
            content,
            certName,
            mobile,
            lineType,
            lineNo,
            lineName,
            stationNo,
            stationName,
            stationType,
            cover
        ).transformThreadAndFlatMapLogin(mLoginOverTime)
    }
}
