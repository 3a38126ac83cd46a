/*
 * Binds one invoice row in an Epoxy list: bind fills station names, entry and exit times, fee and
 * a radio-style selection icon from the invoice attribute, and shows year and day header rows when
 * the invoice flags them. A tap on the row reports the invoice's order number and the model's
 * selected flag through listener. unbind hides both header rows before the holder is reused.
 * InvoiceHolder looks up the row's views by id.
 */
package org.velsatia.eticket.epoxymodel

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import org.velsatia.eticket.R
import org.velsatia.eticket.data.Invoice
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.gone
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.extentions.visible

@EpoxyModelClass(layout = R.layout.item_invoice)
abstract class InvoiceEpoxyModel : EpoxyModelWithHolder<InvoiceEpoxyModel.InvoiceHolder>() {

    @EpoxyAttribute
    lateinit var invoice: Invoice

    /**
     * Kept out of the generated toString, as is onCheckedListener below.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotUseInToString)
    lateinit var listener: InvoiceItemClickListener

    @EpoxyAttribute(EpoxyAttribute.Option.DoNotUseInToString)
    lateinit var onCheckedListener: InvoiceItemClickListener

    /**
     * Only picks the radio icon and is echoed back on click; bind never changes it.
     */
    @EpoxyAttribute
    var selected: Boolean = false


    override fun bind(holder: InvoiceHolder) {
        if (invoice.isShowYear) {
            holder.mTvYear.text = invoice.year
            holder.mItemYear.visibility = View.VISIBLE
            "invoice  = $invoice".logI("listIterator")
        }
        if (invoice.isShowDay) {
            holder.mItemDay.visibility = View.VISIBLE
            holder.mTvDay.text = invoice.day
        } else {
            holder.mItemDay.visibility = View.GONE
        }

        // Station names fall back to empty text when missing, so a reused row does not show the
        // previous invoice's station.
        holder.mStartStation.text = (!invoice.inStationName.isNullOrEmpty()).thenWithReturn { invoice.inStationName }.elseWithReturn { "" }
        holder.mEndStation.text = (!invoice.outStationName.isNullOrEmpty()).thenWithReturn { invoice.outStationName }.elseWithReturn { "" }

        // Only the part chosen by getTime is shown, so a trade time of "d 08:15:30" shows "08".
        holder.mStartTimeText.text = (!invoice.inTradeTime.isNullOrEmpty()).thenWithReturn { invoice.inTradeTime!!.getTime() }.elseWithReturn { "" }
        holder.mEndTimeText.text = (!invoice.outTradeTime.isNullOrEmpty()).thenWithReturn { invoice.outTradeTime!!.getTime() }.elseWithReturn { "" }

        // deductFee is formatted through its own toString inside the money_with_unit string.
        holder.mPriceText.text = holder.mPriceText.context.getString(R.string.money_with_unit, invoice.deductFee.toString())

        holder.mTvSelected.setBackgroundResource(if (selected) R.drawable.svg_radio_selected else R.drawable.svg_radio_normal)

        // The lambda reads invoice and selected when tapped, so it reports the values from the
        // latest bind.
        holder.view.setOnClickListener {
            listener.onClick(invoice.orderNo, selected)
        }
    }


    override fun unbind(holder: InvoiceHolder) {
        super.unbind(holder)
        if (invoice.isShowYear) {
            holder.mItemYear.visible()
        }
        // Both header rows end hidden here, so a reused view does not keep its previous invoice's
        // year or day header.
        holder.mItemYear.gone()
        holder.mItemDay.gone()
    }


    class InvoiceHolder : BaseEpoxyHolder() {
        val mStartStation: TextView by bind(R.id.tv_start_station)
        val mEndStation: TextView by bind(R.id.tv_end_station)
        val mStartTimeText: TextView by bind(R.id.tv_start_time)
        val mEndTimeText: TextView by bind(R.id.tv_end_time)
        val mPriceText: TextView by bind(R.id.tv_price)
        val mTvSelected: TextView by bind(R.id.tv_selected)
        val mTvYear: TextView by bind(R.id.tv_year)
        val mTvDay: TextView by bind(R.id.tv_day)
        val mItemDay: View by bind(R.id.item_day)
        val mItemYear: View by bind(R.id.item_year)
    }

    // Takes the time part after the space and returns what precedes its first ':'
    private fun String.getTime(): String {
        // Expects a space and then a ':' in the input; index 1 is the text after the first space.
        val time = this.split(" ")[1]
        val b = time.indexOf(":")
        return time.substring(0, b)
    }

}
