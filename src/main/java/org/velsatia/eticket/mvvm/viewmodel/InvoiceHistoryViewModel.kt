/*
 * Pages through the invoice history, keeping the page number between calls. getInvoiceHistoryFirst
 * resets it to 1 and getInvoiceHistoryMore advances it, then each calls the shared private loader,
 * which shows the dialog only for first-page loads. Each page's list replaces invoiceHistory
 * rather than being appended to it.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.data.InvoiceHistory
import org.velsatia.eticket.extentions.request
import org.velsatia.eticket.mvvm.model.InvoiceModel

class InvoiceHistoryViewModel : BaseViewModel() {

    private val mModel: InvoiceModel by lazy {
        InvoiceModel(loginOverTime)
    }
    val invoiceHistory = MutableLiveData<ArrayList<InvoiceHistory>>()

    /**
     * Page index starting at 1. A failed load-more rolls it back: from page 2, a failed request
     * for page 3 leaves it at 2, so the next call asks for page 3 again.
     */
    private var pageNum: Int = 1

    private var pageSize: Int = 10


    /**
     * 获取发票记录
     */
    private fun getInvoiceHistory(loadMore: Boolean = false) {
        if (!loadMore) {
            setDialogShow(true)
        }
        // pageSize is passed first and pageNum second.
        mModel.listHistory(pageSize, pageNum).request({
            if (!loadMore) {
                setDialogShow(false)
            }
        }, {
            invoiceHistory.value = it.content?.list
        }, { _, message ->
            if (loadMore) {
                pageNum --
            }
            // A non-empty message is shown as a toast; without one, the failure is reported
            // through netWorkError.
            val isNullOrEmpty = message.isNullOrEmpty()
            if (!isNullOrEmpty) {
                setToastText(message!!)
            }
            if (isNullOrEmpty) {
                netWorkError.value = true
            }
        }, {
            if (loadMore) {
                pageNum --
            }
            if (!loadMore) {
                setDialogShow(false)
            }
            // This path sets netWorkError for both first-page and load-more calls.
            netWorkError.value = true
        })
    }

    /**
     * 刷新获取第一页数据
     */
    fun getInvoiceHistoryFirst() {
        pageNum = 1
        getInvoiceHistory()
    }

    /**
     * 获取更多数据
     */
    fun getInvoiceHistoryMore() {
        pageNum++
        getInvoiceHistory(true)
    }

}
