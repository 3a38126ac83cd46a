/*
 * Shows one web page in a WebView and links it to native screens. getBundleData builds the
 * WebArgs, and initWidget then reads them to set the title, share, click handlers, WebView clients
 * and JS interfaces before loading the page. Public setters such as setMallCustomBack, setFinsh,
 * hideActionBar and showLeftBackBtn change the flags that onBackPressed reads, so the page can
 * decide how back behaves. File inputs pass through the select-image dialog to the album or the
 * camera, and the result returns via onActivityResult to one stored callback. On destroy, the view
 * time of ads and articles is reported before the WebView is destroyed.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.File
import kotlin.jvm.internal.Ref
import org.velsatia.eticket.BuildConfig
import org.velsatia.eticket.R
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.ccb.CCBWallet
import org.velsatia.eticket.extentions.isNetWorkIsConnected
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivityFinish
import org.velsatia.eticket.mvvm.view.fragment.SelectImageDialog
import org.velsatia.eticket.mvvm.view.fragment.ShareDialog
import org.velsatia.eticket.mvvm.viewmodel.WebViewViewModel
import org.velsatia.eticket.service.ViewTimesService
import org.velsatia.eticket.statistics.WebStatisticsJsInteraction
import org.velsatia.eticket.utilities.SoftKeyboardUtils
import org.velsatia.eticket.widget.webview.SyxJsInteraction
import org.velsatia.eticket.widget.webview.SyxOpenFileChooserCallBack
import org.velsatia.eticket.widget.webview.SyxWebViewClient

const val PATH_PROTOCOL_USER = "page/#/agreement"
const val PATH_PROTOCOL_PRIVACY = "page/#/privacyagreement"
const val PATH_PROTOCOL_PRIVACY_MALL = "zhengzhouH5/user-agreement/#/shop-privacy"
const val PATH_PROTOCOL_USER_MALL = "zhengzhouH5/user-agreement/#/shop-serve"
const val PATH_PROTOCOL_USER_MEMBER = "zhengzhouH5/user-agreement/#/wallet-user"
const val PATH_PROTOCOL_USER_TRAVEL_MALL = "zhengzhouH5/user-agreement/#/details"

const val PATH_DELAY_CERTIFICATE = "https://h5.example/op/page/#/proof-delay"
const val PATH_PRICE_HELP = "page/#/pricehelp"
const val PATH_LOVE_ORDER = "https://h5.example/op/page/#/public-service-subscribe"
const val PATH_MAP_METRO = "page/#/subwayLine"
const val PATH_MY_LEGEND = "page/#/myjourney"

const val PATH_METRO_CULTURE =
    "https://market.m.taobao.com/apps/market/shop/simpleshop.html?wh_weex=true&shopId=114887653&sellerId=2215140255&spm=a2141.7631565.backup.0"

/**
 * These are prefixes; the id is appended to finish the query, e.g. BASE_ADS_DETAILS + 7 gives
 * page/#/ad-detail?adId=7.
 */
const val BASE_ADS_DETAILS = "page/#/ad-detail?adId="
const val BASE_ARTICLE_DETAILS = "page/#/artical-detail?articleId="

const val STATION_PUNCH = "station-punch/"

/**
 * The app's web page: a WebArgs page (articles, ads, notices, agreements, mall pages) or a push's
 * page (extras "type" 12 and "data" with "url" / "title"), with the JS bridge SyxJsInteraction
 * (type 1), share, the file chooser (album / camera), the mall's title-bar and back rules, and the
 * stay / view statistics the args ask for. Page hosts go to the backend set by BuildConfig.
 */
class WebActivity : ImmersiveActivity<WebViewViewModel>() {

    companion object {
        /**
         * This value of the "type" extra makes getBundleData read the page from the "data" map
         * instead of from WebArgs.
         */
        const val PUSH_TYPE_OPEN_URL = 12
        /**
         * The request codes tell the album result and the camera result apart in onActivityResult.
         */
        private const val REQUEST_ALBUM = 100
        private const val REQUEST_CAMERA = 101
        /**
         * This fromType hides the native title bar and selects the mall loading view.
         */
        private const val FROM_TYPE_MALL = "mall"
    }

    var args: WebArgs? = null
    var mShareDialog: ShareDialog? = null

    /** The page draws its own title bar (mall pages, or the args / the page asked to hide ours). */
    var mIsHideTitleBar = false

    /** The page's JS handles the back button (sgMallControlBackButtonClick). */
    var isMallCustomBack = false
        private set

    var mBackBtnClickLastTime = 0L

    /** 1: back goes back in the page (sgMallSetCurrentPageCanBack). */
    var mCanBackType = 0

    /** Whether back on the first page leaves this screen (sgMallnativeExitType). */
    private var mFinishOnBack = true

    val mPermission: RxPermissions by lazy { RxPermissions(this) }

    /**
     * These hold the pending file-input answers: the single-Uri form from openFileChooserCallBack
     * and the array form from onShowFileChooser. deliverFile answers and clears both.
     */
    private var mFileCallback: ValueCallback<Uri>? = null
    private var mFilesCallback: ValueCallback<Array<Uri>>? = null
    private var mCameraUri: Uri? = null
    /**
     * Set in getBundleData; onDestroy measures the view time from it.
     */
    private var mStartTime = 0L

    private val mSelectImageDialogProvider by lazy { SelectImageDialogProvider(this) }
    private var mSelectImageDialog: SelectImageDialog? = null

    private val mClickListener by lazy { WebActivityClickListener(this) }

    /**
     * Created on first use only, with its init-result listener already attached.
     */
    private val mCCBWallet: CCBWallet by lazy { CCBWallet(this).apply { setListener(CcbInitResultLogger) } }

    private val mWebView: WebView get() = findViewById(R.id.wb_content)

    override fun providerLayoutId(): Int = R.layout.activity_web

    override fun providerViewModel(): Class<WebViewViewModel> = WebViewViewModel::class.java

    override fun providerToolbar(): Toolbar? = findViewById(R.id.top_toolbar)

    override fun getBundleData() {
        mStartTime = System.currentTimeMillis()
        // Only type 12 reads the "data" map. Any other or missing type (default -1) deserializes
        // WebArgs from the intent.
        args = if (intent.getIntExtra("type", -1) == PUSH_TYPE_OPEN_URL) {
            @Suppress("UNCHECKED_CAST")
            val data = intent.getSerializableExtra("data") as? Map<String, String>
            WebArgs(url = data?.get("url") ?: "", strTitle = data?.get("title") ?: "")
        } else {
            WebArgs.deserializeFrom(intent)
        }
        // Either condition hides the bar; fromType "mall" hides it even when isHideTitleBar is
        // false.
        mIsHideTitleBar = args?.isHideTitleBar == true || args?.fromType == FROM_TYPE_MALL
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initWidget() {
        setTopMargin()
        // Without args, nothing else is set up and no page is loaded.
        val args = args ?: return
        // The order matters. A title longer than 10 characters goes to ShortTitleProvider and a
        // shorter non-empty one to TitleProvider. An empty title falls back to a positive resource
        // id, and otherwise to the default string.
        findViewById<TextView>(R.id.top_title).text = when {
            args.strTitle.length > 10 -> ShortTitleProvider(args, this).invoke()
            args.strTitle.isNotEmpty() -> TitleProvider(args, this).invoke()
            args.resTitle > 0 -> getString(args.resTitle)
            else -> getString(R.string.web_title_default)
        }
        if (mIsHideTitleBar) hideActionBar("1")
        // INVISIBLE, unlike GONE, keeps the share icon's space in the layout.
        findViewById<ImageView>(R.id.iv_share).visibility = if (args.enableShare) View.VISIBLE else View.INVISIBLE
        if (args.isBack2Home) findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        setOnClickListener(
            findViewById<TextView>(R.id.tv_reload), findViewById<View>(R.id.il_network_error),
            findViewById<AppCompatImageView>(R.id.iv_go_back), findViewById<ImageView>(R.id.iv_back),
            findViewById<ImageView>(R.id.iv_close), findViewById<ImageView>(R.id.iv_share),
            listener = mClickListener
        )
        mWebView.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.allowFileAccess = true
            webViewClient = SyxWebViewClient().apply { setWebViewClientCallBack(WebActivityWebViewCallback(this@WebActivity)) }
            // Both file-input paths store their callback and open the select-image dialog; the
            // answer arrives later through deliverFile.
            webChromeClient = ChromeClient(object : SyxOpenFileChooserCallBack {
                override fun openFileChooserCallBack(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
                    mFileCallback = uploadMsg
                    showSelectImageDialog()
                }

                override fun openFileChooser5CallBack(webView: WebView?, valueCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?) {
                    mFilesCallback = valueCallback
                    showSelectImageDialog()
                }

                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    findViewById<ProgressBar>(R.id.web_pb).apply {
                        progress = newProgress
                        // The bar stays visible below 100 and is hidden once progress reaches 100.
                        visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                    }
                }
            })
            // Page scripts reach the bridge as window.android and the statistics interface as
            // window.statistics.
            addJavascriptInterface(SyxJsInteraction(1, this@WebActivity), "android")
            addJavascriptInterface(WebStatisticsJsInteraction(), "statistics")
        }
        // The keyboard must not cover the page's inputs: the page is lifted by the keyboard height.
        val webBottomHeight = Ref.IntRef()
        SoftKeyboardUtils.observeSoftKeyboard(this, SoftHeightListener(webBottomHeight),
            SoftKeyboardListener(webBottomHeight, this, mWebView.layoutParams as ConstraintLayout.LayoutParams))
        // Share picture first, so the share dialog is ready when the share button is tapped.
        if (args.enableShare) {
            // With an image URL, Glide loads it as a bitmap into ShareBitmapTarget. Without one,
            // the dialog is built at once from a 1×1 bitmap. An empty title falls back to the
            // default share title and an empty description to the URL.
            if (args.imageUrl.isNotEmpty()) {
                Glide.with(this).asBitmap().load(args.imageUrl).into(ShareBitmapTarget(args, this))
            } else {
                mShareDialog = ShareDialog.newInstance(args.url, if (args.strTitle.isEmpty()) getString(R.string.share_default_title) else args.strTitle,
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), if (args.desc.isEmpty()) args.url else args.desc)
            }
        }
        // The network is checked once here, before the page loads.
        if (mIsHideTitleBar) judgeMallWebViewShow() else judgeWebViewShow()
        mWebView.loadUrl(BuildConfig.backendUrl(args.url))
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.signStr?.observe(this, Observer {
            // A fresh mall sign: the page reloads to pick it up.
            mWebView.reload()
        })
    }

    /** No network: the error view instead of the page. */
    fun judgeWebViewShow() {
        val connected = isNetWorkIsConnected()
        findViewById<View>(R.id.il_network_error).visibility = if (connected) View.GONE else View.VISIBLE
        mWebView.visibility = if (connected) View.VISIBLE else View.INVISIBLE
    }

    /** Mall pages: the loading animation while connected, else the error view with its reload button. */
    fun judgeMallWebViewShow() {
        val connected = isNetWorkIsConnected()
        findViewById<View>(R.id.il_network_error).visibility = if (connected) View.GONE else View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lav_mall_loading).apply {
            visibility = if (connected) View.VISIBLE else View.GONE
            if (connected) playAnimation()
        }
    }

    /** The floating back button: back in the page, else leave. */
    fun doBack() {
        mBackBtnClickLastTime = System.currentTimeMillis()
        // History comes first: the screen is left only when the WebView cannot go back.
        if (mWebView.canGoBack()) mWebView.goBack() else shouldGoMain()
    }

    /** Leaves the page; pages opened from the start ad (isBack2Home) go on to the main screen. */
    fun shouldGoMain() {
        if (args?.isBack2Home == true) {
            startActivityFinish(MainActivity::class.java)
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        // The first matching branch wins. For example, a mall page (title bar hidden) with
        // history, mCanBackType 0 and mFinishOnBack true skips the second branch and leaves the
        // screen; with mCanBackType 1 it goes back in the page instead. When mFinishOnBack is
        // false and there is no history, back does nothing.
        when {
            // The page's own script handles back here; nothing native happens.
            isMallCustomBack -> mWebView.evaluateJavascript("zzmH5ControlClickBackCallBack()", ReloadJsCallback)
            (mCanBackType == 1 || !mIsHideTitleBar) && mWebView.canGoBack() -> mWebView.goBack()
            mFinishOnBack -> shouldGoMain()
            mWebView.canGoBack() -> mWebView.goBack()
        }
    }

    /**
     * While true, onBackPressed hands every back press to the page's script.
     */
    fun setMallCustomBack(isCustom: Boolean) {
        isMallCustomBack = isCustom
    }

    /**
     * false stops onBackPressed from leaving the screen; it can then only go back in the page's
     * history.
     */
    fun setFinsh(isFinish: Boolean) {
        mFinishOnBack = isFinish
    }

    /** "1" hides the native title bar (the floating back button stays for leaving the page). */
    fun hideActionBar(type: String?, isMall: Boolean = false) {
        // Views may be changed only on the UI thread. runOnUiThread runs the block at once when
        // already on it, so the call from initWidget is not delayed.
        runOnUiThread {
            val hide = type == "1"
            // && binds before ||. With type "1" the flag is set; otherwise it stays set only for a
            // mall call that already had it. For example, type "0" with isMall true keeps a set
            // flag, while isMall false clears it.
            mIsHideTitleBar = hide || isMall && mIsHideTitleBar
            findViewById<Toolbar>(R.id.top_toolbar).visibility = if (hide) View.GONE else View.VISIBLE
            // The toolbar and the floating back button are swapped, so exactly one of them is
            // shown.
            findViewById<AppCompatImageView>(R.id.iv_go_back).visibility = if (hide) View.VISIBLE else View.GONE
        }
    }

    /** "1" shows the floating back button over the page, anything else hides it. */
    fun showLeftBackBtn(show: String) {
        runOnUiThread {
            findViewById<AppCompatImageView>(R.id.iv_go_back).visibility =
                if (show == "1") View.VISIBLE else LeftBackBtnHidden.invoke()
        }
    }

    fun showShareDialog() {
        // Running pending transactions first keeps isAdded current, so a second tap does not add
        // the same dialog twice.
        supportFragmentManager.executePendingTransactions()
        if (mShareDialog?.isAdded != true) mShareDialog?.show(supportFragmentManager, "share")
    }

    fun showShareDialog(type: Int, title: String, content: String, imageUrl: String, url: String) {
        runOnUiThread {
            // An existing dialog is reused, and the page's content replaces whatever initWidget
            // set.
            mShareDialog = (mShareDialog ?: ShareDialog()).apply { setShareContent(url, title, imageUrl, content, type) }
            showShareDialog()
        }
    }

    fun share(type: SHARE_MEDIA, shareUrl: String?, shareTitle: String?, shareAbstract: String?, shareCover: String?) {
        val uMWeb = UMWeb(shareUrl)
        uMWeb.title = shareTitle
        // The cover URL becomes the link's thumbnail, compressed by quality.
        val imageLink = UMImage(this, shareCover)
        imageLink.compressStyle = UMImage.CompressStyle.QUALITY
        uMWeb.setThumb(imageLink)
        uMWeb.description = shareAbstract
        ShareAction(this).setPlatform(type).withMedia(uMWeb).setCallback(ShareListener()).share()
    }

    fun goWXMiniProgram(path: String, userName: String) {
        mViewModel?.goWXMiniProgram(path, userName)
    }

    /** The bank wallet actions the wallet page asks for (openSDKPage). */
    fun jump2Hand(para: WalletH5ReturnData) {
        "WebActivity openSDKPage:$para".logI("ccb")
        // Types 1, 3 and 5 need at most Svc_ID. Types 2, 4 and 6 run only when both Svc_ID and
        // Cptl_AccNo are non-empty, and any other type does nothing. For example, type 4 with an
        // empty Cptl_AccNo does nothing.
        mCCBWallet.handleCCBAction {
            when (para.type) {
                // A missing phone number is passed on as an empty string.
                1 -> mCCBWallet.openCard(para.TelCtcMod_MblPh_No ?: "")
                3 -> if (para.Svc_ID.isNotEmpty()) mCCBWallet.cardManage(para.Svc_ID)
                5 -> mCCBWallet.goFund()
                else -> if (para.Svc_ID.isNotEmpty() && para.Cptl_AccNo.isNotEmpty()) {
                    when (para.type) {
                        2 -> mCCBWallet.recharge(para.Svc_ID, para.Cptl_AccNo)
                        4 -> mCCBWallet.withdrawCash(para.Svc_ID, para.Cptl_AccNo)
                        6 -> mCCBWallet.goDetail(para.Svc_ID, para.Cptl_AccNo)
                    }
                }
            }
        }
    }

    private fun showSelectImageDialog() {
        mSelectImageDialog = mSelectImageDialogProvider.invoke()
        mSelectImageDialog?.show(supportFragmentManager, "selectImage")
    }

    fun choosePhoto() {
        // The album pick is limited to images; the chosen Uri comes back as the result intent's
        // data.
        val pickPhoto = Intent(Intent.ACTION_PICK, null)
        pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(pickPhoto, REQUEST_ALBUM)
    }

    fun takePhoto() {
        // The camera writes into this new file in the app's external pictures folder.
        val file = File.createTempFile("web_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        mCameraUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "velsatia.my.provider", file)
        } else {
            Uri.fromFile(file)
        }
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri), REQUEST_CAMERA)
    }

    /** The chooser was closed without a choice: the page is told so (a null answer). */
    fun diaglogClose() {
        deliverFile(null)
    }

    private fun deliverFile(uri: Uri?) {
        // The array form gets a one-element array, or null when nothing was chosen.
        mFilesCallback?.onReceiveValue(uri?.let { arrayOf(it) })
        mFileCallback?.onReceiveValue(uri)
        // Both are cleared once answered, so each stored callback gets exactly one answer.
        mFilesCallback = null
        mFileCallback = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A cancelled pick answers null, so the page's input is still answered.
            REQUEST_ALBUM -> deliverFile(if (resultCode == Activity.RESULT_OK) data?.data else null)
            // The camera returns no data Uri; the picture is at the mCameraUri prepared in
            // takePhoto.
            REQUEST_CAMERA -> deliverFile(if (resultCode == Activity.RESULT_OK) mCameraUri else null)
        }
    }

    override fun uploadStayTime(): Pair<String, String>? {
        val args = args ?: return null
        // A null eventDsc or eventId becomes an empty string; returning null means no stay time is
        // sent.
        return if (args.shouldUploadStayTime) Pair(args.eventDsc ?: "", args.eventId ?: "") else null
    }

    override fun onDestroy() {
        // Ads and articles count their view time.
        args?.let {
            // Only positive ids from ads or articles count. The time is in milliseconds since
            // getBundleData, e.g. 90 seconds gives 90000.
            if (it.id > 0 && (it.fromType == "ad" || it.fromType == "article")) {
                ViewTimesService.startStatisticsService(this, it.id, it.fromType, (System.currentTimeMillis() - mStartTime).toInt())
            }
        }
        mWebView.evaluateJavascript("javascript:void(0)", DestroyCallback)
        mWebView.destroy()
        super.onDestroy()
    }

    /** Progress and the page's file inputs (<input type="file">). */
    private class ChromeClient(private val callBack: SyxOpenFileChooserCallBack) : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            callBack.onProgressChanged(view, newProgress)
        }

        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            callBack.openFileChooser5CallBack(webView, filePathCallback, fileChooserParams)
            // Returning true claims the chooser, so the stored callback has to be answered later,
            // which deliverFile does.
            return true
        }
    }
}
