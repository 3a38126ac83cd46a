/*
 * Lets the user pick a start and an end station, asks the view model for the fare between them,
 * and shows the result in a price view that also acts as a retry button. Station picks are made by
 * launching a picker with request code 1000 or 1001. The picked name comes back through
 * onActivityResult, which stores it in mStartStation or mEndStation and queries again. The view
 * model's ticketInfo LiveData is observed in subscribeUi and drives showTicketInfo. Any click on
 * the screen first hides the price row, so the row appears again only when a new result is
 * emitted.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_ticket_query.*
import org.velsatia.eticket.R
import org.velsatia.eticket.args.MainArgs
import org.velsatia.eticket.args.StationQueryArgs
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.TicketInfo
import org.velsatia.eticket.extentions.toMoney
import org.velsatia.eticket.mvvm.viewmodel.TicketQueryViewModel

/**
 * 票价查询活动
 */
class TicketQueryActivity : BaseActivity<TicketQueryViewModel>() {

    /**
     * These hold the current station names and stay null until picked. Both are passed to
     * queryTicketInfo as they are, so a query can go out with one side still null.
     */
    private var mStartStation: String? = null
    private var mEndStation: String? = null

    override fun providerLayoutId() = R.layout.activity_ticket_query

    override fun providerTitle() = R.string.menu_fare_inquiry

    override fun providerToolbar(): Toolbar? = findViewById(R.id.top_toolbar)

    override fun setHomeAsUpEnabled() = true

    override fun providerMenuId() = R.menu.menu_help

    override fun providerViewModel(): Class<TicketQueryViewModel>? = TicketQueryViewModel::class.java

    override fun initWidget() {
        val listener = View.OnClickListener {
            // Any click hides the price and divider, including a retry tap on the price view
            // itself. showTicketInfo makes them visible again when the next result arrives.
            if (tv_ticket_query_price.visibility == View.VISIBLE) {
                tv_ticket_query_price.visibility = View.GONE
                view_ticket_query_divider.visibility = View.GONE
            }
            when (it) {
                iv_ticket_query_switch -> {
                    uploadClickEvent("票价查询_交换起始站点_click", "ticket_inquiries_switchSite")
                    switchStartAndEndStation()
                }
                tv_ticket_query_start -> {
                    uploadClickEvent("票价查询_选择出发地_click", "ticket_inquiries_start_click")
                    // Request code 1000 must match the branch in onActivityResult that sets the
                    // start station. Only the start picker passes isStart.
                    StationQueryArgs(
                        false,
                        eventName = "票价查询_选择出发地",
                        eventId = "ticket_inquiries_start",
                        from = 1,
                        isStart = true
                    ).launch(this, 1000)
                }
                tv_ticket_query_end -> {
                    uploadClickEvent("票价查询_选择目的地_click", "ticket_inquiries_end_click")
                    // Request code 1001 sends the chosen name to the end station in
                    // onActivityResult.
                    StationQueryArgs(
                        false,
                        eventName = "票价查询_选择目的地",
                        eventId = "ticket_inquiries_end",
                        from = 1,
                        isStart = false
                    ).launch(this, 1001)
                }
                tv_ticket_query_price -> {
                    // The price view is enabled only after a failed query (see showTicketInfo), so
                    // this is the retry path, using the current pair of stations.
                    mViewModel?.queryTicketInfo(mStartStation, mEndStation)
                }
                tv_ticket_query_take -> {
                    uploadClickEvent("票价查询_扫码乘车_click", "ticket_inquiries_bybus")
                    MainArgs(index = 2).launch(this)
                }
            }
        }
        setOnClickListener(
            arrayOf<View>(iv_ticket_query_switch, tv_ticket_query_start, tv_ticket_query_end, tv_ticket_query_price, tv_ticket_query_take),
            listener
        )
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.ticketInfo?.observe(this, Observer { ticketInfo ->
            showTicketInfo(ticketInfo)
        })
    }

    private fun showTicketInfo(ticketInfo: TicketInfo?) {
        if (tv_ticket_query_price.visibility != View.VISIBLE) {
            tv_ticket_query_price.visibility = View.VISIBLE
            view_ticket_query_divider.visibility = View.VISIBLE
        }
        // A null result is treated as a failed query.
        val infoBlank = ticketInfo == null
        tv_ticket_query_price.run {
            // 查询失败时可点击重新查询
            isEnabled = infoBlank
            text = if (infoBlank) {
                getString(R.string.error_query_ticket)
            } else {
                // The !! cannot fail here because infoBlank is false in this branch. The price is
                // converted to Float before toMoney formats it.
                ticketInfo!!.info.price.toFloat().toMoney(true)
            }
            // A refresh icon is drawn on the left only on failure. Passing 0 removes any drawable
            // when the query succeeds.
            setCompoundDrawablesWithIntrinsicBounds(if (infoBlank) R.drawable.svg_ic_refresh else 0, 0, 0, 0)
        }
    }

    private fun switchStartAndEndStation() {
        // The swap goes through a temporary and queries again even if one side is null. Swapping
        // with one empty side moves the name into the other field.
        val start = mStartStation

        mStartStation = mEndStation
        mEndStation = start

        tv_ticket_query_start.text = mStartStation
        tv_ticket_query_end.text = mEndStation

        mViewModel?.queryTicketInfo(mStartStation, mEndStation)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or one with no data, leaves both stations and the shown price
        // untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val station = data.getStringExtra("station_name")
            when (requestCode) {
                1000 -> {
                    mStartStation = station
                    tv_ticket_query_start.text = station
                }
                1001 -> {
                    mEndStation = station
                    tv_ticket_query_end.text = station
                }
            }

            // Queries again after either pick, with whichever stations are set so far.
            mViewModel?.queryTicketInfo(mStartStation, mEndStation)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.help -> {
                uploadClickEvent("票价查询_帮助_click", "ticket_inquiries_help_click")
                WebArgs(
                    url = "https://metro.example/op/page/#/pricehelp",
                    resTitle = R.string.help,
                    shouldUploadStayTime = true,
                    eventDsc = "票价查询_帮助",
                    eventId = "ticket_inquiries_help"
                ).launch(this)
                // Returning true marks the help item as handled; every other item goes to the base
                // class.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun uploadStayTime(): Pair<String, String> = Pair("票价查询", "ticket_inquiries")
}
