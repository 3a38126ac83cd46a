/*
 * Fetches one page of notices as a stream that the caller subscribes to.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData as p
import io.reactivex.Observable as ab
import org.velsatia.eticket.data.Notice
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData

class NoticeListModel(val loginOverTime: p<Int>) : BaseModel(loginOverTime) {

    /**
     * This uses only transformThread, so the loginOverTime given to BaseModel plays no part in
     * this request.
     */
    fun getNoticeList(
            page: Int,
            size: Int
    ): ab<ResponseData<PageData<Notice>>> =
            HttpRepository.instance.getApiClass().getNoticeList(page, size).transformThread()


}
