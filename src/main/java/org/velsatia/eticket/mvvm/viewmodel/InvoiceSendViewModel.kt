package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

/**
 * 电子发票
 */
class InvoiceSendViewModel : BaseViewModel() {

    //发送发票到邮件
    val mSendResult = MutableLiveData<Boolean>()

    fun sendInvoiceToEmail(invoiceId:Int,email: String){

    }
}
