/*
 * Backs a paged invoice list. It loads pages from the model, marks each invoice with year and day
 * header flags, and publishes the list, the email-send result and the PDF address through
 * LiveData. refresh resets paging and grouping before it loads. loadMore moves to the next page
 * first. pageNum, mYear and mDay are kept between calls, so grouping carries on from one page to
 * the next.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.R
import org.velsatia.eticket.data.Invoice
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.request
import org.velsatia.eticket.mvvm.model.InvoiceModel

class InvoiceListViewModel : BaseViewModel() {
    private val mModel: InvoiceModel = InvoiceModel(loginOverTime)

    var invoices: MutableLiveData<ArrayList<Invoice>?> = MutableLiveData()
    val send2Mail: MutableLiveData<Boolean?> by lazy { MutableLiveData<Boolean?>() }
    val invoicePdf: MutableLiveData<String?> by lazy { MutableLiveData<String?>() }
    val isEmpty by lazy { MutableLiveData<Boolean>() }
    /**
     * This is a 1-based page index. loadMore raises it before the request, and both failure
     * handlers lower it again on a load-more.
     */
    private var pageNum = 1
    val pageSize = 10
    /**
     * These hold the last year and day label seen. They are kept across pages, so a page that
     * starts on the previous page's day shows no duplicate header.
     */
    private var mYear = ""
    private var mDay = ""

    /**
     * Clearing mYear and mDay means the first invoice on the new first page always shows both
     * headers.
     */
    fun refresh(startTime: Long = 0L, endTime: Long = 0L) {
        mYear = ""
        mDay = ""
        pageNum = 1
        listAvailableJourney(startTime, endTime, false)
    }

    fun loadMore(startTime: Long = 0L, endTime: Long = 0L) {
        pageNum++
        listAvailableJourney(startTime, endTime, true)
    }


    fun listAvailableJourney(startTime: Long = 0L, endTime: Long = 0L, isLoadMore: Boolean = false) {
        // Only a fresh load turns on the refresh icon and clears the dialog on completion.
        // Load-more leaves both alone.
        if (!isLoadMore) refreshIconVisibility = true
        "pageNum = $pageNum,pageSize = $pageSize,startTime = $startTime,endTime = $endTime".logI("listAvailableJourney")
        mModel.listAvailableJourney(pageNum, pageSize, startTime, endTime).request(
                {
                    if (!isLoadMore) dialogShow = false
                },
                {
                    it.content?.list?.forEach { invoice ->
                        val intTime = invoice.inTradeTime
                        // Invoices with no trade time get neither header flag set here.
                        if (!intTime.isNullOrEmpty()) {
                            // The time must hold the year in its first four characters and
                            // month-day in characters 5 to 9.
                            val year = (intTime).substring(0, 4)
                            if (mYear != year) {
                                mYear = year
                                invoice.year = mYear
                                invoice.isShowYear = true
                                ("mYear222 = $mYear,invoice = $invoice").logI("listIterator")
                            } else {
                                invoice.isShowYear = false
                            }
                            // The leading zeros are dropped, so month 07 and day 05 give the label
                            // 7月5日. A header shows only when this label differs from the previous
                            // one.
                            val date = intTime.substring(5, 10).split("-")
                            var month = date[0]
                            var day = date[1]
                            if (month.startsWith("0"))
                                month = month.substring(1, 2)
                            if (day.startsWith("0"))
                                day = day.substring(1, 2)
                            val newDay = "${month}月${day}日"
                            if (mDay != newDay) {
                                mDay = newDay
                                invoice.day = mDay
                                invoice.isShowDay = true
                            } else {
                                invoice.isShowDay = false
                            }
                            ("mYear = $mYear,mDay = $mDay,invoice = $invoice").logI("listIterator")
                        }
                    }
                    // This publishes only the current page's list, not a combined one. It is null
                    // when the response has no list.
                    invoices.value = it.content?.list
                },
                { _, msg ->
                    if (isLoadMore) pageNum--
                    if (msg.isNullOrEmpty()) setToastResId(R.string.error_server) else setToastText(msg)
                    // On an error response, a failed load-more lowers pageNum again so a retry
                    // asks for the same page. The toast falls back to a string resource when no
                    // message is sent.
                    netWorkError.value = true
                },
                {
                    "加载开发票列表失败:${it.message}".logI("invoice")
                    // The failure path clears the refresh icon, undoes a load-more's page step and
                    // raises netWorkError.
                    refreshIconVisibility = false
                    if (isLoadMore) {
                        pageNum--
                    }
                    netWorkError.value = true
                })
    }

    fun send2Email(email: String, invoiceSerialNo: String) {
        // The only check is for an @ at either end. No other email format check is made.
        if (email.startsWith("@") || email.endsWith("@")) {
            setToastResId(R.string.error_email)
            return
        }
        dialogShow = true
        mModel.send2Email(email, invoiceSerialNo).request(
                { dialogShow = false },
                { send2Mail.value = true },
                { _, msg ->
                    if (msg.isNullOrEmpty()) setToastResId(R.string.error_send) else setToastText(msg)
                },
                {
                    "发送发票到邮箱失败:${it.message}".logI("invoice")
                    dialogShow = false
                    setToastResId(R.string.error_send)
                })
    }

    fun downloadInvoice(invoiceSerialNo: String) {
        dialogShow = true
        // The PDF address is read from the pdfAddr entry of the response content. Error messages
        // are toasted only when present.
        mModel.downloadInvoice(invoiceSerialNo).request(
                { dialogShow = false },
                { res ->
                    res.content?.let { content ->
                        invoicePdf.value = content["pdfAddr"]
                    }
                },
                { _, msg -> msg?.let { setToastText(it) } },
                {
                    dialogShow = false
                    "发票下载错误:${it.message}".logE()
                })
    }
}
