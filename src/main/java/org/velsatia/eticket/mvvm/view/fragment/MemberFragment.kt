/*
 * Shows the wallet web page in a WebView and links it to native wallet actions, sharing, image
 * saving and login. The page calls the JsInteraction methods registered under the name "android".
 * Those methods parse the page's JSON, and jump2Hand turns an action type into a CCBWallet call.
 * checkWalletState and the view model keep mWalletH5ReturnData current. After an open-card action,
 * the view model's user info decides between the face guide, the sale dialog and an error toast.
 * Page refreshes come from resume, the refresh event flag, the wallet SDK listener and the refresh
 * button, and updatePage throttles the in-page updates.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Stack

import kotlinx.android.synthetic.main.activity_wallet.*

import org.velsatia.eticket.BuildConfig
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.GuideToOpenFaceArgs
import org.velsatia.eticket.ccb.CCBWallet
import org.velsatia.eticket.data.UserInfo
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.isNetWorkIsConnected
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.extentions.toastShort
import org.velsatia.eticket.utilities.ImageUtil
import org.velsatia.eticket.liveeventbus.LiveEventBus
import org.velsatia.eticket.mvvm.view.activity.Base64Image
import org.velsatia.eticket.mvvm.view.activity.Fragment2ActivityLifecycle
import org.velsatia.eticket.mvvm.view.activity.LoginActivity
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import org.velsatia.eticket.mvvm.view.activity.PaymentMethodActivity
import org.velsatia.eticket.mvvm.view.activity.ScanFaceRideActivity
import org.velsatia.eticket.mvvm.view.activity.WalletH5ReturnData
import org.velsatia.eticket.mvvm.viewmodel.WalletViewModel
import org.velsatia.eticket.statistics.WebStatisticsJsInteraction
import org.velsatia.eticket.utilities.JsonUtil
import org.velsatia.eticket.widget.WalletOpenFaceDialog
import org.velsatia.eticket.widget.WalletOpenSuDialog
import org.velsatia.eticket.widget.WalletOpenSuDialogListener

class MemberFragment : BaseFragment<WalletViewModel>(), Fragment2ActivityLifecycle {

    /**
     * Created on the first showSaleDialog call and reused afterwards, so its listener reads
     * whatever mWalletH5ReturnData holds at click time.
     */
    private var mWalletOpenSuDialog: WalletOpenSuDialog? = null
    /**
     * Time in milliseconds of the last JavaScript refresh that updatePage accepted; starting at 0
     * lets the first call through.
     */
    private var mLoadLimitTime = 0L
    /**
     * Set only when the page starts the open-card action (type 1) in jump2Hand. The updateUserInfo
     * observer ignores results while it is false and clears it after handling one result.
     */
    private var isOpenWalletHandle: Boolean = false
    /**
     * Action type code that jump2Hand treats as open-card.
     */
    private val mOptionOpenCard: Int = 1
    /**
     * Built lazily on first use, which needs the fragment to be attached to an activity. Every
     * result reported to the listener triggers a throttled page refresh through updatePage.
     */
    private val mCCBWallet: CCBWallet by lazy {
        val wallet = CCBWallet(activity!!)
        wallet.setListener {
            "CCBWallet.instance().initSDK result:$it".logI("ccb")
            updatePage()
        }
        wallet
    }
    /**
     * Set by a main-frame load error, then read and cleared in onPageFinished, so one failed load
     * keeps the error view without affecting the next load.
     */
    private var isError: Boolean = false
    /**
     * Records whether the most recent main-frame load finished without error.
     */
    private var isSuccess: Boolean = false
    /**
     * Written by the WebView client on page start and read by the JavaScript bridge methods, which
     * Android runs on a separate thread, hence volatile.
     */
    @Volatile
    private var mCurrentPageUrl: String? = null

    /**
     * Gates the bridge methods that return user data. It is true only when a page has started and
     * its scheme and host equal, ignoring case, those of the resolved wallet home URL. No page
     * yet, a home URL without a host, or a page on another host all give false; path and query are
     * not compared.
     */
    private fun isWalletPage(): Boolean {
        val page = Uri.parse(mCurrentPageUrl ?: return false)
        val home = Uri.parse(BuildConfig.backendUrl(WALLET_URL))
        return home.scheme.equals(page.scheme, ignoreCase = true) &&
            home.host != null && home.host.equals(page.host, ignoreCase = true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observation is bound to this fragment's lifecycle. The received flag is only stored
        // here and is acted on at the next onMResume.
        LiveEventBus.get().with(SHOULD_REFRESH, Boolean::class.java)
            .observe(this, Observer {
                "MemberFragment 收到刷新事件:是否刷新:$it".logI()
                mShouldRefresh = it
            })
    }

    /**
     * Latest action parameters from the page or the view model; read when recharging from the sale
     * dialog and when launching the face guide with its serialNumber.
     */
    private var mWalletH5ReturnData: WalletH5ReturnData? = null

    override fun onMResume() {
        // Does nothing until the page has been loaded once.
        if (hasLoadData()) {
            // The flag is copied before it is cleared so both checks below see the same value. A
            // pending refresh reloads the whole page; otherwise only the in-page UI update runs,
            // subject to updatePage's 1500 ms throttle.
            val shouldRefresh = mShouldRefresh
            if (shouldRefresh) {
                mShouldRefresh = false
                wv?.reload()
            }
            if (!shouldRefresh) {
                updatePage()
            }
        }
    }

    override fun onMPause() {
    }

    /**
     * Consumes the back press by stepping back in the WebView history when possible and reports
     * true; otherwise it reports false so the press is handled elsewhere.
     */
    override fun onMBackPress(): Boolean {
        return wv?.canGoBack()?.thenWithReturn {
            wv?.goBack()
            true
        }.elseWithReturn { false }
    }


    override fun providerViewModel(): Class<WalletViewModel> {
        return WalletViewModel::class.java
    }

    private var mBackBtnClickLastTime: Long = 0
    override fun initWidget() {
        // The first press, or a press more than 200 ms after the last accepted one, goes back. For
        // example, presses at t, t+150 and t+250 ms go back at t and t+250, because the ignored
        // press does not move the timestamp.
        iv_go_back.setOnClickListener {
            val condition = mBackBtnClickLastTime == 0L
            if (condition) doBack()
            if (!condition && System.currentTimeMillis() - mBackBtnClickLastTime > 200) doBack()
        }
        iv_refresh.setOnClickListener {
            // Without a connection the tap does nothing. Otherwise the error view is hidden and
            // the progress bar shown before the home URL is reloaded.
            if (isNetWorkIsConnected()) {
                setWebVisibility(View.VISIBLE)
                web_pb?.visibility = View.VISIBLE
                setErrorViewVisibility(View.GONE)
                loadUrl()
            }
        }
    }

    /**
     * The time is stored before history is checked, so even a press with nothing to go back to
     * starts the 200 ms window.
     */
    private fun doBack() {
        mBackBtnClickLastTime = System.currentTimeMillis()
        if (wv != null && wv.canGoBack()) {
            wv?.goBack()
        }
    }

    override fun loadData() {
        // Settings, bridge and clients must be installed before the first load, so initWeb runs
        // first.
        initWeb()
        loadUrl()
    }

    private fun loadUrl() {
        // The constant is resolved through BuildConfig.backendUrl, the same URL that isWalletPage
        // compares against.
        val url = BuildConfig.backendUrl(WALLET_URL)
        wv?.loadUrl(url)
    }

    /**
     * Its confirm handler recharges with the stored Svc_ID and Cptl_AccNo. Because apply is
     * inline, the return inside it leaves onEnsure right after the toast. If mWalletH5ReturnData
     * is null, confirm does nothing.
     */
    internal fun showSaleDialog() {
        if (mWalletOpenSuDialog == null) {
            val dialog = WalletOpenSuDialog(this.activity!!)
            dialog.mWalletOpenSuDialogListener = (object : WalletOpenSuDialogListener {
                override fun onEnsure() {
                    mWalletH5ReturnData?.apply {
                        if (TextUtils.isEmpty(Svc_ID)|| TextUtils.isEmpty(Cptl_AccNo)) {
                            showMToast( "请下拉刷新页面重试")
                            return
                        }
                        mCCBWallet.recharge(Svc_ID, Cptl_AccNo)
                    }
                }

                override fun onCancel() {
                }
            })
            mWalletOpenSuDialog = dialog
        }
        mWalletOpenSuDialog?.show()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWeb() {
        // The wallet page gets JavaScript and DOM storage; file access is off and mixed content
        // uses the compatibility mode.
        wv?.settings?.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            setSupportZoom(true)
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT
            setAppCacheEnabled(true)
            allowFileAccess = false
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // The page reaches the JsInteraction methods through the JavaScript object named android.
        wv?.addJavascriptInterface(JsInteraction(this), "android")
        wv?.webViewClient = object : WebViewClient() {

            // A new start while the previous load has not finished is treated as a redirect. The
            // URL on top of the stack moves into mUrlBeforeRedirect, so recordUrl can push it back
            // instead of the redirect target.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                mCurrentPageUrl = url
                web_pb?.visibility = View.VISIBLE
                if (mIsLoading && mUrls.size > 0) {
                    mUrlBeforeRedirect = mUrls.pop()
                }
                if (!url.isNullOrEmpty()) {
                    recordUrl(url!!)
                }
                mIsLoading = true
            }

            private var mIsLoading: Boolean = false
            private var mUrlBeforeRedirect: String? = null
            // Stack of visited URLs, filled by recordUrl and read by getLastPageUrl and
            // popLastPageUrl.
            private val mUrls: Stack<String> = Stack<String>()

            @Synchronized
            private fun getLastPageUrl(): String? {
                return if (mUrls.size > 0) mUrls.peek() else null
            }

            // A URL is pushed only when the stack already has a top entry that differs from it,
            // ignoring case. In every case where nothing is pushed, a pending pre-redirect URL is
            // pushed instead and then cleared.
            private fun recordUrl(url: String) {
                if (!TextUtils.isEmpty(url) && getLastPageUrl() != null && !url.equals(
                        getLastPageUrl()!!,
                        ignoreCase = true
                    )
                ) {
                    mUrls.push(url)
                } else if (!TextUtils.isEmpty(mUrlBeforeRedirect)) {
                    mUrls.push(mUrlBeforeRedirect)
                    mUrlBeforeRedirect = null
                }
            }

            // Needs at least two entries: with [A, B] and B on top, it drops B, returns A and
            // leaves the stack empty. With fewer entries nothing changes and null is returned.
            fun popLastPageUrl(): String? {
                return if (mUrls.size >= 2) {
                    mUrls.pop() //current page
                    mUrls.pop() //previous page
                } else null
            }

            // Clears the in-progress flag so the next start is not treated as a redirect. The page
            // is shown only if no main-frame error arrived during this load.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (mIsLoading) mIsLoading = false
                if (!isError) {
                    isSuccess = true
                    web_pb?.visibility = View.GONE
                    setErrorViewVisibility(View.GONE)
                    setWebVisibility(View.VISIBLE)
                }
                isError = false
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                "onReceivedError".logI("wb")
                // Subresource failures are ignored; only a failed main document swaps the page for
                // the error view.
                if (request?.isForMainFrame == true) {
                    isError = true
                    isSuccess = false
                    setWebVisibility(View.GONE)
                    setErrorViewVisibility(View.VISIBLE)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // tel: links open the dialer and return true so the WebView does not try to load
                // them. Every other URL returns false and the WebView loads it itself.
                if (url.startsWith("tel:")) {
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                    return true
                }
                return false
            }
        }

        wv?.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar is hidden at 100, and its progress value is set on every call.
                if (newProgress == 100) {
                    web_pb?.visibility = View.GONE
                }
                web_pb?.progress = newProgress
            }
        }
    }

    companion object {
        /**
         * LiveEventBus key observed in onActivityCreated.
         */
        const val SHOULD_REFRESH: String = "shouldRefresh"
        private const val WALLET_URL = "https://wallet.example/op/page/#/credit-card-goods-index?type=1"

        fun newInstance(): MemberFragment {
            return MemberFragment()
        }
    }

    private var mShouldRefresh: Boolean = false

    /**
     * Allows one in-page refresh per 1500 ms. With the last accepted call at 10000 ms, a call at
     * 11000 (1000 elapsed) is dropped, while one at 11600 (1600 elapsed) runs and becomes the new
     * reference.
     */
    internal fun updatePage() {
        val currentTimeMillis = System.currentTimeMillis() - mLoadLimitTime
        "MemberFragment updatePage 刷新时间:$currentTimeMillis".logI("refresh")
        if (currentTimeMillis > 1500) {
            mLoadLimitTime = System.currentTimeMillis()
            refresh()
        }
    }

    private fun refresh() {
        "MemberFragment updatePage 刷新界面".logI("refresh")
        // Calls the page's own updateWalletUI function instead of reloading, so page state and
        // history stay as they are.
        wv?.loadUrl("javascript:updateWalletUI()")
    }

    /**
     * Methods annotated with JavascriptInterface are callable from the page and run on a WebView
     * background thread, not the main thread. Each one forwards to the fragment held in context.
     */
    class JsInteraction(activity: MemberFragment) : WebStatisticsJsInteraction() {
        private var context: MemberFragment = activity
        private var isHandClickEvent = false

        @JavascriptInterface
        fun jumpToPayList() {
            "点击跳转到支付方式列表".logI("WebActivity")
            // Starts only when an activity is attached, but the click event is uploaded either
            // way.
            context.attachActivity?.startActivity(PaymentMethodActivity::class.java)
            context.uploadClickEvent("钱包_支付方式列表_click", "wallet_payList_click")
        }

        @JavascriptInterface
        fun saveImageToLocal(imageStr: String?) {
            "imageStr = $imageStr".logI("WebActivity")
            // The argument is JSON whose imageStr field carries the Base64 image. An empty
            // argument or a missing field shows the failure toast, and nothing happens if no
            // activity is attached.
            if (imageStr == null || imageStr.isEmpty()) {
                context.apply { showMToast(R.string.save_photo_failure) }
            } else {
                val base64Image =
                    JsonUtil.getInstance().gson().fromJson(imageStr, Base64Image::class.java)
                val imageData = base64Image?.imageStr
                "imageStr111 = $imageData".logI("WebActivity")
                if (imageData == null) {
                    context.apply { showMToast(R.string.save_photo_failure) }
                    return
                }
                context.attachActivity?.let {
                    val saveImageToGallery = ImageUtil.getInstance().saveImageToGallery(
                        it,
                        ImageUtil.getInstance().base64ToBitMap(imageData)
                    )
                    // The boolean returned by saveImageToGallery chooses between the success and
                    // failure toasts.
                    if (saveImageToGallery) context.apply { showMToast(R.string.save_photo_success) }
                    if (!saveImageToGallery) context.apply { showMToast(R.string.save_photo_failure) }
                }
            }
        }

        @JavascriptInterface
        fun updateWalletStatus(data: String) {
            data.logI("JsUpdate")
            // Passes the raw JSON string from the page to checkWalletState.
            context.checkWalletState(data)
        }

        @JavascriptInterface
        fun getAppInfo(type: String?): String {
            var type_result = ""
            // Returns an empty string for any request made while the current page is not the
            // wallet page, and for unknown type keys.
            if (!context.isWalletPage()) return type_result
            val userTemp = UserManager.getInstance().user
            when (type) {
                "token" -> type_result = UserManager.getInstance().appToken?:""
                "phone" -> {
                    val loginInfo = UserManager.getInstance().loginInfo
                    type_result = (loginInfo == null).thenWithReturn { "" }.elseWithReturn { loginInfo?.phone?:"" }
                }
                "mobile" -> type_result = userTemp?.mobile?:""
                "nickName" -> type_result = userTemp?.nickName?:""
                "avator" -> type_result = userTemp?.avator?:""
                "userId" -> type_result = userTemp?.userId?:""
                "version" -> type_result = 228.toString()
                "deviceId" ->type_result = UserManager.getInstance().devicesId
            }
            "JsInteraction getAppInfo type:$type".logI("js")
            return type_result
        }

        @JavascriptInterface
        fun getCertInfo(): String {
            "JsInteraction getCertInfo".logI("js")
            // Uses the same page check as getAppInfo before returning the stored real-name
            // information string.
            if (!context.isWalletPage()) return ""
            val userRealInfoBean = UserManager.getInstance().userRealInfoStr
            return userRealInfoBean
        }

        @JavascriptInterface
        fun openSDKPage(type: String) {
            "MemberFragment openSDKPage:$type".logI("ccb")
            // isHandClickEvent is set before parsing and cleared right after it, before jump2Hand
            // runs.
            if (isHandClickEvent) return
            isHandClickEvent = true
            // Malformed JSON is logged and dropped, so the call has no effect.
            val h5Return = try {
                JsonUtil.getInstance().gson().fromJson(type, WalletH5ReturnData::class.java)
            } catch (e: Exception) {
                "WalletActivity 转换h5传的参数错误:${e.message}:".logI("ccb")
                null
            }
            isHandClickEvent = false
            h5Return?.apply {
                context.jump2Hand(this)
            }
        }


        @JavascriptInterface
        fun popVC() {
        }

        @JavascriptInterface
        fun showLeftBackBtn(show: String) {
            // Forwarded as the raw string; showLeftBackBtn moves the change to the main thread
            // itself.
            context.showLeftBackBtn(show)
        }

        @JavascriptInterface
        fun turnToActivity(type: String?): Boolean {
            // Only "login" is handled: the tab bar is made visible ("1" is not "0"), LoginActivity
            // starts and true is returned. Any other value returns false, and the returns inside
            // let leave turnToActivity directly.
            if (type == null) return false
            //登陆
            "type = $type".logI("turnToActivity")
            return type.let {
                if (type == "login") {
                    context.hideAppTabBar("1")
                    context.startActivity(Intent(context.context, LoginActivity::class.java))
                    return true
                }
                return false
            }
        }

        @JavascriptInterface
        fun shareToSocialPlatform(data: String) {
            "分享数据：$data".logI("ccb")
            var type = ""
            var shareUrl: String? = null
            var shareTitle: String? = null
            var shareAbstract: String? = null
            var shareCover: String? = null
            // The JSON must be a flat object of string values; missing keys leave their fields
            // null or the type empty.
            val map: Map<String, String> = Gson().fromJson(
                data, object : TypeToken<Map<String, String>>() {}.type
            )
            map["type"]?.apply { type = this }
            map["shareUrl"]?.apply { shareUrl = this }
            map["shareTitle"]?.apply { shareTitle = this }
            map["shareAbstract"]?.apply { shareAbstract = this }
            map["shareCover"]?.apply { shareCover = this }
            var share_media = SHARE_MEDIA.WEIXIN
            var clickEventPair = Pair("邀他乘车分享_微信_click", "wallet_share_wechat")
            // Type codes "1" to "5" pick the platform and the statistics event pair, and any other
            // or missing type keeps the WEIXIN defaults. For example, {"type":"3"} shares to SINA
            // and records wallet_share_sina.
            when (type) {
                "1" -> {
                    share_media = SHARE_MEDIA.WEIXIN
                    clickEventPair = Pair("邀他乘车分享_微信_click", "wallet_share_wechat")
                }
                "2" -> {
                    share_media = SHARE_MEDIA.WEIXIN_CIRCLE
                    clickEventPair = Pair("邀他乘车分享_朋友圈_click", "wallet_share_wechat_friends")
                }
                "3" -> {
                    share_media = SHARE_MEDIA.SINA
                    clickEventPair = Pair("邀他乘车分享_微博_click", "wallet_share_sina")
                }
                "4" -> {
                    share_media = SHARE_MEDIA.QQ
                    clickEventPair = Pair("邀他乘车分享_QQ_click", "wallet_share_qq")
                }
                "5" -> {
                    share_media = SHARE_MEDIA.QZONE
                    clickEventPair = Pair("邀他乘车分享_QQ空间_click", "wallet_share_qqzone")
                }
            }
            context.share(
                share_media,
                shareUrl,
                shareTitle,
                shareAbstract,
                shareCover
            )
            // The click event is uploaded as soon as the share starts, whatever its outcome.
            context.uploadClickEvent(clickEventPair.first, clickEventPair.second)
        }


        @JavascriptInterface
        fun hideAppTabBar(visibility: String) {
            // "0" hides the bottom bar and any other value shows it. This requires the host
            // activity to be MainActivity.
            context.hideAppTabBar(visibility)
        }


    }

    /**
     * One callback serves every share: success, cancel and error each show a toast, errors are
     * also logged, and start is ignored.
     */
    private val shareListener = object : UMShareListener {
        override fun onResult(p0: SHARE_MEDIA?) {
            toastShort("分享成功")
        }

        override fun onCancel(p0: SHARE_MEDIA?) {
            toastShort("分享取消")
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
            "分享失败:SHARE_MEDIA:$p0    ${p1?.message}".logI("ccb")
            toastShort("分享失败，请重试。")
        }

        override fun onStart(p0: SHARE_MEDIA?) {
        }
    }

    /**
     * Builds a web link card from the page's data: title, description and a thumbnail loaded from
     * shareCover with quality-style compression. It then opens the chosen platform with
     * shareListener as the callback.
     */
    private fun share(
        type: SHARE_MEDIA,
        shareUrl: String?,
        shareTitle: String?,
        shareAbstract: String?,
        shareCover: String?
    ) {
        val web = UMWeb(shareUrl)
        web.title = shareTitle
        val image = UMImage(activity, shareCover)
        image.compressStyle = UMImage.CompressStyle.QUALITY
        web.setThumb(image)
        web.description = shareAbstract
        ShareAction(this.activity)
            .setPlatform(type)
            .withMedia(web)
            .setCallback(shareListener)
            .share()
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.apply {
            // Handles refreshed user info only while an open-card action is pending. Branch order
            // matters: null info, a null payAccount list (where isEmpty() yields null) and an
            // empty list all end in the error toast before any entries are examined.
            updateUserInfo.observe(this@MemberFragment, Observer<UserInfo?> { logInfo ->
                val getUser = {
                    logInfo?.user?.payAccount
                }
                // True when payAccount has an entry with payMethod "6000" and an open-card action
                // is pending.
                val openWalletHandle = {
                    val walletPayMethod = getUser()?.find { it.payMethod == "6000" }
                    walletPayMethod != null && isOpenWalletHandle
                }

                // True only when no payAccount entry has faceTag 1 and the payMethod "6000" entry
                // is active. A single entry {payMethod "6000", active true, faceTag 0} gives true;
                // adding any entry with faceTag 1 gives false.
                val userFac = {
                    val userFaceOpent0 = getUser()?.firstOrNull { it.faceTag == 1 } == null
                    val userFaceOpen1 = getUser()?.find { it.payMethod == "6000" }?.active == true
                    userFaceOpent0 && userFaceOpen1
                }

                if (!isOpenWalletHandle) return@Observer
                when {

                    logInfo == null -> showOpenErrorToast()
                    getUser()?.isEmpty() == null -> showOpenErrorToast()
                    getUser()?.isEmpty() == true -> showOpenErrorToast()

                    openWalletHandle() -> {

                            //其他支付方式均未开通人脸且钱包已激活时引导开通人脸，否则直接弹出提示框
                            if (userFac()) {
                                "其他支付方式未开通过人脸".logI("ccb")
                                val walletOrderId = mWalletH5ReturnData?.serialNumber
                                // Without a serialNumber the face guide is not launched, and
                                // nothing else is shown on this path.
                                if (walletOrderId != null) {
                                    GuideToOpenFaceArgs(walletOrderId).launch(this@MemberFragment, mRequestCode)
                                }
                            }

                        // When some entry already has face enabled, or the "6000" entry is
                        // inactive, the sale dialog is shown instead.
                        if (!userFac()) {
                                "其他支付方式---已经-----开通过人脸".logI("ccb")
                                showSaleDialog()
                            }
                        }

                    !openWalletHandle() -> showOpenErrorToast()
                }
                // Cleared after any handled result, so one open-card action leads to at most one
                // dialog or toast.
                isOpenWalletHandle = false
            })

            // Creates or updates mWalletH5ReturnData from the view model's data. An update changes
            // only type, Cptl_AccNo and Svc_ID, so an earlier serialNumber is kept.
            mWalletReturnData.observe(this@MemberFragment, Observer {
                "WalletActivity解析返回数据:$it".logI("ccb")
                if (mWalletH5ReturnData == null) {
                    mWalletH5ReturnData = WalletH5ReturnData(it.type, it.Cptl_AccNo, it.Svc_ID, "")
                } else {
                    mWalletH5ReturnData?.apply {
                        type = it.type
                        Cptl_AccNo = it.Cptl_AccNo
                        Svc_ID = it.Svc_ID
                    }

                }

            })
        }
    }

    private fun showOpenErrorToast() {
        showMToast(R.string.check_wallet_state_error)
    }

    override fun providerLayoutId() = R.layout.activity_wallet


    /**
     * Handle H5 Sdk Operation
     */
    private fun jump2Hand(para: WalletH5ReturnData) {
        "JsInteraction openSDKPage:$para".logI("js")
        // The action parameters are stored first so that later dialogs and the face guide use
        // them. isOpenWalletHandle stays true only for the open-card type.
        para.let {
            mWalletH5ReturnData = it
            if (it.type != mOptionOpenCard) {
                isOpenWalletHandle = false
            }
            when (it.type) {
                mOptionOpenCard -> {
                    isOpenWalletHandle = true
                    mCCBWallet.handleCCBAction {
                        // A missing phone number is passed as an empty string.
                        mCCBWallet.openCard(it.TelCtcMod_MblPh_No ?: "")
                    }
                }
                3 -> {
                    // Card management needs only Svc_ID; when it is empty, a toast asks the user
                    // to refresh instead.
                    val accessEff =
                        !(mWalletH5ReturnData == null || TextUtils.isEmpty(it.Svc_ID))
                    if (accessEff) {
                        mCCBWallet.handleCCBAction {
                            mCCBWallet.cardManage(para.Svc_ID)
                        }
                    }
                    if (!accessEff) {
                        showMToast(getString(R.string.please_page))
                    }
                }
                // The fund page needs no account data.
                5 -> mCCBWallet.handleCCBAction {
                    mCCBWallet.goFund()
                }
                else -> {
                    mCCBWallet.handleCCBAction {
                        // The remaining types need both Svc_ID and Cptl_AccNo, checked inside
                        // handleCCBAction: 2 recharges, 4 withdraws, 6 opens details, and any
                        // other type with valid data does nothing. For example, type 4 with an
                        // empty Svc_ID only shows the refresh toast.
                        val accessEff =
                            !(TextUtils.isEmpty(it.Svc_ID) || TextUtils.isEmpty(it.Cptl_AccNo))
                        if (accessEff) {
                            when (it.type) {
                                2 -> {
                                    mCCBWallet.recharge(it.Svc_ID, it.Cptl_AccNo)
                                }
                                4 -> {
                                    mCCBWallet.withdrawCash(it.Svc_ID, it.Cptl_AccNo)
                                }
                                6 -> {
                                    mCCBWallet.goDetail(it.Svc_ID, it.Cptl_AccNo)
                                }
                            }
                        }
                        if (!accessEff) {
                            showMToast(getString(R.string.please_page))
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // The WebView is destroyed both when the view goes away and when the fragment is
        // destroyed.
        wv?.destroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        wv?.destroy()
    }

    /**
     * Hiding the page also hides the progress bar; showing it leaves the bar as it is.
     */
    private fun setWebVisibility(visibility: Int) {
        wv?.visibility = visibility
        if (visibility == View.GONE) {
            web_pb?.visibility = View.GONE
        }
    }

    private fun setErrorViewVisibility(visibility: Int) {
        // The error view is toggled only when it exists and has child views.
        if (cl_error != null && cl_error.childCount != 0) {
            cl_error?.visibility = visibility
        }
    }

    /**
     * Ignored when no user is logged in. Otherwise it asks the view model to check wallet state
     * and copies Cptl_AccNo, Svc_ID and Orig_Bsn_Jrnl_No into mWalletH5ReturnData with type 1;
     * Orig_Bsn_Jrnl_No becomes the serialNumber later passed to the face guide. Data lacking
     * either ID is dropped, and any parsing exception ends the method silently.
     */
    private fun checkWalletState(data: String) {
        if (!UserManager.getInstance().hasLogin()) {
            return
        }
        mViewModel?.checkWalletState()
        try {
            val mapFromJson: Map<String, String>? = JsonUtil.getInstance().getMapFromJson(data)
            val cptl_AccNo = mapFromJson?.get("Cptl_AccNo")
            val svc_ID = mapFromJson?.get("Svc_ID")
            val serialNumber = mapFromJson?.get("Orig_Bsn_Jrnl_No")
            if (TextUtils.isEmpty(svc_ID) || TextUtils.isEmpty(cptl_AccNo)) {
                return
            }
            if (mWalletH5ReturnData == null) {
                mWalletH5ReturnData =
                    WalletH5ReturnData(1, cptl_AccNo!!, svc_ID!!, "", serialNumber)
            } else {
                mWalletH5ReturnData?.apply {
                    type = 1
                    this.Cptl_AccNo = cptl_AccNo!!
                    this.Svc_ID = svc_ID!!
                    this.serialNumber = serialNumber
                }
            }
        } catch (expection: Exception) {
            return
        }
    }

    /**
     * @param show 为“YES”时显示返回按钮，其他值隐藏
     */
    @SuppressLint("CheckResult")
    private fun showLeftBackBtn(show: String) {
        "showLeftBackBtn:$show   ${Thread.currentThread().id}".logI("btn")
        // Bridge calls arrive off the main thread, so the change is posted to a main-thread worker
        // that disposes itself after running once. Only the exact text "YES" shows the button.
        val createWorker = AndroidSchedulers.mainThread().createWorker()
        createWorker.schedule {
            iv_go_back.visibility = if ("YES" == show) {
                View.VISIBLE
            } else {
                View.GONE
            }
            createWorker.dispose()
        }
    }

    /**
     * @param visibility :底部tab是否显示，0:隐藏  其他值:显示
     */
    private fun hideAppTabBar(visibility: String) {
        "---------------------------------------------------------------------------------".logI("ccb")
        "hideAppTabBar visibility:$visibility   thread id:${Thread.currentThread().id}".logI("ccb")
        (activity as MainActivity).setBottomNavigationBarVisibility(if ("0" == visibility) View.GONE else View.VISIBLE)
    }

    /**
     * Request code shared by the face guide launch and the face scan started from openSuDialog.
     * onActivityResult answers a RESULT_OK for it by showing the sale dialog.
     */
    internal val mRequestCode = 100
    /**
     * Built lazily with two buttons. The first dismisses it and starts ScanFaceRideActivity for a
     * result with formWallet set to true; the second dismisses it and goes straight to the sale
     * dialog.
     */
    internal val openSuDialog: Dialog by lazy {
        WalletOpenFaceDialog(this.activity!!)
            .setOnClickListener(View.OnClickListener {
                openSuDialog.dismiss()
                val intent = Intent(this.activity, ScanFaceRideActivity::class.java)
                intent.putExtra("formWallet", true)
                startActivityForResult(intent, mRequestCode)
            }, View.OnClickListener {
                openSuDialog.dismiss()
                showSaleDialog()
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or a result other than OK is ignored.
        if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
            showSaleDialog()
        }
    }
}
