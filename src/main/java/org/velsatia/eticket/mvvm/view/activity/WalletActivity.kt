/*
 * Hosts the wallet H5 page in a WebView and bridges it to native code through JsInteraction,
 * exposed to the page as "android". Bridge calls only act while the main-frame URL has the same
 * scheme and host as mWalletUrl; they return user data, start CCBWallet actions through jump2Hand,
 * record account identifiers, or start a Umeng share. Identifiers from the page
 * (updateWalletStatus, openSDKPage) and from the view model's mWalletReturnData all land in the
 * one mWalletH5ReturnData, which the recharge dialog later reads. An open-card request sets
 * isOpenWalletHandle, so the next updateUserInfo emission chooses between an error toast, the face
 * dialog and the recharge dialog. The WebViewClient records the current URL and switches between
 * the web view and the error view.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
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

import kotlinx.android.synthetic.main.activity_wallet_h5.*

import org.velsatia.eticket.BuildConfig
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.ccb.CCBWallet
import org.velsatia.eticket.extentions.isNetWorkIsConnected
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.toastShort
import org.velsatia.eticket.mvvm.viewmodel.WalletViewModel
import org.velsatia.eticket.statistics.WebStatisticsJsInteraction
import org.velsatia.eticket.utilities.JsonUtil
import org.velsatia.eticket.widget.WalletOpenFaceDialog
import org.velsatia.eticket.widget.WalletOpenSuDialog
import org.velsatia.eticket.widget.WalletOpenSuDialogListener

/**
 * 钱包
 */
class WalletActivity : BaseActivity<WalletViewModel>() {

    /**
     * 点位当前是否处理了开通电子钱包
     * true代表处理了，false代表未处理
     */
    private var isOpenWalletHandle = false

    /**
     * 需要开通钱包
     */
    private val mOptionOpenCard = 1

    private var mWalletOpenSuDialog: WalletOpenSuDialog? = null

    /**
     * Created on first use, from jump2Hand or the recharge dialog. The listener logs the value it
     * receives and then calls updatePage, so the page redraws its wallet UI after the callback.
     */
    private val mCCBWallet: CCBWallet by lazy {
        CCBWallet(this).apply {
            setListener {
                "CCBWallet.instance().initSDK error:$it".logI("ccb")
                updatePage()
            }
        }
    }

    override fun providerViewModel(): Class<WalletViewModel>? = WalletViewModel::class.java

    override fun setHomeAsUpEnabled(): Boolean = true

    override fun providerLayoutId(): Int = R.layout.activity_wallet_h5

    override fun providerTitle(): Int = R.string.wallet

    override fun initWidget() {
        iv_back.setOnClickListener { finish() }
        // Does nothing while offline. Otherwise it shows the web view and progress bar and hides
        // the error view before reloading; the client callbacks then decide the final state of the
        // load.
        iv_refresh.setOnClickListener {
            if (isNetWorkIsConnected()) {
                setWebVisibility(View.VISIBLE)
                web_pb.visibility = View.VISIBLE
                setErrorViewVisibility(View.GONE)
                loadUrl()
            }
        }

        initWeb()

        loadUrl()
    }

    /**
     * Used both as the entry page and as the reference for isWalletPage, so changing it also
     * changes which pages the bridge answers.
     */
    private val mWalletUrl = BuildConfig.backendUrl("https://h5.example/op/page/#/credit-card-goods-index?type=1")

    /**
     * 当前主框架页面地址
     */
    @Volatile
    private var mCurrentUrl: String? = null

    /**
     * Always reloads the wallet entry page, not the page currently shown.
     */
    private fun loadUrl() = wv.loadUrl(mWalletUrl)

    private fun isWalletPage(): Boolean {
        val current = Uri.parse(mCurrentUrl ?: return false)
        val wallet = Uri.parse(mWalletUrl)
        return current.scheme == wallet.scheme && current.host != null && current.host == wallet.host
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWeb() {
        val mwSettings = wv.settings
        mwSettings.javaScriptEnabled = true //允许使用js
        mwSettings.useWideViewPort = true //设置此属性，可任意比例缩放。
        mwSettings.loadWithOverviewMode = true //加载页面自适应手机屏幕
        mwSettings.builtInZoomControls = true // 设置支持缩放
        mwSettings.setSupportZoom(true) //设置可以缩放
        mwSettings.displayZoomControls = false   //隐藏缩放控件
        mwSettings.cacheMode = WebSettings.LOAD_DEFAULT  //默认缓存策略
        mwSettings.setAppCacheEnabled(true)
        mwSettings.allowFileAccess = false
        mwSettings.domStorageEnabled = true // 开启 DOM storage API 功能
        mwSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Page scripts reach the bridge methods as window.android.<method>.
        wv.addJavascriptInterface(JsInteraction(activity = this), "android")
        wv.webViewClient = object : WebViewClient() {
            // http and https links load in this same WebView. Any other scheme is handed to the
            // system as ACTION_VIEW, and a failure to start an activity is only logged. The method
            // always returns true, so the WebView never handles the URL on its own.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url?.startsWith("http://") == true || url?.startsWith("https://") == true) {
                    view?.loadUrl(url)
                } else {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        "未安装相应app，$url${e.message}".logE()
                    }
                }
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Keeps the main-frame URL that isWalletPage checks on every bridge call.
                mCurrentUrl = url
                web_pb?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                "onPageFinished isError:$isError".logI("wb")
                // isError is set by onReceivedError earlier in the same load; when it is set, the
                // error view stays visible. Resetting it afterwards lets the next load start
                // clean.
                if (!isError) {
                    isSuccess = true
                    web_pb?.visibility = View.GONE
                    setErrorViewVisibility(View.GONE)
                    setWebVisibility(View.VISIBLE)
                }
                isError = false
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                "onReceivedError".logI("wb")
                // Only main-frame failures switch to the error view; failed subresources leave the
                // page shown.
                if (request?.isForMainFrame == true) {
                    isError = true
                    isSuccess = false
                    setWebVisibility(View.GONE)
                    setErrorViewVisibility(View.VISIBLE)
                }
            }
        }
        wv.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar is hidden at 100, but the progress value is still written for every
                // update.
                if (newProgress == 100) {
                    web_pb?.visibility = View.GONE
                }
                web_pb?.progress = newProgress
            }
        }
    }

    private val mRequestCode = 100

    /**
     * Runs the page-defined function updateWalletUI; nothing happens natively if the page does not
     * define it.
     */
    internal fun updatePage() {
        "WalletActivity updatePage 刷新界面".logI("ccb")
        wv.loadUrl("javascript:updateWalletUI()")
    }

    /**
     * Stores para as the current data before dispatching. Any type other than open-card clears
     * isOpenWalletHandle, so an earlier open request cannot trigger dialogs on a later user
     * update. Each action runs inside mCCBWallet.handleCCBAction.
     */
    private fun jump2Hand(para: WalletH5ReturnData) {
        "JsInteraction openSDKPage:$para".logI("js")
        mWalletH5ReturnData = para
        if (para.type != mOptionOpenCard) {
            isOpenWalletHandle = false
        }
        when (para.type) {
            5 -> {
                mCCBWallet.handleCCBAction {
                    mCCBWallet.goFund()
                }
            }
            // Sets the flag that the updateUserInfo observer checks. The phone number comes from
            // the page, or is empty when missing.
            mOptionOpenCard -> {
                isOpenWalletHandle = true
                mCCBWallet.handleCCBAction {
                    mCCBWallet.openCard(para.TelCtcMod_MblPh_No ?: "")
                }
            }
            // Needs a non-empty Svc_ID; otherwise a refresh toast is shown and no action starts.
            3 -> {
                var isOk = true
                if (mWalletH5ReturnData == null || para.Svc_ID.isEmpty()) {
                    isOk = false
                }
                if (isOk) { // 调用action
                    mCCBWallet.handleCCBAction {
                        mCCBWallet.cardManage(para.Svc_ID)
                    }
                }
                if (!isOk) {
                    showMToast("请刷新页面重试")
                }
            }
            else -> {
                // Types 2, 4 and 6 need both Svc_ID and Cptl_AccNo. For example, type 2 with
                // Cptl_AccNo "" shows the toast. Any other type value with both ids present does
                // nothing.
                mCCBWallet.handleCCBAction {
                    if (para.Svc_ID.isNotEmpty() && para.Cptl_AccNo.isNotEmpty()) {
                        when (para.type) {
                            2 -> mCCBWallet.recharge(para.Svc_ID, para.Cptl_AccNo)
                            4 -> mCCBWallet.withdrawCash(para.Svc_ID, para.Cptl_AccNo)
                            6 -> mCCBWallet.goDetail(para.Svc_ID, para.Cptl_AccNo)
                        }
                    } else {
                        showMToast("请刷新页面重试")
                    }
                }
            }
        }

    }

    /**
     * Hiding the web view also hides the progress bar; showing it leaves the bar as it is.
     */
    private fun setWebVisibility(visibility: Int) {
        wv.visibility = visibility
        if (visibility == View.GONE) {
            web_pb.visibility = View.GONE
        }
    }

    private fun setErrorViewVisibility(visibility: Int) {
        cl_error.visibility = visibility
    }

    /**
     * 钱包开通数据
     */
    private var mWalletH5ReturnData: WalletH5ReturnData? = null

    /**
     * Asks the view model to check the state first, then parses the page's JSON. Only when both
     * Svc_ID and Cptl_AccNo are non-empty does it set type 1 and the ids, creating the data with
     * an empty phone if none exists yet. A parse exception, including the !! on a null map, leaves
     * mWalletH5ReturnData unchanged.
     */
    private fun checkWalletState(data: String) {
        mViewModel?.checkWalletState()
        try {
            val mapFromJson = JsonUtil.getInstance().getMapFromJson(data)!!
            val svcId = mapFromJson.get("Svc_ID")
            val cptlAccNo = mapFromJson.get("Cptl_AccNo")
            if (!svcId.isNullOrEmpty() && !cptlAccNo.isNullOrEmpty()) {
                if (mWalletH5ReturnData == null) {
                    mWalletH5ReturnData = WalletH5ReturnData(
                        1,
                        cptlAccNo,
                        svcId,
                        ""
                    )
                } else {
                    mWalletH5ReturnData?.apply {
                        this.type = 1
                        this.Cptl_AccNo = cptlAccNo
                        this.Svc_ID = svcId
                    }
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Bridge object the page calls into; every call is forwarded to the owning activity.
     */
    class JsInteraction(activity: WalletActivity) : WebStatisticsJsInteraction() {

        private var context = activity

        /**
         * Raised while openSDKPage parses its argument and cleared on both outcomes before
         * jump2Hand runs.
         */
        private var isHandClickEvent = false

        @JavascriptInterface
        fun popVC() {
            context.finish()
        }

        /**
         * 更新钱包状态
         */
        @JavascriptInterface
        fun updateWalletStatus(data: String) {
            context.checkWalletState(data)
        }

        /**
         * 获取app信息
         * @param type avator 头像路径	                       mobile 手机号	        userId:userId	nickName：	phone: 手机
         * token 用户登录成功后的全局唯一凭证	               version：app版本	     deviceId 手机唯一编号
         */
        @JavascriptInterface
        fun getAppInfo(type: String?): String {
            "JsInteraction getAppInfo".logI("js")
            // Returns "" when the page is off the wallet host, for an unknown type, or when the
            // requested user field is null.
            if (!context.isWalletPage()) {
                return ""
            }
            val user = UserManager.getInstance().user
            return when (type) {
                "avator" -> user?.avator ?: ""
                "mobile" -> user?.mobile ?: ""
                "userId" -> user?.userId ?: ""
                "nickName" -> user?.nickName ?: ""
                "phone" -> UserManager.getInstance().loginInfo?.phone ?: ""
                "token" -> UserManager.getInstance().appToken ?: ""
                "version" -> 228.toString()
                "deviceId" -> UserManager.getInstance().devicesId
                else -> ""
            }
        }

        /**
         * 获取实名认证信息
         */
        @JavascriptInterface
        fun getCertInfo(): String {
            "JsInteraction getCertInfo".logI("js")
            // Returns "" off the wallet host; otherwise the stored real-name info string is passed
            // through unchanged.
            if (!context.isWalletPage()) {
                return ""
            }
            return UserManager.getInstance().userRealInfoStr
        }

        /**
         * 唤起外部页面
         */
        @JavascriptInterface
        fun openSDKPage(type: String) {
            "WalletActivity openSDKPage:$type".logI("ccb")
            if (!context.isWalletPage()) {
                return
            }
            // Drops a call that arrives while another call is still parsing.
            if (isHandClickEvent) {
                return
            }
            isHandClickEvent = true
            var data: WalletH5ReturnData? = null
            try {
                data = JsonUtil.getInstance().gson().fromJson(type, WalletH5ReturnData::class.java)
                isHandClickEvent = false
            } catch (e: Exception) {
                isHandClickEvent = false
                "WalletActivity 转换h5传的参数错误:${e.message}:".logI("ccb")
            }
            // Nothing happens when parsing failed or the JSON was the literal null.
            if (data != null) {
                context.jump2Hand(data)
            }
        }

        /**
         * 分享
         */
        @JavascriptInterface
        fun shareToSocialPlatform(data: String) {
            "分享数据：$data".logI("ccb")
            if (!context.isWalletPage()) {
                return
            }
            // Missing keys give null values, which are passed on to share as they are.
            val map = Gson().fromJson<Map<String, String>>(
                data,
                object : TypeToken<Map<String, String>>() {}.type
            )

            val type = map["type"]
//            1：微信        2：微信朋友圈    3：微博          4：qq            5：qq空间
            val shareUrl = map["shareUrl"]
            val shareTitle = map["shareTitle"]
            val shareAbstract = map["shareAbstract"]
            val shareCover = map["shareCover"]
            // A missing or unrecognised type falls back to the same platform as type "1".
            context.share(
                when (type) {
                    "1" -> SHARE_MEDIA.WEIXIN
                    "2" -> SHARE_MEDIA.WEIXIN_CIRCLE
                    "3" -> SHARE_MEDIA.SINA
                    "4" -> SHARE_MEDIA.QQ
                    "5" -> SHARE_MEDIA.QZONE
                    else -> SHARE_MEDIA.WEIXIN
                }, shareUrl, shareTitle, shareAbstract, shareCover
            )
        }

    }

    /**
     * Builds a web share whose thumbnail is loaded from shareCover with quality compression. The
     * outcome is reported through shareListener toasts.
     */
    private fun share(
        type: SHARE_MEDIA,
        shareUrl: String?,
        shareTitle: String?,
        shareAbstract: String?,
        shareCover: String?
    ) {
        val uMWeb = UMWeb(shareUrl)
        uMWeb.title = shareTitle
        val imageLink = UMImage(this, shareCover)
        imageLink.compressStyle = UMImage.CompressStyle.QUALITY
        uMWeb.setThumb(imageLink)
        uMWeb.description = shareAbstract
        ShareAction(this)
            .setPlatform(type)
            .withMedia(uMWeb)
            .setCallback(shareListener)
            .share()
    }

    /**
     * Steps back through the WebView history first and closes the activity only when there is no
     * page to go back to.
     */
    override fun onBackPressed() {
        if (wv.canGoBack()) {
            wv.goBack()
        } else {
            finish()
        }
    }

    /**
     * Set by the WebViewClient callbacks; isError carries a main-frame failure over to
     * onPageFinished.
     */
    private var isSuccess: Boolean = false
    private var isError = false

    private val shareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA?) {
            toastShort("分享成功")
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            toastShort("分享取消")
        }

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            "分享失败:${"SHARE_MEDIA:" + platform + "    " + t?.message}".logI("ccb")
            toastShort("分享失败，请重试。")
        }

        override fun onStart(platform: SHARE_MEDIA?) {
        }

    }

    /**
     * Registers two observers: one finishes an open-card request, the other merges account ids
     * from the view model into mWalletH5ReturnData.
     */
    override fun subscribeUi() {
        super.subscribeUi()

        mViewModel?.apply {
            updateUserInfo.observe(this@WalletActivity, Observer {
                // Acts only while an open-card request is pending. A null emission or an empty
                // payAccount shows the error toast. An account with payMethod "6000" is required;
                // if no account has faceTag 1 the face dialog opens, otherwise the recharge dialog
                // does. The flag is cleared afterwards, so one request gives one outcome.
                if (isOpenWalletHandle) {
                    it?.apply {
                        val payAccount = user.payAccount
                        if (payAccount.isNullOrEmpty()) {
                            showOpenErrorToast()
                        } else {
                            val accountBe = payAccount!!.firstOrNull {
                                "6000" == it.payMethod
                            }
                            if (accountBe != null && isOpenWalletHandle) { // 用户是否开通过建行电子钱包
                                val accountFace = user.payAccount?.firstOrNull {
                                    it.faceTag == 1
                                }
                                if (accountFace == null) {
                                    "其他支付方式未开通过人脸".logI("ccb")
                                    openSuDialog?.show()
                                } else {
                                    "其他支付方式---已经-----开通过人脸".logI("ccb")
                                    showSaleDialog()
                                }
                            } else {
                                showOpenErrorToast()
                            }
                        }
                    } ?: showOpenErrorToast()
                    isOpenWalletHandle = false
                }
            })
            // Overwrites type and both ids of any existing data and keeps its other fields; when
            // no data exists, it creates one with an empty phone.
            mWalletReturnData.observe(this@WalletActivity, Observer {

                "WalletActivity解析返回数据:$it".logI("ccb")

                if (mWalletH5ReturnData == null) {
                    mWalletH5ReturnData = WalletH5ReturnData(
                        it.type,
                        it.Cptl_AccNo,
                        it.Svc_ID,
                        ""
                    )
                } else {
                    mWalletH5ReturnData?.also { itData ->
                        itData.type = it.type
                        itData.Cptl_AccNo = it.Cptl_AccNo
                        itData.Svc_ID = it.Svc_ID
                    }
                }

            })
        }
    }

    /**
     * The dialog is built once and reused. Confirming recharges with the stored ids, or shows a
     * toast if either id is empty; with no stored data, confirming does nothing. Cancel does
     * nothing.
     */
    internal fun showSaleDialog() {
        if (mWalletOpenSuDialog == null) {
            mWalletOpenSuDialog = WalletOpenSuDialog(this)
            mWalletOpenSuDialog?.apply {
                mWalletOpenSuDialogListener = (object : WalletOpenSuDialogListener {
                    override fun onEnsure() {
                        mWalletH5ReturnData?.apply {
                            if (Svc_ID.isEmpty() || Cptl_AccNo.isEmpty()) {
                                showMToast("请下拉刷新页面重试")
                            } else {
                                mCCBWallet.recharge(this.Svc_ID, this.Cptl_AccNo)
                            }
                        }
                    }

                    override fun onCancel() {
                    }
                })
            }
        }
        mWalletOpenSuDialog?.show()
    }

    private fun showOpenErrorToast() = showMToast(R.string.check_wallet_state_error)

    /**
     * 其它支付方式的电子地图卡开通过人脸确认框
     */
    internal val openSuDialog: Dialog by lazy {
        // Created on first show. The first button dismisses it and starts ScanFaceRideActivity for
        // a result under mRequestCode with "formWallet" set. The second button dismisses it and
        // goes straight to the recharge dialog.
        WalletOpenFaceDialog(this)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openSuDialog?.dismiss()
                    startActivityForResult(
                        Intent(this@WalletActivity, ScanFaceRideActivity::class.java).apply {
                            putExtra("formWallet", true)
                        }, mRequestCode
                    )
                }

            }, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openSuDialog?.dismiss()
                    showSaleDialog()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed together with the activity, so no page or bridge call outlives
        // it.
        wv.destroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK from the face scan started by openSuDialog opens the recharge dialog;
        // any other result is ignored.
        if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
            showSaleDialog()
        }
    }

}
