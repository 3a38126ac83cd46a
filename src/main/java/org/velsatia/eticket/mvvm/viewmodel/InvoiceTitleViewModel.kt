/*
 * Submits an invoice application for orders and reports the outcome through LiveData. A rejected
 * email sets errorEmail without contacting the model; otherwise dialogShow is raised,
 * InvoiceModel.applyInvoice is requested, and the response content goes to applyInvoice.
 */
package org.velsatia.eticket.mvvm.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.R
import org.velsatia.eticket.data.InvoiceHistory
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.request
import org.velsatia.eticket.mvvm.model.InvoiceModel

class InvoiceTitleViewModel  : BaseViewModel() {

    /**
     * Built on first use with the base class's loginOverTime.
     */
    private val mModel: InvoiceModel by lazy { InvoiceModel(loginOverTime) }

    val applyInvoice: MutableLiveData<InvoiceHistory> by lazy { MutableLiveData<InvoiceHistory>() }

    val errorEmail: MutableLiveData<Boolean> by lazy{ MutableLiveData<Boolean>() }

    @SuppressLint("CheckResult")
    fun applyInvoice(
        orderNos: String,
        type: Int,
        invoiceTitle: String,
        identifiNo: String? = "",
        email: String,
        companyAddr: String? = "",
        companyPhone: String? = "",
        bankName: String? = "",
        bankAccount: String? = ""){
        // an address that starts or ends with "@" is rejected before any request
        if(email.startsWith("@") || email.endsWith("@")){
            // This class only ever sets true here, so observers must treat each emission as a new
            // error.
            errorEmail.setValue(true)
        }else{
            dialogShow = true
            // Both the first callback and the last one clear dialogShow.
            mModel.applyInvoice(orderNos, type, invoiceTitle, identifiNo, email, companyAddr, companyPhone, bankName, bankAccount)
                .request({dialogShow = false}, {
                    // The response content reaches observers of applyInvoice.
                    applyInvoice.setValue(it.content)
                },{_, msg -> msg?.let { setToastText(it) }},{dialogShow = false;setToastResId(R.string.error_apply_invoice)}).addTo(autoDisposable)
        }

    }

    fun viewInvoiceDetail(){

    }
}
