/*
 * Shows one journey's details, taken from a Journey in the intent or fetched by id when a push
 * message supplies only an "orderId". For an unpaid journey the user picks the missing station on
 * a station query screen. Once both entry and exit numbers are known, the view model is asked for
 * completion info. The journeyInfo observer then shows the fee and reveals the pay button, whose
 * dialog calls completeJourney with the last picked line and station. Success returns RESULT_OK
 * and closes the screen.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_journey_detail.*
import org.velsatia.eticket.R
import org.velsatia.eticket.args.StationQueryArgs
import org.velsatia.eticket.data.Journey
import org.velsatia.eticket.data.Station
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.formatDate
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.toMoney
import org.velsatia.eticket.mvvm.viewmodel.MyJourneyDetailViewModel

class MyJourneyDetailActivity : BaseActivity<MyJourneyDetailViewModel>() {

    /**
     * Set only from the intent extra; when it stays null, initWidget asks the view model for the
     * journey by mJourneyID instead.
     */
    private var mJourneyDetail: Journey? = null

    /**
     * Stays -1 unless push data or showJourneyDetail sets it, so a detail request can go out with
     * -1.
     */
    var mJourneyID = -1
    private var mInStationNo: String? = null
    private var mOutStationNo: String? = null
    /**
     * mLineNo and mStationNo hold the most recently picked station and are both null until
     * onActivityResult runs; the pay button refuses to open the dialog while either is null.
     */
    var mLineNo: String? = null
    var mStationNo: String? = null
    /**
     * True means the next picked station fills the entry side; showJourneyDetail sets it from
     * whether inStationNo is null or empty.
     */
    private var isFillIn = true // 填补进出站的标志

    private val timeFormat = "yyyy-MM-dd HH:mm:ss"

    /**
     * Built on first use; its confirm action uses !! on mLineNo and mStationNo, which the pay
     * click handler checks before calling show.
     */
    private val mCompleteDialog by lazy {
        createNormalDialog(this, R.string.ensure_pay_or_not, R.string.ensure_pay_hint, R.string.station_pay,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    mViewModel?.completeJourney(mJourneyID, mLineNo!!, mStationNo!!)
                },
                R.string.cancel,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }, false, false)
    }

    override fun providerToolbar(): Toolbar? {
        return findViewById(R.id.top_toolbar)
    }

    override fun providerViewModel(): Class<MyJourneyDetailViewModel>? = MyJourneyDetailViewModel::class.java

    /**
     * A "type" extra other than -1 marks a push launch. A missing or non-numeric orderId throws
     * here and is only logged, leaving mJourneyID at -1.
     */
    override fun getBundleData() {
        if (intent != null) {
            mJourneyDetail = intent.getSerializableExtra("journey_detail") as Journey?
            val type = intent.getIntExtra("type", -1)
            if (type != -1) {
                try {
                    // Unchecked cast of the extra to a string map; a wrong type also lands in the
                    // catch below.
                    val map = intent.getSerializableExtra("data") as Map<String, String> //接收消息内容 map
                    mJourneyID = map.get("orderId")!!.toInt()
                    ("MyJourneyDetailActivity 行程推送数据:" + map + " " + "      type:" + type).logI("push")
                } catch (e: Exception) {
                    ("MyJourneyDetailActivity 推送补登信息解析错误，" + e).logI("push")
                }
            }
        }
    }

    override fun initWidget() {
        if (mJourneyDetail == null) {
            mViewModel?.getJourneyDetail(mJourneyID)
        } else {
            showJourneyDetail(mJourneyDetail)
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.apply {
            // Both the cost and mileage fields get mileageFee, or the placeholder when it is null.
            // The fill button is hidden and the update and pay buttons shown.
            journeyInfo.observe(this@MyJourneyDetailActivity, Observer {
                val cost = it?.mileageFee?.toFloat()?.toMoney(true) ?: getString(R.string.station_empty)

                tv_detail_cost.text = cost
                tv_detail_mileage.text = cost
                tv_detail_station_fill.visibility = View.GONE
                tv_detail_station_update.visibility = View.VISIBLE
                tv_detail_pay.visibility = View.VISIBLE
            })

            // Only a true value acts; the caller receives RESULT_OK so it can react to the
            // completed journey.
            journeyComplete.observe(this@MyJourneyDetailActivity, Observer {
                if (it) {
                    showMToast(R.string.su_journey_complete)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            )

            detail.observe(this@MyJourneyDetailActivity, Observer {
                showJourneyDetail(it)
            })
        }
    }

    private fun showJourneyDetail(journey: Journey?) {
        if (journey != null) {
            // Records the id and station numbers that onActivityResult and the pay dialog later
            // rely on.
            mJourneyID = journey.id
            mInStationNo = journey.inStationNo
            mOutStationNo = journey.outStationNo
            isFillIn = mInStationNo.isNullOrEmpty()
            // Unpaid journeys get station-pick and pay actions and hide the fee group. Paid ones
            // fill in discount, overtime and payment method.
            if (journey.payStatus == 0) { //支付状态，行程未完成，全部显示"-"，并且可补充站点或支付信息
                val listener = View.OnClickListener {
                    when (it) {
                        // Request code 0; onActivityResult accepts any request code with
                        // RESULT_OK.
                        tv_detail_station_fill, tv_detail_station_update -> StationQueryArgs(false).launch(this, 0)
                        tv_detail_pay -> {
                            if (mLineNo != null && mStationNo != null) {
                                mCompleteDialog.show()
                            } else {
                                showMToast(R.string.error_journey_complete)
                            }
                        }
                    }
                }
                setOnClickListener(arrayOf<View>(tv_detail_station_fill, tv_detail_station_update, tv_detail_pay), listener = listener)

                group_detail.visibility = View.GONE //隐藏费用信息

                tv_detail_station_fill.visibility = View.VISIBLE
                // An empty entry name means the entry station is what is missing, so the button
                // asks for it; otherwise it asks for the exit.
                tv_detail_station_fill.text =
                        if (journey.inStationName.isEmpty()) getString(R.string.fill_station_in) else getString(R.string.fill_station_out)

                tv_discounted_price_value.text = getString(R.string.station_empty)
            } else { //行程费用
                tv_discounted_price_value.text = journey.discountFee.toFloat().toMoney(true)

                tv_detail_overtime.text = journey.timeoutFee.toFloat().toMoney(true)
                tv_detail_overtime.isSelected = journey.timeoutFee > 0


                // Maps payMethod codes to a label; an empty or unknown code falls through to the
                // placeholder.
                tv_detail_payment.text = getString(
                        when (checkContent(journey.payMethod)) {
                            "6000" -> R.string.wallet
                            "5001" -> R.string.alipay
                            "5002" -> R.string.wechat
                            "5100" -> R.string.cloudpay
                            "5003" -> R.string.dragon_pay
                            else -> R.string.station_empty
                        }
                )
            }

            //出站/入站
            tv_detail_start_station.text = checkContent(journey.inStationName)
            tv_detail_end_station.text = checkContent(journey.outStationName)
            // Unpaid journeys show the placeholder instead of amounts, here and in the mileage
            // field.
            val docking = if (journey.payStatus == 0) getString(R.string.station_empty) else journey.deductFee.toFloat().toMoney(true)

            tv_detail_cost.text = docking

            tv_detail_create.text = checkContent(journey.createdAt.formatDate(timeFormat))

            tv_detail_in.text = checkContent(journey.inTradeTime.formatDate(timeFormat))

            tv_detail_out.text = checkContent(journey.outTradeTime.formatDate(timeFormat))

            tv_detail_mileage.text = if (journey.payStatus == 0) getString(R.string.station_empty) else journey.realFee.toFloat().toMoney(true)

            tv_detail_number.text = journey.orderNo

            tv_detail_status.text = getString(
                    when (journey.payStatus) {
                        0 -> R.string.station_wait_complete
                        1, 2 -> R.string.pay_progress
                        3 -> R.string.pay_complete
                        4 -> R.string.pay_fail
                        99 -> R.string.pay_ing
                        else -> R.string.station_empty
                    }
            )
            // Selected for every status except 3, including unknown values.
            tv_detail_status.isSelected = journey.payStatus != 3

            tv_detail_order_status.setText(
                    when (journey.orderType) {
                        1 -> R.string.order_discounts_detail //1:优惠订单
                        2 -> R.string.order_overtime_detail //2:超时订单
                        3 -> R.string.order_ticket_detail //3:车票订单
                        4 -> R.string.order_enjoy_pay
                        else -> R.string.order_normal_detail
                    }
            )

            tv_detail_take.text = getString(
                    when (checkContent(journey.qrcodeType)) {
                        "01" -> R.string.scan_qr_code_ride //扫码乘车
                        "03" -> R.string.scan_face_ride //刷脸乘车
                        else -> R.string.station_empty
                    }
            )
        }
    }

    /**
     * Returns the placeholder text for null or empty input, otherwise the input unchanged.
     */
    private fun checkContent(content: String?): String {
        return if (content.isNullOrEmpty()) getString(R.string.station_empty) else content!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Example with entry missing and exit null: picking A sets entry A and isFillIn false,
            // and no request is sent. Picking C then sets exit C and requests (id, A, C). If the
            // exit were "B", picking A keeps isFillIn true and requests (id, A, B) at once.
            val station = data.getSerializableExtra("station") as Station
            mLineNo = station.lineNo
            mStationNo = station.stationNo
            if (isFillIn) {
                mInStationNo = station.stationNo
                tv_detail_start_station.text = station.stationName
                isFillIn = !mOutStationNo.isNullOrEmpty()
            } else {
                mOutStationNo = station.stationNo
                tv_detail_end_station.text = station.stationName
            }

            // An empty but non-null station number still passes this check.
            if (mInStationNo != null && mOutStationNo != null) {
                mViewModel?.getJourneyCompleteInfo(mJourneyID, mInStationNo!!, mOutStationNo!!)
            }
        }
    }

    override fun uploadStayTime(): Pair<String, String> {
        // Page labels as a pair, Chinese first, English second.
        return "我的行程_详情" to "mine_trip_detail"
    }

    override fun providerLayoutId(): Int = R.layout.activity_journey_detail

    override fun providerTitle(): Int = R.string.order_detail

    override fun setHomeAsUpEnabled(): Boolean = true
}
