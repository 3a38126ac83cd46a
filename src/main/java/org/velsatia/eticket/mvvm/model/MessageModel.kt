/*
 * Fetches one page of messages from the HttpRepository client through transformThread. Unlike the
 * other models, it takes no LiveData and extends no base class.
 */
package org.velsatia.eticket.mvvm.model

import io.reactivex.Observable as ab

import org.velsatia.eticket.data.MessageList
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.ResponseData

class MessageModel {

    /**
     * @description 获取消息列表
     */
    fun getMessageList(page: Int): ab<ResponseData<MessageList>> {
        return HttpRepository.instance.getApiClass().messageList(page).transformThread()
    }

}
