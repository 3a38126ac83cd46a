/*
 * Binds one past invoice into an Epoxy row. bind turns invoiceDateTime into a year-month-day
 * string and formats the title, date and fee through string resources from the application
 * instance. It also hands row clicks to listener. subFee trims the fee text.
 */
package org.velsatia.eticket.epoxymodel

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.data.InvoiceHistory

@EpoxyModelClass(layout = R.layout.item_invoice_history)
abstract class InvoiceHistoryEpoxyModel : EpoxyModelWithHolder<InvoiceHistoryEpoxyModel.InvoiceHistoryHolder>() {

    @EpoxyAttribute
    lateinit var invoice: InvoiceHistory

    /**
     * Left out of the model's hash, so a new listener object alone does not mark the model as
     * changed.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    lateinit var listener: View.OnClickListener

    override fun bind(holder: InvoiceHistoryHolder) {
        val dateTimeString = invoice.invoiceDateTime.split("-")
        val sb = StringBuffer()
        // For parts "Y", "M" and "D hh:mm:ss" this builds "Y年M月D日hh:mm:ss".
        if (dateTimeString.size > 2) {
            sb.append("${dateTimeString[0]}年")
            sb.append("${dateTimeString[1]}月")
            sb.append(dateTimeString[2].replace(" ", "日"))
        }

        holder.mTitle.text = EApplication.instance.run {
            this.getString(R.string.invoice_title_content, invoice.invoiceTitle)
        }

        holder.mDate.text = EApplication.instance.run {
            // Cutting three characters drops ":ss" and leaves "…日hh:mm"; this needs sb to hold at
            // least three characters.
            this.getString(R.string.invoice_date_content, sb.toString().substring(0, sb.toString().length - 3))
        }

        holder.mPrice.text = EApplication.instance.run {
            this.getString(R.string.invoice_price_content, subFee(invoice.deductFee.toString()))
        }

        holder.view.setOnClickListener(listener)

    }


    // Drops trailing zeros of the decimal part and a trailing decimal point
    private fun subFee(fee: String): String {

        // Trims one character per call: "12.50" becomes "12.5", "12.0" becomes "12", and "120"
        // stays, since it has no '.'.
        return if (fee.contains('.') && (fee.last() == '0' || fee.last() == '.')) subFee(fee.substring(0, fee.length - 1)) else fee

    }




    class InvoiceHistoryHolder : BaseEpoxyHolder() {
        val mTitle: TextView by bind(R.id.tv_invoice_title)
        val mPrice: TextView by bind(R.id.tv_price)
        val mDate: TextView by bind(R.id.tv_date)
    }

}
