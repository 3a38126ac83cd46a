/*
 * Loads pages of the notification list through MessageModel and publishes each page's rows to
 * messageListData. mCurrentPage tracks the last requested page, so getMoreMessage can ask for the
 * next one. Server errors and thrown failures become toasts and log entries, and both the
 * completion and thrown-error paths clear the dialog and the refresh icon.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.R
import org.velsatia.eticket.data.MessageList
import org.velsatia.eticket.data.MessageListRows
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.MessageModel

class MessageViewModel : BaseViewModel() {

    private val mMessageModel by lazy { MessageModel() }

    val messageListData by lazy { MutableLiveData<ArrayList<MessageListRows>>() }

    /**
     * Holds the last page requested and starts at 1; every getMessageList call sets it, so
     * getMoreMessage continues from the page most recently loaded or reset.
     */
    private var mCurrentPage = 1

    fun getMessageList(page: Int = 1) {
        mCurrentPage = page
        // 获取通知列表
        val disposable = mMessageModel.getMessageList(page)
            .subscribe(object : MConsumer<ResponseData<MessageList>>() {
                override fun onComplete() {
                    setDialogShow(false)
                    showRefreshIcon.setValue(false)
                }

                override fun onSuccess(data: ResponseData<MessageList>) {
                    // Replaces the value with this page's rows instead of appending, so observers
                    // receive one page at a time; a response without content posts null.
                    messageListData.setValue(data.content?.rows)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    toastMsg.setValue(errorMsg)
                    // Rolls the counter back after a later page fails, so the next getMoreMessage
                    // asks for the same page again: a failure on page 3 leaves 2, and the retry
                    // requests 3 again; page 1 is never lowered to 0.
                    if (mCurrentPage != 1) mCurrentPage --
                    logE("获取通知列表失败，$errorMsg", "MessageViewModel")
                }
            }, object : ErrorConsumer {
                override fun error(t : Throwable) {
                    setDialogShow(false)
                    showRefreshIcon.setValue(false)
                    toastResId.setValue(R.string.error_server)
                    logE("获取通知列表失败，${t.message}", "MessageViewModel")
                }
            })
        disposable addTo autoDisposable
    }

    /**
     * Advances the counter before the request is sent, so it already holds the new page while the
     * call is in flight.
     */
    fun getMoreMessage() {
        mCurrentPage ++
        getMessageList(mCurrentPage)
    }

}
