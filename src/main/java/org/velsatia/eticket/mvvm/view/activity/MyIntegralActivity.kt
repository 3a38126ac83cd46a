/*
 * Shows the user's points total and a list of point-earning tasks, each with a button to claim
 * points or go and do the task. Each resume, and each tap on the error view, asks the view model
 * for user info. The user-info observer writes the score and only then requests the task list. The
 * list observer rebuilds every row, so the list refreshes only through this chain. Each row's
 * counters decide whether a finished label or an action button shows, and what a tap does.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_my_integral.*
import org.velsatia.eticket.R
import org.velsatia.eticket.args.MainArgs
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.IntegraItem
import org.velsatia.eticket.data.UserInfo
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.mvvm.viewmodel.IntegralViewModel

class MyIntegralActivity : BaseActivity<IntegralViewModel>() {

    override fun providerLayoutId(): Int = R.layout.activity_my_integral

    override fun providerToolbar(): Toolbar? = findViewById(R.id.top_toolbar)

    override fun providerTitle(): Int = R.string.my_integral

    override fun setHomeAsUpEnabled(): Boolean = true

    override fun isSetInnerLayoutFullScreen(): Boolean = true

    override fun providerViewModel(): Class<IntegralViewModel> = IntegralViewModel::class.java

    override fun initWidget() {
        setToolbarFeature()
        // Retrying fetches user info rather than the list, because the list request is chained
        // after user info arrives.
        network_error.setOnClickListener {
            mViewModel?.getUserInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so claims made here or tasks done in the
        // personal-info or web screens show up without a manual refresh.
        mViewModel?.getUserInfo()
    }

    /**
     * Looks up the same toolbar that providerToolbar returns, then clears the toolbar and title
     * backgrounds and makes the back icon and title white and bold.
     */
    private fun setToolbarFeature() {
        val mToolbar = findViewById<Toolbar>(R.id.top_toolbar)
        mToolbar.background = null
        mToolbar.setNavigationIcon(R.drawable.svg_ic_arrow_back_white)
        val mTvTitle = findViewById<TextView>(R.id.top_title)
        mTvTitle.background = null
        mTvTitle.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        mTvTitle.typeface = Typeface.DEFAULT_BOLD
        mTvTitle.textSize = 20f
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.let {
            it.mNetError.observe(this, Observer { isShow ->
                network_error.visibility = if (isShow) View.VISIBLE else View.GONE
            })
            it.mIntegralList.observe(this, Observer { list ->
                addView(list)
            })
            it.updateUserInfo.observe(this, Observer { userInfo: UserInfo? ->
                tv_my_integral.text = if (userInfo?.user == null) {
                    "0"
                } else {
                    "${userInfo.user.score}"
                }
                // The list is requested only here, so it is never loaded before the score is
                // shown.
                mViewModel?.getIntegralList()
            })
        }
    }

    private fun addView(list: ArrayList<IntegraItem>) {
        // Clearing first means each emission fully replaces the rows, and an empty list leaves the
        // container empty.
        container_my_integral.removeAllViews()
        list.forEach { item ->
            val view = layoutInflater.inflate(R.layout.item_my_integral, null)
            val imageItem = view.findViewById<ImageView>(R.id.iv_item_my_integral)
            val typeItem = view.findViewById<TextView>(R.id.type_item_my_integral)
            val tvIntegralPercent = view.findViewById<TextView>(R.id.tv_integral_percent)
            val addIntegral = view.findViewById<TextView>(R.id.tv_add_integral)
            val mTvFinished = view.findViewById<TextView>(R.id.tv_finished_my_integral)
            val mTvClickReceive = view.findViewById<TextView>(R.id.tv_click_receive)
            // Any type not listed here falls back to the check-in icon.
            imageItem.setImageResource(when (item.type) {
                "UPLOAD_AVATAR" -> R.drawable.svg_ic_up_avatar_integral
                "STATION_CHECK" -> R.drawable.svg_ic_station_puch_integral
                "CHECK" -> R.drawable.svg_ic_check_integral
                "ORDER_PAYED" -> R.drawable.svg_ic_ride_integral
                "SET_NICKNAME" -> R.drawable.svg_ic_modify_nick_integral
                else -> R.drawable.svg_ic_check_integral
            })
            typeItem.text = item.name
            addIntegral.text = getString(R.string.add_score, item.value)
            // One-time tasks use doneTimes and ungetTimes as 0/1 flags, while repeating tasks
            // compare doneTimes against times.
            if (item.isOnce) {
                if (item.type == "STATION_CHECK") {
                    // Station check-in always offers a detail link that opens the web page,
                    // whatever its counters say.
                    mTvClickReceive.text = getString(R.string.check_detail)
                    mTvClickReceive.setOnClickListener {
                        uploadClickEvent("站点打卡_click", "mine_integral_site")
                        sendStatistics("me_integral_clock")
                        WebArgs(
                            "https://app.example/op/station-punch/",
                            R.string.station_punch
                        ).launch(this)
                    }
                } else {
                    // 判断是否完成(上传头像/设置昵称)
                    if (item.doneTimes == 1) {
                        // A one-time task with doneTimes 1 shows only the finished label.
                        setFinishedView(true, mTvFinished, mTvClickReceive)
                    } else {
                        // 判断是否可以领取(上传头像/设置昵称)
                        if (item.ungetTimes == 1) {
                            // With ungetTimes 1 the reward is claimable, and a tap asks the view
                            // model to grant points for this item's type.
                            setFinishedView(false, mTvFinished, mTvClickReceive)
                            mTvClickReceive.text = getString(R.string.click_receive)
                            mTvClickReceive.setOnClickListener {
                                uploadClickEvent("设置昵称_click", "mine_integral_nickname")
                                sendStatistics("me_integral_nike_name")
                                mViewModel?.getScores(item.type)
                            }
                        } else {
                            // 不可领取，点击跳转去完成
                            if (item.doneTimes == 0 && item.ungetTimes == 0) {
                                val type = item.type
                                setFinishedView(false, mTvFinished, mTvClickReceive)
                                mTvClickReceive.text = getString(R.string.to_finish)
                                mTvClickReceive.setOnClickListener {
                                    uploadClickEvent(
                                        (type == "SET_NICKNAME").thenWithReturn { "设置昵称_click" }
                                            .elseWithReturn { "上传头像_click" },
                                        (type == "SET_NICKNAME").thenWithReturn { "mine_integral_nickname" }
                                            .elseWithReturn { "mine_integral_headerimg" }
                                    )
                                    sendStatistics("me_integral_head_img")
                                    startActivity(PersonalInfoActivity::class.java)
                                }
                            }
                        }
                    }
                }
            } else {
                // Shows progress from the fraction string, for example doneTimes 2 and times 5
                // give two of five.
                tvIntegralPercent.text = getString(R.string.fraction, item.doneTimes, item.times)
                // Only exact equality counts as finished. The cycle "date" picks the daily text,
                // "week" the weekly text, and any other value the yearly text.
                if (item.doneTimes == item.times) {
                    setFinishedView(true, mTvFinished, mTvClickReceive)
                    when (item.cycle) {
                        "date" -> //每天
                            mTvFinished.text = getString(R.string.today_finish)
                        "week" -> //每周
                            mTvFinished.text = getString(R.string.week_finish)
                        else -> mTvFinished.text = getString(R.string.year_finish)
                    }
                } else {
                    setFinishedView(false, mTvFinished, mTvClickReceive)
                    // 判断是否可以领取
                    if (item.ungetTimes == 0) {
                        val type = item.type
                        when (type) {
                            "ORDER_PAYED" -> {
                                mTvClickReceive.text = getString(R.string.to_by_metro)
                                mTvClickReceive.setOnClickListener {
                                    uploadClickEvent("乘车_click", "mine_integral_bybus")
                                    sendStatistics("me_integral_go_ride")
                                    // 跳转到乘车tab页面
                                    MainArgs(2).launch(this)
                                }
                            }
                            "CHECK" -> {
                                mTvClickReceive.text = getString(R.string.check_in)
                                mTvClickReceive.setOnClickListener {
                                    uploadClickEvent("签到_click", "mine_integral_signin")
                                    sendStatistics("me_integral_sign_in")
                                    // Check-in both performs and claims in one call, flagged by
                                    // isCheck.
                                    mViewModel?.getScores(item.type, isCheck = true)
                                }
                            }
                            else -> {
                            }
                        }
                    } else {
                        // Points are waiting. CHECK items still read as check-in, and every other
                        // type reads as click-to-receive.
                        mTvClickReceive.text = if (item.type == "CHECK") {
                            getString(R.string.check_in)
                        } else {
                            getString(R.string.click_receive)
                        }
                        mTvClickReceive.setOnClickListener {
                            if (item.type == "CHECK") uploadClickEvent("签到_click", "mine_integral_signin")
                            // isCheck is true only for CHECK, matching the branch above. Only
                            // CHECK uploads a click event here.
                            mViewModel?.getScores(item.type, isCheck = item.type == "CHECK")
                        }
                    }
                }
            }
            // Rows are added in list order, so the view model's ordering is the display order.
            container_my_integral.addView(view)
        }
    }

    /**
     * Always shows exactly one of the finished label and the action button, never both.
     */
    private fun setFinishedView(isFinished: Boolean, mTvFinished: TextView, mTvClickReceive: TextView) {
        if (isFinished) {
            mTvFinished.visibility = View.VISIBLE
            mTvClickReceive.visibility = View.GONE
        } else {
            mTvFinished.visibility = View.GONE
            mTvClickReceive.visibility = View.VISIBLE
        }
    }

    /**
     * Returns the name and key pair that the base class uses when it uploads time spent on this
     * screen.
     */
    override fun uploadStayTime() = Pair("积分", "mine_integral")
}
