/*
 * Shows the screen opened from an entry or exit push notification: station name, formatted time,
 * mileage on exit, a points reward and an ad banner. getBundleData copies the intent's "data" map
 * and "type" into fields, initStationInfo fills the views from them, and subscribeUi observes the
 * view model's points list and ads. initWidget puts one click listener on four views and asks the
 * view model to load points and ads. The banner click reads the ad that the ads observer stored,
 * and every analytics name switches on pushType.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_ride_success.*
import org.velsatia.eticket.R
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.extentions.formatDate
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.extentions.toast
import org.velsatia.eticket.image.MyAppGlideModule
import org.velsatia.eticket.mvvm.viewmodel.PushViewModel

/**
 * 推送进出站成功页面
 */
class RideSuccessPushActivity : BaseActivity<PushViewModel>() {
    private var mInStationName: String? = null
    private var mOutStationName: String? = null
    private var mInStationTime: String? = null
    private var mOutStationTime: String? = null
    private var mileage: String? = null
    /**
     * String map taken from the "data" extra; the station, time and mileage fields are copied out
     * of it by key, and any key it lacks leaves its field null.
     */
    private var mData: Map<String, String>? = null
    /**
     * initStationInfo treats only 2 as exit and any other value as entry, while the analytics
     * branches treat only 1 as entry.
     */
    var pushType = 1

    /**
     * Set by the ads observer and read by the banner click, so the banner does nothing when
     * clicked until an ad has arrived.
     */
    var ad: Ads? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate returns, so pushType here is whatever value the base class's
        // setup left in it.
        uploadClickEvent(
            if (pushType == 1) "进站推送_click" else "出站推送_click", if (pushType == 1) {
                "push_start_site_click"
            } else {
                "push_end_site_click"
            }
        )
    }

    override fun isSetInnerLayoutFullScreen(): Boolean = true

    override fun providerLayoutId(): Int = R.layout.activity_ride_success

    override fun setHomeAsUpEnabled(): Boolean = true

    override fun providerToolbar(): Toolbar? = top_toolbar

    override fun providerViewModel(): Class<PushViewModel> = PushViewModel::class.java

    override fun initWidget() {
        top_toolbar.apply {
            background = null
            setNavigationIcon(R.drawable.svg_ic_arrow_back_white)
        }
        initStationInfo()
        // One listener serves all four views and picks the action by comparing the clicked view
        // with each view reference.
        val listener = View.OnClickListener {
            when (it) {
                tv_receive_bonus -> showMToast("领取奖励金")
                tv_receive_integral -> startActivity<MyIntegralActivity>()
                tv_receive_mileage -> {
                    WebArgs(
                        "https://eticket.example/op/page/#/myjourney",
                        R.string.my_mileage
                    ).launch(this)
                }
                iv_ride_su -> {
                    ad?.let { ads ->
                        uploadClickEvent(
                            if (pushType == 1) {
                                "进站推送_${ads.name}_click"
                            } else {
                                "出站推送_${ads.name}_click"
                            },
                            if (pushType == 1) {
                                "push_startAD_site_click"
                            } else {
                                "push_endAD_site_click"
                            }
                        )
                        // Both analytics calls run before the detail-type check, so a click is
                        // counted even when no page opens.
                        sendStatistics(if (pushType == 2) "ads_get_out_station" else "ads_get_in_station")
                        // only detail type 1, or type 0 with a url, opens the ad page
                        if (ads.detailType != 1 && (ads.detailType != 0 || ads.url.isEmpty())) return@let
                        // Missing ad names become an empty title. The stay-time event name and id
                        // are passed along so the web page can report how long it stays open.
                        val args = WebArgs(
                            url = ads.url,
                            strTitle = ads.name ?: "",
                            imageUrl = ads.cover,
                            id = ads.id,
                            isBack2Home = true,
                            fromType = "ad",
                            detailType = ads.detailType,
                            shouldUploadStayTime = true,
                            eventDsc = if (pushType == 1) {
                                "进站推送_" + ads.name
                            } else {
                                "出站推送_" + ads.name
                            },
                            eventId = if (pushType == 1) {
                                "push_startAD_site"
                            } else {
                                "push_endAD_site"
                            }
                        )
                        args.launch(this)
                    }
                }
            }
        }
        // Registers the shared listener on all four views through the base class helper.
        setOnClickListener(
            tv_receive_bonus,
            tv_receive_integral,
            tv_receive_mileage,
            iv_ride_su,
            listener = listener
        )
        mViewModel?.apply {
            getIntegralList()
            getAdsFromServer(4, false, pushType)
        }
    }

    override fun getBundleData() {
        super.getBundleData()
        try {
            mData = intent.getSerializableExtra("data") as Map<String, String>
            // A missing "type" extra gives -1.
            pushType = intent.getIntExtra("type", -1)
            if (mData != null) {
                mInStationName = mData!!["inStationName"]
                mOutStationName = mData!!["outStationName"]
                mInStationTime = mData!!["inTradeTime"]
                mOutStationTime = mData!!["outTradeTime"]
                mileage = mData!!["mileage"]
            }
        } catch (e: Exception) {
            toast(e.message.toString())
        }
        "进出站数据:${mData}       type:${pushType}".logI("RideSuccessPushActivity")
    }

    @SuppressLint("SetTextI18n")
    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.apply {
            // Only items of type ORDER_PAYED change the views. With times 3 and doneTimes 3, the
            // finished label shows, the button switches to the check text and "+0" appears in
            // grey. With doneTimes 1, it shows "+value". If several items match, the last one sets
            // the text.
            mIntegralList.observe(this@RideSuccessPushActivity, Observer {
                it.apply {
                    for (item in this) {
                        if ("ORDER_PAYED" == item.type) {
                            if (item.doneTimes == item.times) {
                                //已领取完
                                tv_integral_finished.visibility = View.VISIBLE
                                tv_receive_integral.text = getString(R.string.to_check)
                                tv_integral.setTextColor(resources.getColor(R.color.text666666))
                                tv_integral.text = "+0"
                            } else {
                                //领取积分
                                tv_integral.text = "+${item.value}"
                            }
                        }
                    }
                }
            })

            mAds.observe(this@RideSuccessPushActivity, Observer {
                // Only the first ad in a non-empty list is shown. An empty or null list leaves the
                // image and the ad field as they were.
                if (!it.isNullOrEmpty()) {
                    val ads = it.first()
                    ad = ads
                    // Loads the cover into the banner with corners rounded to 8 dp.
                    MyAppGlideModule.loadRoundImage(
                        this@RideSuccessPushActivity,
                        ads.cover,
                        8.dpToPx(),
                        iv_ride_su
                    )
                }
            })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initStationInfo() {
        // Each branch first sets the labels and values, and its last expression, a string resource
        // id, becomes the title passed to setText.
        tv_type_ride_suc.setText(if (pushType == 2) {
            tv_label_station_ride_su.setText(R.string.out_station_name)
            tv_label_time_ride_su.setText(R.string.out_station_time)
            tv_station_name_ride_su.text = mOutStationName
            // A null time leaves the view empty. Otherwise formatDate is given the pattern
            // yyyy-MM-dd HH:mm:ss.
            tv_time_ride_su.text = mOutStationTime?.let {
                it.formatDate(
                    "yyyy-MM-dd HH:mm:ss"
                )
            }
            tv_mileage.text = "+${mileage}"
            // The mileage block and its spacer appear only in the exit branch; the entry branch
            // never changes their visibility.
            cst_center.visibility = View.VISIBLE
            view_space_ride_su_1.visibility = View.VISIBLE
            tv_speech_ride_suc.text = getString(R.string.out_station_notice_msg_desc)
            R.string.out_station_notice_msg
        } else {
            tv_label_station_ride_su.setText(R.string.in_station_name)
            tv_label_time_ride_su.setText(R.string.in_station_time)
            tv_station_name_ride_su.text = mInStationName
            tv_time_ride_su.text = mInStationTime?.let {
                it.formatDate(
                    "yyyy-MM-dd HH:mm:ss"
                )
            }
            tv_speech_ride_suc.text = getString(R.string.in_station_notice_msg_desc)
            R.string.in_station_notice_msg
        })
    }

    /**
     * Gives the event description and id used for this screen's stay time, with the same
     * entry-or-exit choice as the click events.
     */
    override fun uploadStayTime(): Pair<String, String> {
        return Pair(if (pushType == 1) "进站推送" else "出站推送", if (pushType == 1) {
            "push_start_site"
        } else {
            "push_end_site"
        })
    }
}
