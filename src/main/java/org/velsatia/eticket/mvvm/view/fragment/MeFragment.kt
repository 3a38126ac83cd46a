/*
 * Drives the "me" tab: it shows the signed-in user's name, avatar, mileage, points, free-ride days
 * and check-in state, or placeholders when signed out, and routes taps to account screens and mall
 * web pages. Data flows from BaseUserInfoViewModel LiveData (userInfo, updateInfo,
 * mallFreeTravelDays, mRefreshStatus) into observers set up in subscribeUi, which call updateInfo
 * and setCheckState. loadData and onMResume start the view-model loads, and pull-to-refresh
 * reloads the score-day count and relies on mRefreshStatus to stop the spinner. Fields carry state
 * between calls: mAvatarUrl skips reloading the same avatar, mIsCanCheck gates check-in,
 * isOpenPayMethod allows one profile reload after visiting payment methods, and mBtnClickLastTime
 * debounces mall jumps. Every view lookup uses view!!, so these methods must run only while the
 * fragment's view exists.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.isVisible
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.PaymentMethodArgs
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.UserInfo
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.image.MyAppGlideModule
import org.velsatia.eticket.mvvm.view.activity.BigImageActivity
import org.velsatia.eticket.mvvm.view.activity.FeedBackActivity
import org.velsatia.eticket.mvvm.view.activity.FollowUsActivity
import org.velsatia.eticket.mvvm.view.activity.Fragment2ActivityLifecycle
import org.velsatia.eticket.mvvm.view.activity.HotLineActivity
import org.velsatia.eticket.mvvm.view.activity.InvoiceListActivity
import org.velsatia.eticket.mvvm.view.activity.MyIntegralActivity
import org.velsatia.eticket.mvvm.view.activity.MyJourneyActivity
import org.velsatia.eticket.mvvm.view.activity.PersonalInfoActivity
import org.velsatia.eticket.mvvm.view.activity.SettingActivity
import org.velsatia.eticket.mvvm.viewmodel.BaseUserInfoViewModel
import org.velsatia.eticket.widget.ItemInfoView
import org.velsatia.eticket.widget.PointImageView

/**
 * Implements Fragment2ActivityLifecycle, whose onMResume and onMPause hooks drive the refresh
 * logic here; onMPause is left empty.
 */
class MeFragment : BaseFragment<BaseUserInfoViewModel>(), Fragment2ActivityLifecycle {


    companion object {
        fun newInstance() = MeFragment()
    }

    override fun onMBackPress(): Boolean {
        return false
    }

    /**
     * On each resume, a signed-out user gets placeholder values and mAvatarUrl is cleared so the
     * avatar is loaded again after the next sign-in; a signed-in user gets a fresh score-day
     * count.
     */
    override fun onMResume() {
        if (!UserManager.getInstance().hasLogin()) {
            logI("setLogOutState", "setLogOutState")
            setLogOutState()
            mAvatarUrl = ""
        } else {
            mViewModel?.getTotalScoreDay(lifecycle)
        }

        // A null or false updateInfo value both count as not true here, so the profile is fetched
        // for a signed-in user unless an update has already been flagged.
        if (mViewModel?.updateInfo?.value != true && UserManager.getInstance().hasLogin()) {
            mViewModel?.getUserInfo()
        }

        // The name width is taken once: while nickNameMaxWidth stays 0, for example when view_max
        // has not been laid out and reports 0, the measurement is retried on the next resume.
        if (isLoadData() && nickNameMaxWidth == 0) {
            nickNameMaxWidth = view!!.findViewById<View>(R.id.view_max).width
            view!!.findViewById<TextView>(R.id.tv_name).maxWidth = nickNameMaxWidth
        }
    }

    override fun loadData() {
        // Shows the user info cached in the database first, then asks a signed-in user's score-day count.
        super.loadData()
        mViewModel?.getUserInfoFromDb()
        if (UserManager.getInstance().hasLogin()) {
            mViewModel?.getTotalScoreDay(lifecycle)
        }
    }

    override fun onMPause() {
    }

    /**
     * Resets the header to its signed-out look: R.string.not_login as the name, gray "-  -" for
     * mileage, points and free-ride days, a hidden verify badge and the default avatar drawable.
     */
    private fun setLogOutState() {
        view!!.findViewById<TextView>(R.id.tv_name).setText(R.string.not_login)
        setViewTextAndColor(view!!.findViewById(R.id.tv_mile_value),"-  -", R.color.text999999)
        setViewTextAndColor(view!!.findViewById(R.id.tv_integral_value),"-  -", R.color.text999999)
        setViewTextAndColor(view!!.findViewById(R.id.tv_mall_exchange_days),"-  -", R.color.text999999)
        view!!.findViewById<AppCompatImageView>(R.id.iv_verify).isVisible = false
        view!!.findViewById<ImageView>(R.id.iv_avatar).setImageResource(R.drawable.ic_avatar)
    }

    /**
     * color is a color resource id, resolved through the view's resources before it is applied
     * with the text.
     */
    private fun setViewTextAndColor(v: TextView, textString: String, color: Int) {
        v.setTextColor(v.resources.getColor(color))
        v.text = textString
    }

    override fun providerViewModel(): Class<BaseUserInfoViewModel> =
        BaseUserInfoViewModel::class.java

    override fun providerLayoutId(): Int = R.layout.fragment_me

    /**
     * Sets up pull-to-refresh (refresh only, no load-more) and two click listeners: the first
     * handles entries open to everyone, the second handles entries that need a signed-in user.
     */
    override fun initWidget() {
        view!!.findViewById<SmartRefreshLayout>(R.id.srl_fragment_me).run {
            setEnableLoadMore(false)
            setEnableRefresh(true)
        }
        // A signed-out user sends no request, so the spinner is stopped here at once before login
        // starts; for a signed-in user the spinner is stopped later by the mRefreshStatus
        // observer.
        view!!.findViewById<SmartRefreshLayout>(R.id.srl_fragment_me).setOnRefreshListener {
            if (UserManager.getInstance().hasLogin()) {
                mViewModel?.getTotalScoreDay(lifecycle)
            } else {
                view!!.findViewById<SmartRefreshLayout>(R.id.srl_fragment_me).finishRefresh()
                login()
            }
        }

        // Picks the action by comparing the clicked view with the view found for each id.
        val listener = View.OnClickListener {
            when (it) {
                view!!.findViewById<ItemInfoView>(R.id.tv_system_setting) -> {
                    activity?.startActivity(SettingActivity::class.java)
                }

                view!!.findViewById<ItemInfoView>(R.id.tv_follow_us) -> {
                    uploadClickEvent("我的_关注我们_click", "mine_follow_us")
                    activity?.startActivity(FollowUsActivity::class.java)
                }

                view!!.findViewById<ItemInfoView>(R.id.tv_online_server) -> {
                    uploadClickEvent("我的_服务热线_click", "mine_hotline")
                    activity?.startActivity(HotLineActivity::class.java)
                }

                view!!.findViewById<ItemInfoView>(R.id.item_lost_found) -> {
                    WebArgs(
                        url = "https://portal.example/op/page/#/losers",
                        resTitle = R.string.menu_lost_and_found
                    ).launch(activity!!)
                }

                view!!.findViewById<ItemInfoView>(R.id.item_travel_guide) -> {
                    uploadClickEvent(
                        desc = "乘车_乘车指南_click",
                        clickId = "by_bus_toGuide_click")
                    goWeb(mRideGuide, R.string.menu_ride_guide)
                }
            }
        }

        setOnClickListener(
            view!!.findViewById(R.id.tv_system_setting),
            view!!.findViewById(R.id.tv_follow_us),
            view!!.findViewById(R.id.item_hot_line),
            view!!.findViewById(R.id.item_lost_found),
            view!!.findViewById(R.id.item_travel_guide),
            view!!.findViewById(R.id.tv_online_server),
            listener = listener
        )


        // Every branch here needs a signed-in user; any tap while signed out goes to login()
        // instead, whichever view was tapped.
        val listener2 = View.OnClickListener {
            if(UserManager.getInstance().hasLogin()) {
                when (it) {
                    view!!.findViewById<LinearLayout>(R.id.ll_mall) -> {
                        jumpMall("/mall-client/score/?plat=syx")
                        uploadClickEvent("我的_免费乘车天数_click", "mine_freeRideDays_click")
                    }
                    view!!.findViewById<ItemInfoView>(R.id.tv_mall_online_server) -> {
                        jumpMall("/mall-client/chatView/?plat=syx")
                        uploadClickEvent("我的_电商客服_click", "mine_mallService_click")
                    }
                    view!!.findViewById<ItemInfoView>(R.id.tv_my_address) -> {
                        jumpMall("/mall-client/order/addr/?plat=syx")
                        uploadClickEvent("我的_常用地址_click", "mine_commonAddress_click")
                    }
                    view!!.findViewById<TextView>(R.id.tv_mall_read_all) -> {
                        jumpMall("/mall-client/order/?plat=syx")
                        uploadClickEvent("我的_查看全部订单_click", "mine_viewUserOrder_click")
                    }
                    // The icon and the label of each order-status entry share one branch, so
                    // either opens the same mall order list with the same orderStatus filter.
                    view!!.findViewById<PointImageView>(R.id.iv_wait_payment), view!!.findViewById<TextView>(R.id.tv_wait_payment) -> {
                        jumpMall("/mall-client/order/?plat=syx&orderStatus=0")
                        uploadClickEvent("我的_待付款_click", "mine_waitPay_click")
                    }
                    view!!.findViewById<PointImageView>(R.id.iv_wait_shipments), view!!.findViewById<TextView>(R.id.tv_wait_shipments) -> {
                        jumpMall("/mall-client/order/?plat=syx&orderStatus=2")
                        uploadClickEvent("我的_待发货_click", "mine_waitSend_click")
                    }
                    view!!.findViewById<PointImageView>(R.id.iv_delivered), view!!.findViewById<TextView>(R.id.tv_delivered) -> {
                        jumpMall("/mall-client/order/?plat=syx&orderStatus=3")
                        uploadClickEvent("我的_已发货_click", "mine_delivered_click")
                    }

                    view!!.findViewById<PointImageView>(R.id.iv_completed), view!!.findViewById<TextView>(R.id.tv_completed) -> {
                        jumpMall("/mall-client/order/?plat=syx&orderStatus=4")
                        uploadClickEvent("我的_已完成_click", "mine_completed_click")
                    }

                    view!!.findViewById<PointImageView>(R.id.iv_after_sale), view!!.findViewById<TextView>(R.id.tv_after_sale) -> {
                        jumpMall("/mall-client/afterSale/?plat=syx")
                        uploadClickEvent("我的_售后_click", "mine_afterSale_click")
                    }
                    view!!.findViewById<LinearLayout>(R.id.ll_mile) -> {
                        uploadClickEvent(desc = "我的_里程_click", clickId = "mine_mileage_click")
                        sendStatistics("me_mileage")
                        WebArgs(
                            url = "https://portal.example/op/page/#/myjourney",
                            resTitle = R.string.my_mileage,
                            shouldUploadStayTime = true,
                            eventId = "mine_mileage",
                            eventDsc = "里程"
                        ).launch(getAttachActivity()!!)
                    }

                    view!!.findViewById<LinearLayout>(R.id.ll_point) -> {
                        uploadClickEvent("我的_积分_click", "mine_integral_click")
                        sendEventAndStartActivity("me_integral", MyIntegralActivity::class.java)
                    }
                    view!!.findViewById<ImageView>(R.id.iv_avatar), view!!.findViewById<TextView>(R.id.tv_name) -> {
                        sendEventAndStartActivity("me_userinfo", PersonalInfoActivity::class.java)
                    }
                    // The tap is always logged, but the check-in request is sent only while
                    // mIsCanCheck is true, which setCheckState derives from the latest user info.
                    view!!.findViewById<TextView>(R.id.tv_check_in) -> {
                        uploadClickEvent(desc = "签到_click", clickId = "mine_signin")
                        sendStatistics("me_signin")
                        if (mIsCanCheck) {
                            mViewModel?.getScores("CHECK", isCheck = true)
                        }
                    }
                    view!!.findViewById<ItemInfoView>(R.id.tv_my_invoice) -> {
                        uploadClickEvent("我的_我的发票_click", "mine_invoice")
                        sendEventAndStartActivity("me_invoice", InvoiceListActivity::class.java)
                    }
                    view!!.findViewById<ItemInfoView>(R.id.tv_my_journey) -> {
                        uploadClickEvent("我的_我的行程_click", "mine_trip_listclick")
                        sendEventAndStartActivity("me_itinerary", MyJourneyActivity::class.java)
                    }
                    // Setting isOpenPayMethod lets getUserInfo reload the profile once, on the
                    // next updateInfo pass that finds the user not yet verified.
                    view!!.findViewById<ItemInfoView>(R.id.tv_payment_method) -> {
                        uploadClickEvent("我的_支付方式_click", "mine_paymethod_click")
                        isOpenPayMethod = true
                        sendStatistics("me_payment_method")

                        PaymentMethodArgs(from = 2).launch(activity!!)
                    }

                    view!!.findViewById<ItemInfoView>(R.id.tv_feed_back) -> {
                        sendEventAndStartActivity("me_feedback", FeedBackActivity::class.java)
                    }
                }
            }else{
                login()
            }
        }

        setOnClickListener(
            view!!.findViewById(R.id.tv_check_in),
            view!!.findViewById(R.id.tv_my_invoice),
            view!!.findViewById(R.id.tv_my_journey),
            view!!.findViewById(R.id.tv_payment_method),
            view!!.findViewById(R.id.tv_feed_back),
            view!!.findViewById(R.id.iv_avatar),
            view!!.findViewById(R.id.tv_name),
            view!!.findViewById(R.id.ll_mile),
            view!!.findViewById(R.id.ll_point),
            view!!.findViewById(R.id.tv_mall_read_all),
            view!!.findViewById(R.id.iv_wait_payment),
            view!!.findViewById(R.id.tv_wait_payment),
            view!!.findViewById(R.id.iv_wait_shipments),
            view!!.findViewById(R.id.tv_wait_shipments),
            view!!.findViewById(R.id.iv_delivered),
            view!!.findViewById(R.id.tv_delivered),
            view!!.findViewById(R.id.iv_completed),
            view!!.findViewById(R.id.tv_completed),
            view!!.findViewById(R.id.iv_after_sale),
            view!!.findViewById(R.id.tv_after_sale),
            view!!.findViewById(R.id.tv_my_address),
            view!!.findViewById(R.id.tv_mall_online_server),
            view!!.findViewById(R.id.ll_mall),
            listener = listener2
        )
    }

    override fun pageName(): Int {
        return R.string.nav_me
    }

    /**
     * Set when the payment method screen is opened and cleared by getUserInfo after it starts one
     * profile reload.
     */
    private var isOpenPayMethod = false
    /**
     * Zero means no mall jump has launched yet; otherwise it holds the last launch time in
     * milliseconds.
     */
    private var mBtnClickLastTime = 0L // 上次触发点击的时间
    /**
     * Relative path; goWeb prefixes it with the portal base address.
     */
    private val mRideGuide = "page/#/guidemerge"

    /**
     * 防抖跳转
     */
    private fun antiShake(path: String) {
        // 解决重复点击
        val isFirstClick = mBtnClickLastTime == 0L // 首次点击
        // The first jump launches at once; later jumps launch only if more than 1000 ms passed
        // since the last launch, e.g. a launch at t=5000 blocks a tap at 5800 but allows one at
        // 6100. Ignored taps do not move the timestamp, so steady tapping still lets one launch
        // through about each second.
        if (isFirstClick) {
            WebArgs(path, fromType = "mall").launch(getAttachActivity()!!)
            mBtnClickLastTime = System.currentTimeMillis()
        }
        if (!isFirstClick && System.currentTimeMillis() - mBtnClickLastTime > 1000) {
            mBtnClickLastTime = System.currentTimeMillis()
            WebArgs(path, fromType = "mall").launch(getAttachActivity()!!)
        }
    }


    /**
     * Prefixes the mall base address to the path, so every mall entry shares the same debounce
     * timer.
     */
    private fun jumpMall(address: String) {
        antiShake("https://shop.example$address")
    }

    /**
     * Built lazily on first access, which needs the fragment view to exist at that moment.
     */
    private val mMallWidgetList: ArrayList<View> by lazy {
        arrayListOf<View>().apply {
            add(view!!.findViewById<TextView>(R.id.tv_mall_read_all))
            add(view!!.findViewById<PointImageView>(R.id.iv_wait_payment))
            add(view!!.findViewById<PointImageView>(R.id.iv_wait_shipments))
            add(view!!.findViewById<PointImageView>(R.id.iv_delivered))
            add(view!!.findViewById<PointImageView>(R.id.iv_completed))
            add(view!!.findViewById<PointImageView>(R.id.iv_after_sale))
        }
    }

    /**
     * Prefixes url with the portal base and always tags the page with the ride-guide event id and
     * stay-time upload, whatever url is passed.
     */
    private fun goWeb(url: String, title: Int) {
        WebArgs(
            "https://portal.example/op/$url",
            title, shouldUploadStayTime = true, eventId = "by_bus_toGuide",
            eventDsc = "乘车指南_详情"
        ).launch(activity!!)
    }

    /**
     * The statistic is sent even when no activity is attached, in which case nothing is started.
     */
    private fun <T : Any?> sendEventAndStartActivity(eventName: String, cls: Class<T>) {
        sendStatistics(eventName)
        activity?.startActivity(cls)
    }

    /**
     * Opens BigImageActivity with a shared-element transition from iv_avatar named by
     * R.string.avatar_transition_name; a null or empty avatar starts nothing.
     */
    private fun startTransition() {
        val avatar = UserManager.getInstance().user?.avator

        if (!avatar.isNullOrEmpty()) {
            activity?.run {
                val intent = Intent(this, BigImageActivity::class.java)
                val options: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    view!!.findViewById<ImageView>(R.id.iv_avatar),
                    getString(R.string.avatar_transition_name)
                )
                startActivity(intent,options.toBundle())
            }
        }
    }

    private var mIsCanCheck = false

    private fun setCheckState(userInfo: UserInfo?) {
        // A null userInfo, as when signed out or not yet loaded, also counts as able to check in,
        // showing R.string.check_in on a yellow background; only info with isCheck true switches
        // to the checked text on gray.
        mIsCanCheck = userInfo == null || !userInfo.isCheck

        view!!.findViewById<TextView>(R.id.tv_check_in).run {
            text = getString(if(mIsCanCheck) R.string.check_in else R.string.cheked)
            setBackgroundResource(if(mIsCanCheck) R.drawable.bg_yellow_round else R.drawable.bg_gray_round)
        }
    }

    /**
     * Zero means the name's maximum width has not been measured yet.
     */
    private var nickNameMaxWidth: Int = 0
    /**
     * Last avatar url handed to Glide; empty means none has been loaded since start or sign-out.
     */
    private var mAvatarUrl: String = ""


    /**
     * Fills the header from userInfo, or falls back to setLogOutState when it is null;
     * setCheckState runs in both cases.
     */
    private fun updateInfo(userInfo: UserInfo?) {
        userInfo?.run {
            // With no avatar loaded yet, any non-blank url is loaded; afterwards a url is loaded
            // only when it is not the same String object stored in mAvatarUrl.
            if (mAvatarUrl.isEmpty()) {
                user.avator?.run {
                    if (this.isNotBlank()) {
                        MyAppGlideModule.loadAvatar(context!!, this, view!!.findViewById(R.id.iv_avatar))
                        mAvatarUrl = this
                    }
                }
            } else {
                user.avator?.run {
                    if (this.isNotBlank() && mAvatarUrl !== this) {
                        MyAppGlideModule.loadAvatar(context!!, this, view!!.findViewById(R.id.iv_avatar))
                        mAvatarUrl = this
                    }
                }
            }
            // A null or empty nickname shows R.string.not_set instead.
            if (user.nickName.isNullOrEmpty()){
                view!!.findViewById<TextView>(R.id.tv_name).setText(R.string.not_set)
            }else{
                view!!.findViewById<TextView>(R.id.tv_name).run {
                    text = user.nickName
                }
            }

            // Mileage is divided by 1000 before being formatted into R.string.mine_mileage.
            setViewTextAndColor(
                view!!.findViewById(R.id.tv_mile_value),
                getString(R.string.mine_mileage, user.mileage / 1000),
                R.color.text333333
            )

            setViewTextAndColor(
                view!!.findViewById(R.id.tv_integral_value),
                user.score.toString(),
                R.color.text333333
            )

            // For an unverified user the badge is hidden and getUserInfo is called, which reloads
            // only if isOpenPayMethod was set.
            view!!.findViewById<AppCompatImageView>(R.id.iv_verify).isVisible = if (!UserManager.getInstance()
                    .hasVerified()
            ) {
                getUserInfo()
                false
            } else {
                true
            }

        } ?: setLogOutState()

        setCheckState(userInfo)
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.apply {
            // A true updateInfo redraws from UserManager's loginInfo rather than from the view
            // model's userInfo; false is ignored.
            updateInfo.observe(this@MeFragment) {
                if (it) {
                    updateInfo(UserManager.getInstance().loginInfo)
                }
            }
            userInfo.observe(this@MeFragment) {
                updateInfo(it)
            }

            // Keeps at most one decimal digit and drops it when it is zero, e.g. 12.35 becomes
            // "12.3天" and 12.0 becomes "12天"; text without "." is shown as it is.
            mallFreeTravelDays.observe(this@MeFragment){
                var data = it.toString()
                if(data.contains(".")){
                    val list = data.split(".")
                    data = list[0];
                    val surplus = list[1].substring(0,1)
                    data += if (surplus != "0") ".$surplus" else ""
                }
                setViewTextAndColor(
                    view!!.findViewById(R.id.tv_mall_exchange_days),
                    "${data}天",
                    R.color.text333333
                )
            }

            // Any emitted value, whatever it holds, stops the pull-to-refresh spinner.
            mRefreshStatus.observe(this@MeFragment) {
                view!!.findViewById<SmartRefreshLayout>(R.id.srl_fragment_me).finishRefresh()
            }
        }
    }

    /**
     * Clears the flag before reloading, so one visit to the payment method screen causes at most
     * one profile reload.
     */
    private fun getUserInfo() {
        if (isOpenPayMethod) {
            isOpenPayMethod = false
            mViewModel?.getUserInfo()
        }
    }
}
