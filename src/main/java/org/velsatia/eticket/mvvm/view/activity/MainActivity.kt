/*
 * Hosts the app's five tab pages in a pager that only a custom bottom bar switches, and runs the
 * start-up sequence around them. onCreate starts AdDownloadService, registers the auth-token
 * receiver and the ride event, then runs a chain of prompts: agreement, password setup,
 * notification permission. Results from MainViewModel arrive through the LiveData observers set in
 * subscribeUi and drive update dialogs, download notifications, page jumps and campaign ads. Tab
 * changes all pass through onItemClick, which restyles the bar, reports how long the old tab was
 * shown and forwards resume and pause to the pages. The flags isSkip, isSysPush, isInit and
 * isLoadAds keep each of these steps from repeating.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.app.Activity
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.AD_RULE_EVERY
import org.velsatia.eticket.data.AD_TYPE_FLOAT
import org.velsatia.eticket.data.AdMain
import org.velsatia.eticket.extentions.getScreenSize
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Observer
import cn.jpush.android.api.JPushInterface
import com.airbnb.lottie.LottieAnimationView
import java.io.Serializable
import org.velsatia.eticket.R
import org.velsatia.eticket.adapter.MFragmentAdapter
import org.velsatia.eticket.alipay.AliPayInsideHelper
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.MainArgs
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.checkNotificationPermission
import org.velsatia.eticket.extentions.goAppNoticeSetting
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.getCurrentTime
import org.velsatia.eticket.image.MyAppGlideModule
import org.velsatia.eticket.liveeventbus.LiveEventBus
import org.velsatia.eticket.mvvm.view.fragment.HomeFragment
import org.velsatia.eticket.mvvm.view.fragment.MeFragment
import org.velsatia.eticket.mvvm.view.fragment.MemberFragment
import org.velsatia.eticket.mvvm.view.fragment.SyxMallFragment
import org.velsatia.eticket.mvvm.view.fragment.TravelQrCodeFragment
import org.velsatia.eticket.mvvm.viewmodel.MainViewModel
import org.velsatia.eticket.receiver.AliPayAuthTokenReceiver
import org.velsatia.eticket.service.AdDownloadService
import org.velsatia.eticket.widget.AdDialog
import org.velsatia.eticket.widget.AgreementDialog
import org.velsatia.eticket.widget.MViewPager
import org.velsatia.eticket.widget.UpdateDialog
import org.velsatia.eticket.widget.VectorImageText
import org.velsatia.eticket.widget.VectorLottieImageText

/**
 * The view model type given here must match the class returned by providerViewModel; mViewModel is
 * read null-safely everywhere below.
 */
class MainActivity : ImmersiveActivity<MainViewModel>() {

    var mAdView: View? = null
    /**
     * Set to true by the ad observer as soon as any ad list arrives; from then on
     * judgeActivityAdTime stops asking the view model for ads.
     */
    var isLoadAds: Boolean = false
    /**
     * Obtained lazily by initNotificationManager, which runs only when an update dialog is shown.
     * showDownloadProgress posts nothing while this is still null.
     */
    var manager: NotificationManager? = null
    /**
     * Filled from the launch intent by getBundleData and replaced in onNewIntent. A non-null
     * dataMap marks a launch that carries push data.
     */
    private var mArgs: MainArgs? = null
    /**
     * Start of the current tab's stay in milliseconds. It is set in onCreate and reset by
     * uploadTime on every tab change.
     */
    private var mPageStayStartTime: Long = 0L

    /**
     * Page indices in the pager. They match the order in which mAdapter adds the fragments, and
     * goPage maps each of them to its bottom-bar view.
     */
    companion object {
        const val FRAGMENT_HOME = 0
        const val FRAGMENT_MALL = 1
        const val FRAGMENT_QR_CODE = 2
        const val FRAGMENT_MEMBER = 3
        const val FRAGMENT_ME = 4
    }

    /**
     * Built on the first progress update and then reused, so each later update only changes the
     * progress value before re-posting.
     */
    var builder: NotificationCompat.Builder? = null
    /**
     * The same lazy instance is registered in onCreate and unregistered in onDestroy, so both
     * calls see one receiver.
     */
    private val mAuthTokenReceiver: AliPayAuthTokenReceiver by lazy { createAuthTokenReceiver() }
    private var mUpdateDialog: Dialog? = null
    /**
     * Becomes true once the view model has delivered a skip type; skipType then returns at once,
     * so the landing redirect happens at most once.
     */
    private var isSkip: Boolean = false
    /**
     * True when the launch carried push data. skipType then does nothing, so a push target is not
     * overridden by the landing redirect.
     */
    private var isSysPush: Boolean = false
    override fun isSetInnerLayoutFullScreen(): Boolean = true
    /**
     * Stay time for this screen is reported per tab from uploadTime, not once for the whole
     * activity.
     */
    override fun isManualStatistics() = true
    override fun providerLayoutId(): Int = R.layout.activity_main


    /**
     * These dialogs are built on first use. The agreement dialog's own listeners refer to
     * mAgreementDialog, which works because they only run after the lazy value exists.
     */
    private val mExitDialog: Dialog by lazy { createExitDialog() }
    private val mAgreementDialog: AgreementDialog by lazy { createAgreementDialog() }
    val mAdDialog: AdDialog by lazy { AdDialog(this) }
    val mAdFloatDialog: Dialog by lazy { createAdFloatDialog() }

    /**
     * Sends ACTION_MAIN with CATEGORY_HOME, so the launcher comes to the front and this activity
     * stays in its task instead of finishing.
     */
    fun back2Home() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    /**
     * The visible page gets the back press first. Only when its onMBackPress returns false is the
     * exit confirmation shown.
     */
    override fun onBackPressed() {
        if (!getCurrentFragmentDelegate()?.onMBackPress()!!) {
            mExitDialog.show()
        }
    }

    override fun providerViewModel(): Class<MainViewModel> = MainViewModel::class.java

    //-----------------------------------------------方法----------------------------------------------------
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Home is the first page shown, so its stay time is counted from here.
        mPageStayStartTime = System.currentTimeMillis()
        // Home is selected at start without a tap, so its icon state is set here directly instead
        // of through changeTextColor.
        findViewById<VectorLottieImageText>(R.id.nav_home).setProgress(0.5f)
        // From API 26 on, the platform requires startForegroundService for a service started this
        // way, and that service must then go to the foreground itself.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            startForegroundService(Intent(this, AdDownloadService::class.java))
        } else {
            startService(Intent(this, AdDownloadService::class.java))
        }
        // A launch from a push is handed to the view model. The result comes back through
        // startIntent or openPage, and isSysPush blocks the landing redirect.
        if (mArgs?.dataMap != null) {
            isSysPush = true
            mViewModel?.handleNotification(mArgs)
        }
        logI("isSysPush = $isSysPush")

        //注册“阿里Token过期”通知
        AliPayInsideHelper.registerAliPayAuthTokenInvalid(mAuthTokenReceiver)

        // The answer arrives through mAppVersion, observed in subscribeUi, which decides whether
        // and how the update dialog appears.
        mViewModel?.checkUpdate()

        //注册上车
        registerRideNotification()
        //检查通知权限
        checkNotificationPermissionSwitch()

        //用户协议
        showProtocol()
        // Runs after showProtocol, so on first launch the password prompt can be shown while the
        // agreement dialog is also up.
        guideUserSetPassWord()

        //清空缓存
        cleanCache()
        getMallUserSign()
        setJpush()
    }

    /**
     * Uses the logged-in user's id as the push alias so pushes can be aimed at that user. Nothing
     * is set when logged out or when user is null.
     */
    private fun setJpush() {
        if (UserManager.instance.hasLogin()){
            UserManager.instance.user?.run {
                JPushInterface.setAlias(this@MainActivity, 0, userId)
            }
        }
    }

    /**
     * Asks the view model for a mall sign only for a logged-in user whose saved sign is null or
     * empty. An existing sign is kept as it is.
     */
    private fun getMallUserSign() {
        logI("mallUserSign = ${SpHelper.instance.getMallUserSign()}", "mallUserSign")
        if (UserManager.instance.hasLogin()) {
            val mallUserSign = SpHelper.instance.getMallUserSign()
            if (mallUserSign == "" || mallUserSign == null) {
                mViewModel?.getMallUserSign(1)
            }
        }
    }

    /**
     * Compares the literal 228 with the saved version. On a mismatch it clears the WebView cache,
     * including disk files, through a throwaway WebView on the application context, then saves
     * 228. For example, saved 227 leads to a clear and a save; the next launch finds them equal
     * and skips.
     */
    private fun cleanCache() {
        val appVersion = 228
        if (appVersion != SpHelper.instance.getAppVersion()) {
            logI("WebView -------------- 清除缓存 version = $appVersion, saveV = ${SpHelper.instance.getAppVersion()}")
            val webView = WebView(EApplication.instance)
            webView.clearCache(true)
            SpHelper.instance.saveAppVersion(228)
        }
    }

    /**
     * Logged-in users are recorded as having agreed and go straight on. Logged-out users go on
     * only if the agreement was already shown; otherwise the agreement dialog is shown, and its
     * confirm button calls skipType later. So skipType never runs before the agreement is settled.
     */
    private fun showProtocol() {
        val hasLogin = UserManager.instance.hasLogin()
        if (hasLogin) {
            SpHelper.instance.setUserProtocolAgree()
            skipType()
        }
        if (!hasLogin) {
            val protocolShow = UserManager.instance.isProtocolShow
            if (protocolShow) {
                skipType()
            }
            if (!protocolShow) {
                mAgreementDialog.show()
            }
        }
    }

    /**
     * Observing with this activity as owner ties the observer to its lifecycle. The sender must
     * post a Pair whose first value is an Int ride type and whose second is a String map, because
     * both are cast without checks before being passed to RideSuccessPushActivity.
     */
    private fun registerRideNotification() {
        LiveEventBus.get().with("getInStationOrGetOut", Pair::class.java).observe(this,
            Observer<Pair<*, *>> {
                val map = it.second as Map<String, String>
                logI("Mainactivity getInStationOrGetOut收到的数据:$map","push")
                val intent = Intent(this@MainActivity, RideSuccessPushActivity::class.java)
                intent.putExtra("data", map as Serializable)
                intent.putExtra("type", it.first as Int)
                startActivity(intent)
            }
        )
    }

    /**
     * Rebuilds the launch arguments from the current intent. onNewIntent does the same for later
     * intents.
     */
    override fun getBundleData() {
        intent.run {
            mArgs = MainArgs.deserializeFrom(this)
        }

    }

    /**
     * Forwarding waits until the window has had focus once (isInit), so the first resume after
     * creation is not passed to the page.
     */
    override fun onResume() {
        super.onResume()
        if (isInit) {
            getCurrentFragmentDelegate()?.onMResume()
        }
    }

    /**
     * These two pages are kept in fields so that they can be referred to after the adapter is
     * built; onActivityResult forwards to the QR page.
     */
    private val mHomeFragment = HomeFragment.newInstance()
    private val mTravelQrCodeFragment = TravelQrCodeFragment.newInstance()

    /**
     * The order of addFragment calls sets each page's index, which must stay equal to the
     * FRAGMENT_ constants used by goPage and onItemClick.
     */
    private val mAdapter: MFragmentAdapter by lazy {
        MFragmentAdapter(supportFragmentManager).apply {
            addFragment(mHomeFragment, getString(R.string.nav_home))
            addFragment(SyxMallFragment.newInstance(), getString(R.string.nav_mall))
            addFragment(mTravelQrCodeFragment, getString(R.string.nav_qr_code))
            addFragment(MemberFragment.newInstance(), getString(R.string.nav_member))
            addFragment(MeFragment.newInstance(), getString(R.string.nav_me))
        }
    }

    /**
     * Both buttons save false for the home password flag, so guideUserSetPassWord shows this
     * prompt only once, whatever the user picks.
     */
    private fun showSetPasswordDialog() {
        createNormalDialog(
            this,
            -1,
            R.string.set_password,
            R.string.go_set_password,
            DialogInterface.OnClickListener { di, _ ->
                SpHelper.instance.saveHomeHasSetPwd(false)
                startActivity<AccountManagerActivity>()
                uploadClickEvent("前往设置用户密码", "home_pwdSet_goSet_click")
                di.dismiss()
            },
            R.string.not_set_password,
            DialogInterface.OnClickListener { di, _ ->
                SpHelper.instance.saveHomeHasSetPwd(false)
                uploadClickEvent("暂不设置用户密码", "home_pwdSet_noSet_click")
                di.dismiss()
            },
            false,
            false
        ).show()
    }

    /**
     * Returns null when the layout has no pager yet. Otherwise it casts the adapter page at the
     * pager's current index, so every page added to mAdapter must implement
     * Fragment2ActivityLifecycle.
     */
    private fun getCurrentFragmentDelegate(): Fragment2ActivityLifecycle? {
        if (findViewById<MViewPager>(R.id.vp_content) == null) return null
        val vp = findViewById<MViewPager>(R.id.vp_content)
        vp.currentItem
        return mAdapter.getItem(findViewById<MViewPager>(R.id.vp_content).currentItem) as Fragment2ActivityLifecycle
    }

    /**
     * Same lookup for a given index. onItemClick uses it to reach both the new page and the old
     * page around a switch.
     */
    private fun getCurrentFragmentDelegate(index: Int): Fragment2ActivityLifecycle? {
        if (findViewById<MViewPager>(R.id.vp_content) == null) return null
        return mAdapter.getItem(index) as Fragment2ActivityLifecycle
    }

    /**
     * Clears the application's QR-page-shown flag on every pause, before the visible page is
     * paused.
     */
    override fun onPause() {
        super.onPause()

        EApplication.instance.setQrCodePageShow(false)
        getCurrentFragmentDelegate()?.onMPause()
    }

    //----------------------------------------------初始化方法----------------------------------------------------
    override fun initWidget() {
        initView()
    }

    /**
     * Flips to true on the first window focus and stays true. Only onResume reads it.
     */
    private var isInit = false

    /**
     * Only the first time the window gains focus changes anything; later focus changes pass
     * straight to super.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus && !isInit) {
            logI("MainActivity onWindowFocusChanged---------", "performance")
            isInit = true
        }
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * The pager is set up before the listeners. One shared listener sends a click event for the
     * tapped tab and then hands the view to onItemClick; the QR bar item and the iv_qr_code button
     * report the same event and lead to the same page.
     */
    private fun initView() {

        initVp()

        val listener = View.OnClickListener { view ->
            if (view == findViewById<VectorLottieImageText>(R.id.nav_home))
                uploadClickEvent("首页_点击量", "home_tabbar")
            else if (view == findViewById<VectorLottieImageText>(R.id.nav_mall))
                uploadClickEvent("导航_商城_click","mall_tabbar")
            else if (view == findViewById<LottieAnimationView>(R.id.iv_qr_code) || view == findViewById<VectorImageText>(
                    R.id.nav_qr_code
                )
            )
                uploadClickEvent("乘车_点击量", "by_bus_tabbar")
            else if (view == findViewById<VectorLottieImageText>(R.id.nav_member))
                uploadClickEvent("会员_点击量", "wallet_tabbar")
            else if (view == findViewById<VectorLottieImageText>(R.id.nav_me))
                uploadClickEvent("我的_点击量", "mine_tabbar")
            onItemClick(view)

        }
        setOnClickListener(
            arrayOf(
                findViewById<VectorLottieImageText>(R.id.nav_home),
                findViewById<VectorLottieImageText>(R.id.nav_mall),
                findViewById<VectorLottieImageText>(R.id.nav_member),
                findViewById<VectorImageText>(R.id.nav_qr_code),
                findViewById<VectorLottieImageText>(R.id.nav_me),
                findViewById<LottieAnimationView>(R.id.iv_qr_code)
            ),
            listener = listener
        )
    }

    /**
     * Works out the target index from the tapped view, shows or hides the tips image, sets the
     * status bar style and restyles the bar. changeTextColor gets vp.currentItem, which is still
     * the old index at that point. For example, tapping member while on home calls
     * changeTextColor(3, 0), moves to page 3, resumes page 3 and pauses page 0. An unknown view
     * maps to home.
     */
    private fun onItemClick(v: View) {
        val vp = findViewById<MViewPager>(R.id.vp_content)
        val preIndex = vp.currentItem
        v.clearAnimation()
        val index = when {
            v == findViewById<VectorLottieImageText>(R.id.nav_home) -> {
                findViewById<ImageView>(R.id.iv_free_tips_main).visibility = View.VISIBLE
                setAndroidNativeLightStatusBar(this, true)
                changeTextColor(0, vp.currentItem)
                FRAGMENT_HOME
            }
            v == findViewById<VectorLottieImageText>(R.id.nav_mall) -> {
                findViewById<ImageView>(R.id.iv_free_tips_main).visibility = View.GONE
                setAndroidNativeLightStatusBar(this, true)
                changeTextColor(1, vp.currentItem)
                FRAGMENT_MALL
            }
            v == findViewById<LottieAnimationView>(R.id.iv_qr_code) || v == findViewById<VectorImageText>(
                R.id.nav_qr_code
            ) -> {
                findViewById<ImageView>(R.id.iv_free_tips_main).visibility = View.VISIBLE
                setAndroidNativeLightStatusBar(this, false)
                changeTextColor(2, vp.currentItem)
                FRAGMENT_QR_CODE
            }
            v == findViewById<VectorLottieImageText>(R.id.nav_member) -> {
                findViewById<ImageView>(R.id.iv_free_tips_main).visibility = View.VISIBLE
                setAndroidNativeLightStatusBar(this, true)
                changeTextColor(3, vp.currentItem)
                FRAGMENT_MEMBER
            }
            v == findViewById<VectorLottieImageText>(R.id.nav_me) -> {
                findViewById<ImageView>(R.id.iv_free_tips_main).visibility = View.VISIBLE
                setAndroidNativeLightStatusBar(this, true)
                changeTextColor(4, vp.currentItem)
                FRAGMENT_ME
            }
            else -> 0
        }

        // Tapping the current tab switches nothing and forwards no lifecycle calls.
        // changeTextColor has already run, though, so a stay event is still sent and the timer
        // restarts.
        if (preIndex != index) {
            findViewById<MViewPager>(R.id.vp_content).setCurrentItem(index)
            getCurrentFragmentDelegate(index)?.onMResume()
            getCurrentFragmentDelegate(preIndex)?.onMPause()
        }
    }

    /**
     * Highlights and animates the new tab, then greys and resets the old one; nothing changes when
     * both indices are equal. The QR button gets a larger transparent look without elevation when
     * its tab is chosen. Choosing any other tab restores its smaller shaded look through
     * setNavQrcShadow.
     */
    private fun changeTextColor(willSelectedIndex: Int, currentIndex: Int) {
        if (willSelectedIndex != currentIndex) {
            when (willSelectedIndex) {
                0 -> {
                    playAnimation(findViewById<VectorLottieImageText>(R.id.nav_home))
                    setTextColorAndDrawable(
                        findViewById<VectorLottieImageText>(R.id.nav_home),
                        R.color.yellowBB9860
                    )
                    setNavQrcShadow()
                }
                1 -> {
                    playAnimation(findViewById<VectorLottieImageText>(R.id.nav_mall))
                    setNavQrcShadow()

                    setTextColorAndDrawable(
                        findViewById<VectorLottieImageText>(R.id.nav_mall),
                        R.color.yellowBB9860
                    )
                }
                2 -> {
                    findViewById<VectorImageText>(R.id.nav_qr_code).setTitleColor(R.color.yellowBB9860)
                    findViewById<LottieAnimationView>(R.id.iv_qr_code).playAnimation()
                    findViewById<LottieAnimationView>(R.id.iv_qr_code).elevation = 0f
                    setIvQrCodeLayoutParams(60, 28)
                    findViewById<LottieAnimationView>(R.id.iv_qr_code).setBackgroundResource(R.color.transparent)
                }
                3 -> {
                    playAnimation(findViewById<VectorLottieImageText>(R.id.nav_member))
                    setNavQrcShadow()

                    setTextColorAndDrawable(
                        findViewById<VectorLottieImageText>(R.id.nav_member),
                        R.color.yellowBB9860
                    )
                }
                4 -> {
                    setNavQrcShadow()

                    playAnimation(findViewById<VectorLottieImageText>(R.id.nav_me))
                    setTextColorAndDrawable(
                        findViewById<VectorLottieImageText>(R.id.nav_me),
                        R.color.yellowBB9860
                    )
                }
            }
            when (currentIndex) {
                0 -> {
                    resetAnimation(findViewById<VectorLottieImageText>(R.id.nav_home))
                    setTextColorAndDrawable(
                        findViewById<VectorLottieImageText>(R.id.nav_home),
                        R.color.text999999
                    )
                }
                1 -> {
                    resetAnimation(findViewById<VectorLottieImageText>(R.id.nav_mall))
                    setTextColorAndDrawable(
                        findViewById<VectorLottieImageText>(R.id.nav_mall),
                        R.color.text999999
                    )
                }
                2 -> {
                    findViewById<VectorImageText>(R.id.nav_qr_code).setTitleColor(R.color.text999999)
                    findViewById<LottieAnimationView>(R.id.iv_qr_code).cancelAnimation()
                    findViewById<LottieAnimationView>(R.id.iv_qr_code).progress = 0f
                }
                3 -> {
                    resetAnimation(findViewById<VectorLottieImageText>(R.id.nav_member))
                    setTextColorAndDrawable(
                        findViewById<VectorLottieImageText>(R.id.nav_member),
                        R.color.text999999
                    )
                }
                4 -> {
                    resetAnimation(findViewById<VectorLottieImageText>(R.id.nav_me))
                    setTextColorAndDrawable(
                        findViewById<VectorLottieImageText>(R.id.nav_me),
                        R.color.text999999
                    )
                }
            }
        }
        // Runs even when the indices are equal, so every call sends a stay event for currentIndex.
        uploadTime(willSelectedIndex, currentIndex)
    }

    /**
     * Replaces the button's layout params with new ones rather than editing them: centred
     * horizontally on the parent's bottom edge, a square of the given dp size, with the given dp
     * bottom margin.
     */
    private fun setIvQrCodeLayoutParams(widthAndHeight: Int, bottomMargin: Int) {
        val layoutParams = ConstraintLayout.LayoutParams(
            widthAndHeight.dpToPx(),
            widthAndHeight.dpToPx()
        )
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.setMargins(0, 0, 0, bottomMargin.dpToPx())

        findViewById<LottieAnimationView>(R.id.iv_qr_code).layoutParams = layoutParams
    }

    /**
     * Normal look of the QR button while another tab is chosen: 52 dp square, 30 dp above the
     * bottom, elevation 4 and a drawable background.
     */
    private fun setNavQrcShadow() {
        findViewById<LottieAnimationView>(R.id.iv_qr_code).elevation = 4f
        setIvQrCodeLayoutParams(52, 30)
        findViewById<LottieAnimationView>(R.id.iv_qr_code).setBackgroundResource(R.drawable.bg_nav_qrc)
    }

    /**
     * Reports how long the tab being left (currentIndex) was shown, then restarts the timer for
     * the next one. For example, a start time of 1000 ms and a switch at 6000 ms report 5000 ms.
     * For page 3 the key depends on whether UserManager returns a pay account for "6000".
     */
    private fun uploadTime(willSelectedIndex: Int, currentIndex: Int) {

        var key = "travel"
        var pageName = "出行"
        var timeL = System.currentTimeMillis() - mPageStayStartTime

        when (currentIndex) {
            0 -> {
                key = "home"
                pageName = "首页"
            }
            1 -> {
                key = "travel"
                pageName = "出行"
            }
            2 -> {
                key = "by_bus"
                pageName = "乘车"
            }
            3 -> {
                if (UserManager.instance.getPayAccount("6000") == null) {
                    pageName = "会员_点击量"
                    key = "wallet_tabbar"
                } else {
                    pageName = "钱包_点击量"
                    key = "payment_tabbar"
                }
            }
            else -> {
                key = "mine"
                pageName = "我的"
            }
        }

        mPageStayStartTime = System.currentTimeMillis()
        uploadPageStayEvent(stayTime = timeL, desc = pageName, clickId = key)
    }

    private fun resetAnimation(v: VectorLottieImageText) {
        v.resetState()
    }

    private fun playAnimation(nav_home: VectorLottieImageText) {
        nav_home.playAnimation()
    }

    /**
     * img defaults to -1 and is passed to setTextColorAndImage unchanged.
     */
    private fun setTextColorAndDrawable(
        v: VectorLottieImageText,
        color: Int, img: Int = -1
    ) {
        v.setTextColorAndImage(color, img)
    }

    /**
     * Public so that pages can raise the screen to full brightness and later hand control back to
     * the system.
     */
    fun setScreenMaxBrightness(isMax: Boolean) {
        if (isMax) {
            setMaxBrightness(this)
        } else {
            setDefaultBrightness(this)
        }
    }

    private fun initVp() {
        findViewById<MViewPager>(R.id.vp_content).let {
            // The limit counts pages on each side of the current one, so with five pages all of
            // them stay alive and keep their state while switching.
            it.offscreenPageLimit = 5
            it.currentItem = 0
            it?.adapter = mAdapter
            // The listener only logs. Switches themselves come from goPage and the bar taps.
            it.addOnPageChangeListener(initVpPageListener())
        }
    }

    //---------------------------------------------MVVM观察----------------------------------------------------
    override fun subscribeUi() {
        super.subscribeUi()
        //获取版本更新
        mViewModel?.apply {
            // Cases are tried in order. Case one is a gray user whose appVersion is a renewal and
            // a forced one with forceVersion above 228, which gets a forced dialog. Case two is a
            // gray user whose grayVersion is a renewal above 228, which gets an optional one. Case
            // three is any user whose appVersion is a renewal above 228; that dialog is forced
            // only if isForce holds and forceVersion is above 228. For example, a non-gray user
            // with version 230, isForce true and forceVersion 225 gets an optional dialog.
            mAppVersion.observe(this@MainActivity, Observer {
                when {
                    it.isGray and (it.appVersion?.isRenewal ?: false) and (it.appVersion?.isForce ?: false) and ((it.appVersion?.forceVersion
                        ?: -1) > 228) -> {
                        //灰度用户强更
                        it.appVersion?.apply {
                            showUpdateDialog(
                                content = info,
                                downloadUrl = packageUrl,
                                versionName = name,
                                isForce = true
                            )
                        }
                    }
                    it.isGray and (it.grayVersion?.isRenewal ?: false) and ((it.grayVersion?.version
                        ?: -1) > 228) -> {
                        //灰度用户
                        it.grayVersion?.apply {
                            showUpdateDialog(
                                content = info,
                                downloadUrl = packageUrl,
                                versionName = name,
                                isForce = false
                            )
                        }
                    }
                    (it.appVersion?.isRenewal ?: false) and ((it.appVersion?.version
                        ?: -1) > 228) -> {
                        //普通用户
                        it.appVersion?.apply {
                            showUpdateDialog(
                                content = info,
                                downloadUrl = packageUrl,
                                versionName = name,
                                isForce = isForce and (forceVersion > 228)
                            )
                        }
                    }
                    else -> {
                    }
                }
            })
            // Each value is a pair of byte counts that showDownloadProgress turns into a
            // notification.
            mDownloadProgress.observe(
                this@MainActivity,
                Observer {
                    showDownloadProgress(it)
                })
            // The first value gives the extras and the second gives the activity class to open,
            // both supplied by the view model.
            startIntent.observe(this@MainActivity, Observer {
                logI("MainActivity subscribeUi:startIntent", "push")
                val intent = Intent(this@MainActivity, it.second)
                intent.putExtras(it.first)
                startActivity(intent)
            })
            //检查是否开启华为适配
            shouldCheckIsHuaWeiDevices.observe(
                this@MainActivity,
                shouldCheckIsHuaWeiDevicesObserver()
            )
            // Opening the QR page (index 2) from here sets the application's from-notification
            // flag before the jump, so the page can tell how it was reached.
            openPage.observe(this@MainActivity, Observer {
                logI("跳转到:$it", "qrcode")
                if (it == 2) {
                    EApplication.instance.setOpenQrCodePageFromNotification(true)
                }
                goPage(it)
            })
            // isSkip is set first so later skipType calls do nothing. Types "1" to "4" launch
            // MainArgs with that index; any other value, or null, leads nowhere. In every case the
            // ad check follows, so campaign ads are requested only after the landing decision.
            mSkipType.observe(this@MainActivity, Observer { type ->
                logI("skipType = $type")
                isSkip = true
                type?.let { t ->
                    when (t) {
                        "1" -> {
                            MainArgs(1).launch(this@MainActivity)
                        }
                        "2" -> {
                            MainArgs(2).launch(this@MainActivity)
                        }
                        "3" -> {
                            MainArgs(3).launch(this@MainActivity)
                        }
                        "4" -> {
                            MainArgs(4).launch(this@MainActivity)
                        }
                    }
                }
                judgeActivityAdTime()
            })
            mAdInfo.observe(this@MainActivity, mAdInfoObserver(this@MainActivity))
        }
    }

    /**
     * Ads are requested only until a list has arrived once; see isLoadAds.
     */
    private fun judgeActivityAdTime() {
        if (isLoadAds) return
        mViewModel?.getActivityAd()
    }

    /**
     * onSuccess runs only after the image has loaded. The ad observer uses this so that ad dialogs
     * never open without a picture.
     */
    fun showPicOnSuccess(cover: String, preW: Int, preH: Int, onSuccess: () -> Unit) {
        MyAppGlideModule.loadUrlImageOnSuccess(this, cover, -1, onSuccess, preW, preH)
    }

    /**
     * Does nothing after a skip type has been handled or when the launch came from a push;
     * otherwise it asks the view model, whose answer arrives through mSkipType.
     */
    fun skipType() {
        if (isSkip) return
        if (isSysPush) return
        mViewModel?.getSkipType()
        isSysPush = false
    }

    //--------------------------------------------提示框----------------------------------------------------

    /**
     * 更新弹框
     */
    private fun showUpdateDialog(
        content: String,
        downloadUrl: String,
        versionName: String,
        isForce: Boolean
    ) {

        if (isForce) {
            SpHelper.instance.saveCheckUpdateTime(0L)
        }
        // Closes any earlier update dialog, so a new mAppVersion value never stacks a second
        // dialog.
        mUpdateDialog?.apply {
            if (isShowing) dismiss()
        }

        // The manager must exist before download progress arrives, since showDownloadProgress
        // posts only through it.
        initNotificationManager()
        // A forced dialog has no cancel listener, and its confirm button does not dismiss it, so
        // it stays on screen while the download runs.
        mUpdateDialog = UpdateDialog(this)
            .setTitleText(versionName)
            .setContentText(content)
            .setCancelListener(if (isForce) null else View.OnClickListener { mUpdateDialog?.dismiss() })
            .setEnsureListener(View.OnClickListener {
                if (!isForce) mUpdateDialog?.dismiss()
                mViewModel?.downloadUpdate(downloadUrl, versionName)
            })
        mUpdateDialog?.show()
    }

    private fun initNotificationManager() {
        if (null == manager) {
            manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
    }

    /**
     * Equal values end the download and remove notification 10. Otherwise the percent is second
     * divided by first, times 100, truncated; (2000000, 500000) gives 25. On Android 8.0 and later
     * the channel id built here must already exist, or the system drops the notification.
     */
    private fun showDownloadProgress(it: Pair<Long, Long>) {

        if (it.first == it.second) {
            manager?.cancel(10)
        } else {
            if (builder == null) {
                builder = NotificationCompat.Builder(
                    this,
                    "org.velsatia.eticket" + getString(R.string.notification_channel_download_id)
                ).apply {
                    setSmallIcon(R.mipmap.ic_launcher)
                    setContentTitle(getString(R.string.notification_channel_download_title))
                }
            }

            builder!!.setProgress(100, (it.second / it.first.toDouble() * 100).toInt(), false)
            manager?.also { tManager ->
                tManager.notify(10, builder!!.build())
            }
        }
    }

    /**
     * Saves nothing and does not call super. After the process is recreated, the pages start fresh
     * instead of being restored by the fragment manager.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        //不保存页面状态
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate and uses the same lazy instance.
        AliPayInsideHelper.unRegisterReceiver(mAuthTokenReceiver)
    }

    /**
     * An int extra "type" picks the page directly. Without it, the intent is read as MainArgs:
     * index -1 sends the arguments to the view model as a notification, and any other index opens
     * that page.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.run {
            getIntExtra("type", -1).run {
                logI("mainactivity onNewIntent page:$this", "push")
                if (this == -1) {
                    mArgs = MainArgs.deserializeFrom(intent)
                    logI("主页收到到onNewIntent index:${mArgs?.index}","push")
                    if (mArgs?.index == -1) {
                        mViewModel?.handleNotification(mArgs)
                        return
                    }
                    goPage(mArgs?.index!!)
                }else{
                    goPage(this)
                }
            }

        }
    }

    /**
     * Does nothing when the page is already shown, and ignores indices outside the five pages.
     * Otherwise it acts as if the matching bar item were tapped, so styling, stay time and
     * lifecycle calls are the same as a real tap.
     */
    private fun goPage(i: Int) {
        if (findViewById<MViewPager>(R.id.vp_content).currentItem == i) {
            return
        }

        val iv = when (i) {
            FRAGMENT_HOME -> findViewById<VectorLottieImageText>(R.id.nav_home)
            FRAGMENT_MALL -> findViewById<VectorLottieImageText>(R.id.nav_mall)
            FRAGMENT_QR_CODE -> findViewById<VectorImageText>(R.id.nav_qr_code)
            FRAGMENT_MEMBER -> findViewById<VectorLottieImageText>(R.id.nav_member)
            FRAGMENT_ME -> findViewById<VectorLottieImageText>(R.id.nav_me)
            else -> {
                null
            }
        }

        iv?.let {
            onItemClick(it)
        }
    }

    /**
     * The difference is divided by the number of seconds in a day, using integer division, so a
     * prompt needs at least 31 whole days. For example, a saved time of 1000000 with now at
     * 1000000 + 31 × 86400 gives 31, which prompts. A saved time of 0 also prompts. Once the
     * permission is on, the time and the prompt count are both reset.
     */
    private fun checkNotificationPermissionSwitch() {
        //权限是否开启
        val hasPermission = checkNotificationPermission()
        //获取通知的时间
        val time = SpHelper.instance.getNoticeTime()
        logI("MainActivity 是否有通知权限:$hasPermission  上一次提示时间:$time","not")
        //没开启 第一次进入 或者时间大于30天则提示
        if (!hasPermission && (time == 0L || ((getCurrentTime() - time) / (24 * 60 * 60) > 30))) {
            handleShowNotificationDialog()
        }
        //开启状态 则置0
        if (hasPermission) {
            SpHelper.instance.apply {
                saveNotificationNoticeTimes(0)
                saveNoticeTime(0L)
            }
        }
    }

    /**
     * The time is saved even when no dialog follows, so the 30-day wait restarts each time. With
     * counts 0, 1 and 2 the dialog shows; after that it stops until the permission is on and the
     * count is reset.
     */
    private fun handleShowNotificationDialog() {
        //1.保存上一次通知提示的时间
        SpHelper.instance.saveNoticeTime(getCurrentTime())
        //2.提示次数小于3则提示
        SpHelper.instance.getNotificationNoticeTimes().run {
            if (this < 3) showNotificationDialog(this)
        }

    }

    /**
     * The count goes up before the dialog appears, so it counts the prompt whichever button is
     * pressed.
     */
    private fun showNotificationDialog(times: Int) {
        //3.更新通知次数
        SpHelper.instance.saveNotificationNoticeTimes(times + 1)
        //4.弹框提示
        createNormalDialog(
            this,
            R.string.notification_title,
            R.string.notification_hint,
            R.string.go_open,
            DialogInterface.OnClickListener { dialog, _ ->
                try {
                    goAppNoticeSetting()
                } catch (e: Exception) {
                    logE("开启应用通知exception, $e")
                }
                dialog.dismiss()
            },
            R.string.cancel,
            notificationCancelListener(),
            false,
            false
        ).show()
    }

    /**
     * Acts only when the state really changes: VISIBLE is applied only while the bar is GONE, and
     * any other value only while it is VISIBLE. A request for INVISIBLE while GONE does nothing.
     */
    fun setBottomNavigationBarVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            if (findViewById<ConstraintLayout>(R.id.cl_bottom_nav).visibility == View.GONE) {
                execBottomNavigationBarAnimation(visibility)
            }
        } else {
            if (findViewById<ConstraintLayout>(R.id.cl_bottom_nav).visibility == View.VISIBLE) {
                execBottomNavigationBarAnimation(visibility)
            }
        }


    }

    /**
     * runOnUiThread runs at once on the main thread and posts otherwise, so callers may be on any
     * thread.
     */
    private fun execBottomNavigationBarAnimation(visibility: Int) {
        runOnUiThread {
            findViewById<ConstraintLayout>(R.id.cl_bottom_nav).visibility = visibility
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logI("requestCode == $requestCode", "setting")
        // Results go only to the QR page; the other pages never see them.
        mTravelQrCodeFragment.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * A logged-in user without a password, who skipped setting one after signing up, is asked once
     * (either button clears the flag) to set it in the account screen.
     */
    private fun guideUserSetPassWord() {
        if (UserManager.instance.hasLogin() && UserManager.instance.hasSetPassword == false && SpHelper.instance.getHomeHasSetPwd()) {
            showSetPasswordDialog()
        }
    }

    private fun createExitDialog(): Dialog = createNormalDialog(
        this, -1, R.string.exit_app_confirm, R.string.ensure,
        DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            // Confirming finishes this activity; the cancel button only closes the dialog.
            finish()
        },
        R.string.cancel, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
        true, true
    )

    /**
     * Agreeing records that the agreement was shown and accepted, then goes on to the landing tab;
     * declining leaves the app.
     */
    private fun createAgreementDialog(): AgreementDialog = AgreementDialog(this)
        .setEnsureListener(View.OnClickListener {
            SpHelper.instance.setUserProtocolHasShow()
            SpHelper.instance.setUserProtocolAgree()
            mAgreementDialog.dismiss()
            skipType()
        })
        .setCancelListener(View.OnClickListener {
            mAgreementDialog.dismiss()
            finish()
        })

    private fun createAuthTokenReceiver(): AliPayAuthTokenReceiver = AliPayAuthTokenReceiver()

    /**
     * The floating campaign ad: a small picture at the lower right above the tab bar; tapping it
     * opens the campaign page, the close button hides it.
     */
    private fun createAdFloatDialog(): Dialog = Dialog(this, R.style.Theme_Light_NoTitle_Dialog).apply {
        setContentView(R.layout.dialog_ad_float)
        setCanceledOnTouchOutside(false)
        window?.apply {
            setGravity(android.view.Gravity.BOTTOM or android.view.Gravity.END)
            // FLAG_NOT_TOUCH_MODAL lets touches outside the small dialog reach the activity, so
            // the tabs stay usable, and clearing DIM_BEHIND leaves the screen undimmed.
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        findViewById<View>(R.id.iv_float_ad_close).setOnClickListener { dismiss() }
    }

    /**
     * Shows the first campaign ad that is due: rule "every" each time, rule "once" up to maxTimes a
     * day (counted per ad in SpHelper). Dialog ads are shown once their picture is loaded.
     */
    private fun mAdInfoObserver(activity: MainActivity): Observer<ArrayList<AdMain>> = Observer { list ->
        activity.isLoadAds = true
        // The date string keys the per-day display count. A fixed locale keeps its form stable.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        // Only the first due ad in the list is shown; a null or empty list, or no due ad, ends
        // here.
        val ad = list?.firstOrNull { adIsDue(it, today) } ?: return@Observer
        val open = View.OnClickListener {
            WebArgs(url = ad.activityUrl, strTitle = ad.name, id = ad.id, fromType = "activity").launch(activity)
        }
        // A floating ad is counted when shown. A dialog ad is counted only after its picture loads
        // and only if the activity is not finishing.
        if (ad.type == AD_TYPE_FLOAT) {
            countAdShown(ad, today, true)
            mAdFloatDialog.show()
            mAdFloatDialog.findViewById<ImageView>(R.id.iv_float_ad).let {
                MyAppGlideModule.load(activity, ad.img, it)
                it.setOnClickListener(open)
            }
        } else {
            // The picture box is three quarters of the screen width at a 3:4 ratio; a 1080 px wide
            // screen gives 810 by 1080.
            val width = getScreenSize().widthPixels * 3 / 4
            val height = width * 4 / 3
            showPicOnSuccess(ad.img, width, height) {
                if (!activity.isFinishing) {
                    countAdShown(ad, today, false)
                    mAdDialog.setImageWidth(width).setPic(ad.img, width, height).setClickListener {
                        mAdDialog.dismiss()
                        open.onClick(it)
                    }.show()
                }
            }
        }
    }

    /**
     * An ad with no picture is never due, and rule AD_RULE_EVERY always is. Otherwise the saved
     * record for its kind, "id|date|count", counts only when the id and date match; any other
     * record counts as 0. With maxTimes 3, a count of 2 is due and 3 is not; a maxTimes of 0 or
     * less acts as 1.
     */
    private fun adIsDue(ad: AdMain, today: String): Boolean {
        if (ad.img.isEmpty()) return false
        if (ad.rule == AD_RULE_EVERY) return true
        val shown = (if (ad.type == AD_TYPE_FLOAT) SpHelper.instance.getMainFloatAd() else SpHelper.instance.getMainDialogAd()).split("|")
        val times = if (shown.size == 3 && shown[0] == ad.id.toString() && shown[1] == today) shown[2].toIntOrNull() ?: 0 else 0
        return times < ad.maxTimes.coerceAtLeast(1)
    }

    /**
     * Overwrites the single record kept for its kind. Showing a different ad, or showing one on a
     * new day, restarts the count at 1.
     */
    private fun countAdShown(ad: AdMain, today: String, isFloat: Boolean) {
        val shown = (if (isFloat) SpHelper.instance.getMainFloatAd() else SpHelper.instance.getMainDialogAd()).split("|")
        val times = if (shown.size == 3 && shown[0] == ad.id.toString() && shown[1] == today) shown[2].toIntOrNull() ?: 0 else 0
        val info = "${ad.id}|$today|${times + 1}"
        if (isFloat) SpHelper.instance.saveMainFloatAd(info) else SpHelper.instance.saveMainDialogAd(info)
    }

    private fun shouldCheckIsHuaWeiDevicesObserver(): Observer<Boolean> = Observer {
        logI("shouldCheckIsHuaWeiDevices = $it, manufacturer = ${android.os.Build.MANUFACTURER}", "push")
    }

    private fun notificationCancelListener(): DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

    private fun setMaxBrightness(activity: Activity) {
        // The attributes are assigned back because changing the returned object alone does not
        // update the window. 1f means full brightness.
        activity.window.attributes = activity.window.attributes.apply { screenBrightness = 1f }
    }

    private fun setDefaultBrightness(activity: Activity) {
        activity.window.attributes = activity.window.attributes.apply {
            // BRIGHTNESS_OVERRIDE_NONE gives brightness back to the system setting.
            screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        }
    }

    /**
     * Page switches come from the tab bar (the pager itself does not swipe); this only logs them.
     */
    private fun initVpPageListener(): ViewPager.OnPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            logI("MainActivity page selected: $position", "main")
        }
    }
}
