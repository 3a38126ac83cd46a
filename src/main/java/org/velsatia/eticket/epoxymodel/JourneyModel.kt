/*
 * Renders one journey row in an Epoxy list: station names, entry and exit times, fee, payment
 * status and, for completed payments, an order-type label. Epoxy generates a concrete subclass of
 * this abstract model, and the caller sets journey and lastDate on it. lastDate is the date of the
 * row shown before this one, so a day or year header appears only where the date changes. bind
 * fills the cached views in JourneyHolder, then hands the status and order-type styling to
 * showStatus and showOrderType.
 */
package org.velsatia.eticket.epoxymodel

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder

import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.data.Journey
import org.velsatia.eticket.extentions.formatDate
import org.velsatia.eticket.extentions.getString
import org.velsatia.eticket.extentions.toMoney

@EpoxyModelClass(layout = R.layout.item_journey)
abstract class JourneyModel : EpoxyModelWithHolder<JourneyModel.JourneyHolder>() {

    /**
     * Must be set before bind runs, because reading an unset lateinit property throws.
     */
    @EpoxyAttribute
    lateinit var journey: Journey

    /**
     * Excluded from the model's equality, so a new listener instance alone does not make Epoxy
     * rebind the row.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    var listener: View.OnClickListener? = null

    /**
     * Date of the preceding row. It is compared against this journey's date to decide whether the
     * headers show.
     */
    @EpoxyAttribute var lastDate: String? = ""

    /**
     * Patterns handed to formatDate: month and day for the day header, four-digit year for the
     * year header, and 24-hour time with seconds for the station times.
     */
    private val dayFormat: String = "M月d日"
    private val yearFormat: String = "yyyy"
    private val timeFormat: String = "HH:mm:ss"

    override fun bind(holder: JourneyHolder) {
        listener?.let {
            holder.mItemView.setOnClickListener(it)
        }

        // Falls back to the exit time when the entry time is null or empty, so a journey that only
        // has an exit is still grouped by a date.
        val inTradeTime = if (journey.inTradeTime.isNullOrEmpty()) journey.outTradeTime else journey.inTradeTime

        // 日期
        val lastDay = lastDate.formatDate(dayFormat)
        val currentDay = inTradeTime.formatDate(dayFormat)
        // The comparison uses month and day only, so the same day in different years hides the day
        // header; the year header below still marks the change.
        if (lastDay != currentDay) {
            holder.mDate.visibility = View.VISIBLE
            holder.mDate.text = currentDay

        }else{
            holder.mDate.visibility = View.GONE
        }

        // 年份
        val lastYear = lastDate.formatDate(yearFormat)
        val currentYear = inTradeTime.formatDate(yearFormat)
        // The year text and its background view are shown or hidden together.
        if (lastYear != currentYear) {
            holder.mYear.visibility = View.VISIBLE
            holder.mYearBg.visibility = View.VISIBLE
            holder.mYear.text = currentYear

        }else{
            holder.mYear.visibility = View.GONE
            holder.mYearBg.visibility = View.GONE
        }

        // 起点站名称
        holder.mStartStation.text = if(journey.inStationName.isNullOrEmpty()) getString(R.string.station_empty, null) else journey.inStationName
        holder.mEndStation.text = if(journey.outStationName.isNullOrEmpty()) getString(R.string.station_empty, null) else journey.outStationName

        // 起点站时间
        holder.mStartTime.text = if(journey.inTradeTime.isNullOrEmpty()) getString(R.string.station_empty, null) else  journey.inTradeTime.formatDate(timeFormat)
        holder.mEndTime.text = if(journey.outTradeTime.isNullOrEmpty()) getString(R.string.station_empty, null) else  journey.outTradeTime.formatDate(timeFormat)

        // 扣款金额
        holder.mPrice.text = journey.deductFee.toFloat().toMoney(false)

        // Codes 0 and 99 hide the amount and symbol. Codes 1 to 4 show the symbol, and only 3 uses
        // the normal text colour instead of red. Any other code gets blank status text, red colour
        // and a hidden amount.
        when(journey.payStatus) {

            0 -> showStatus(holder.mStatus,
                    R.string.station_wait_complete,
                    R.color.red,
                    false,
                    holder.mSymbol,
                    holder.mPrice
            )

            1,2 -> showStatus(holder.mStatus,
                    R.string.pay_progress,
                    R.color.red,
                    true,
                    holder.mSymbol,
                    holder.mPrice
            )

            3 -> showStatus(holder.mStatus,
                    R.string.pay_complete,
                    R.color.text333333,
                    true,
                    holder.mSymbol,
                    holder.mPrice
            )

            4 -> showStatus(holder.mStatus,
                    R.string.pay_fail,
                    R.color.red,
                    true,
                    holder.mSymbol,
                    holder.mPrice
            )

            99 -> showStatus(holder.mStatus,
                    R.string.pay_ing,
                    R.color.red,
                    false,
                    holder.mSymbol,
                    holder.mPrice
            )

            else -> showStatus(holder.mStatus,
                    -1,
                    R.color.red,
                    false,
                    holder.mSymbol,
                    holder.mPrice
            )

        }

        // Only completed payments (status 3) get an order-type label. Every other branch sets the
        // label to GONE, so a recycled row never keeps an old label.
        if (journey.payStatus == 3) {
            when(journey.orderType){
                2 -> showOrderType(holder.mOrderType,
                        R.string.order_overtime
                )

                3 -> showOrderType(holder.mOrderType,
                        R.string.order_ticket
                )

                4 -> showOrderType(holder.mOrderType,
                        R.string.order_enjoy_pay
                )

                else -> holder.mOrderType.visibility = View.GONE
            }
        }else{
            holder.mOrderType.visibility = View.GONE
        }
    }

    /**
     * A content of -1 leaves the view visible with empty text. The calls in bind never pass -1.
     */
    private fun showOrderType(view: TextView, content: Int) {
        view.visibility = View.VISIBLE
        if (content == -1) {
            view.text = ""

        } else {
            view.setText(content)
        }
    }

    /**
     * A content of -1 gives empty status text. When isShow is false, both the symbol and the price
     * are cleared; when it is true, the price text set earlier in bind is kept.
     */
    private fun showStatus(status: TextView, content: Int, color: Int, isShow: Boolean, symbol: TextView, price: TextView) {
        status.text = if (content == -1) "" else getString(content, null)
        status.setTextColor(getColor(color))
        symbol.text = if (isShow) getString(R.string.money_symbol, null) else ""
        if (!isShow) price.text = ""
    }

    /**
     * Resolves the colour through the application instance, not through the row view's context.
     */
    private fun getColor(colorResId: Int): Int {
        return ContextCompat.getColor(EApplication.instance, colorResId)
    }

    /**
     * Looks up each child view once in bindView and keeps it for every later bind of this holder.
     */
    class JourneyHolder : EpoxyHolder() {

        lateinit var mItemView: View

        lateinit var mYear: TextView

        lateinit var mYearBg: View

        lateinit var mDate: TextView

        lateinit var mStartStation: TextView

        lateinit var mEndStation: TextView

        lateinit var mStartTime: TextView

        lateinit var mEndTime: TextView

        lateinit var mPrice: TextView

        lateinit var mStatus: TextView

        lateinit var mSymbol: TextView

        lateinit var mOrderType: TextView

        override fun bindView(itemView: View) {
            mItemView = itemView
            mYear = itemView.findViewById(R.id.tv_journey_year)
            mYearBg = itemView.findViewById(R.id.view_bg_journey_year)
            mDate = itemView.findViewById(R.id.tv_journey_date)
            mStartStation = itemView.findViewById(R.id.item_journey_start)
            mEndStation = itemView.findViewById(R.id.item_journey_end)
            mStartTime = itemView.findViewById(R.id.item_journey_start_time)
            mEndTime = itemView.findViewById(R.id.item_journey_end_time)
            mPrice = itemView.findViewById(R.id.item_journey_price)
            mStatus = itemView.findViewById(R.id.item_journey_status)
            mSymbol = itemView.findViewById(R.id.item_journey_symbol)
            mOrderType = itemView.findViewById(R.id.item_journey_type)
        }
    }
}
