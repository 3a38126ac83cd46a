/*
 * Sends one invoice, chosen by its integer id, to an email address. The outcome is reported
 * through mSendResult: true on success, false on an error response or failure, with an error toast
 * in both failure cases.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.request
import org.velsatia.eticket.mvvm.model.InvoiceModel

/**
 * 电子发票
 */
class InvoiceSendViewModel : BaseViewModel() {
    private val mModel: InvoiceModel = InvoiceModel(loginOverTime)

    //发送发票到邮件
    val mSendResult = MutableLiveData<Boolean>()

    fun sendInvoiceToEmail(invoiceId:Int,email: String){
        dialogShow = true
        // The id is sent as a string, and the request is added to autoDisposable.
        mModel.send2Email(email, invoiceId.toString()).request(
                { dialogShow = false },
                { mSendResult.value = true },
                { _, msg -> mSendResult.value = false; if (msg.isNullOrEmpty()) setToastResId(R.string.error_send) else setToastText(msg) },
                { dialogShow = false; mSendResult.value = false; setToastResId(R.string.error_send) }).addTo(autoDisposable)
    }
}
