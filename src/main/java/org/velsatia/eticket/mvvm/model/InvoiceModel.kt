/*
 * Wraps the invoice endpoints of the inherited mClass client. Each method first builds or
 * normalises its arguments, then calls mClass. It returns the resulting Observable after
 * transformThreadAndFlatMapLogin with mLoginOverTime. Subscribing and handling the result are left
 * to the caller, and no method here shares state beyond mClass and mLoginOverTime.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData as p

import io.reactivex.Observable as ab

import org.velsatia.eticket.data.Invoice
import org.velsatia.eticket.data.InvoiceHistory
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.formatDate
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData

class InvoiceModel(mLoginOverTime: p<Int>) : BaseModel(mLoginOverTime) {
    /**
     * @description 列出可开发票历史行程
     */
    fun listAvailableJourney(
        page: Int, pageSize: Int = 10,
        startTime: Long = 0L, endTime: Long = 0L
    ): ab<ResponseData<PageData<Invoice>>> {
        // Only page and pageSize are always sent. A time bound is added only when it is positive,
        // so the default 0L leaves it out. For example, page=2 with all defaults sends just page=2
        // and pageSize=10.
        val options = mutableMapOf<String, String>()
        options["page"] = page.toString()
        options["pageSize"] = pageSize.toString()
        if (startTime > 0) {
            options["startTime"] = startTime.formatDate("yyyy-MM-dd HH:mm:ss")
        }
        if (endTime > 0) {
            options["endTime"] = endTime.formatDate("yyyy-MM-dd HH:mm:ss")
        }
        "获取发票列表参数:$options".logI("invoice")
        return mClass.listAvailableJourney(options).transformThreadAndFlatMapLogin(mLoginOverTime)
    }

    /**
     * @description 把发票发送到邮箱
     */
    fun send2Email(
        email: String,
        invoiceSerialNo: String
    ): ab<ResponseData<Map<String, String>>> {
        return mClass.send2Email(email, invoiceSerialNo)
            .transformThreadAndFlatMapLogin(mLoginOverTime)
    }

    /**
     * @description 列出发票历史
     */
    fun listHistory(page: Int, pageSize: Int): ab<ResponseData<PageData<InvoiceHistory>>> {
        // Unlike listAvailableJourney, both paging values must be given here because they have no
        // defaults.
        return mClass.listInvoiceHistory(page, pageSize)
            .transformThreadAndFlatMapLogin(mLoginOverTime)
    }

    /**
     * @description 申请开发票
     *
     * @param identifiNo 纳税人识别号，没有填空字符串 ""
     * @param companyAddr 公司地址，如果没有填空字符串 ""
     * @param companyPhone 公司电话，如果没有填空字符串 ""
     * @param bankName 开户行名称，如果没有填空字符串 ""
     * @param bankAccount 银行账号，如果没有填空字符串 ""
     */
    fun applyInvoice(
        orderNos: String, invoiceType: Int, invoiceTitle: String,
        identifiNo: String?, email: String, companyAddr: String?, companyPhone: String?,
        bankName: String?, bankAccount: String?
    ): ab<ResponseData<InvoiceHistory>> {
        // Each optional field goes through the same chain. A null or empty value becomes "" and
        // any other value is kept, so the request always gets a non-null string.
        val idNo = identifiNo.isNullOrEmpty().thenWithReturn { "" }.elseWithReturn { identifiNo }
        val cAddr = companyAddr.isNullOrEmpty().thenWithReturn { "" }.elseWithReturn { companyAddr }
        val cPhone = companyPhone.isNullOrEmpty().thenWithReturn { "" }.elseWithReturn { companyPhone }
        val bName = bankName.isNullOrEmpty().thenWithReturn { "" }.elseWithReturn { bankName }
        val bAccount = bankAccount.isNullOrEmpty().thenWithReturn { "" }.elseWithReturn { bankAccount }
        // Arguments are passed by position, so their order must match mClass.applyInvoice: orders,
        // type, title, id number, email, address, phone, bank name, account.
        return mClass.applyInvoice(
            orderNos,
            invoiceType,
            invoiceTitle,
            idNo,
            email,
            cAddr,
            cPhone,
            bName,
            bAccount
        )
            .transformThreadAndFlatMapLogin(mLoginOverTime)
    }

    /**
     * @description 下载发票
     */
    fun downloadInvoice(invoiceSerialNo: String): ab<ResponseData<Map<String, String>>> {
        return mClass.downloadInvoice(invoiceSerialNo).transformThreadAndFlatMapLogin(mLoginOverTime)
    }

}
