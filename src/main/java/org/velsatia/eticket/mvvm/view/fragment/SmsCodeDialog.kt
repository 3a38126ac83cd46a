/*
 * Bottom sheet that hosts a web captcha page and passes its result back to native code. initView
 * configures a WebView, loads URL and exposes a JsInteraction under the name "android". The page
 * calls machineVerificationCallBack, which either reports an error or parses the JSON into
 * SmsVerify for getWebVerification. Results and cancel reach the caller only through the listener
 * set with setOnWebVerificationListener, and they are dropped while none is set.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import org.velsatia.eticket.BuildConfig
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.statistics.WebStatisticsJsInteraction
import org.velsatia.eticket.utilities.JsonUtil

class SmsCodeDialog : BaseBottomSheetDialogFragment() {
    /**
     * The listener is not part of the saved state, so a recreated sheet has none until the caller
     * sets it again.
     */
    private var listener: OnWebVerificationListener? = null
    private lateinit var mWebBtn: WebView
    private lateinit var mCancel: TextView
    private lateinit var dialogTips: TextView
    private lateinit var pbBar: ProgressBar

    companion object {
        // The captcha page is served from the backend host (BuildConfig.backendUrl).
        val URL = BuildConfig.backendUrl("https://app.example/op/h5/verification/index.html")

        fun newInstance(): SmsCodeDialog {
            val fragment = SmsCodeDialog()
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun initView() {
        super.initView()
        // Together with setCancelable(false) below, this leaves two ways within this class to
        // close the sheet: the cancel button or a successful verification.
        mBottomSheetDialog.setCanceledOnTouchOutside(false)
        mDialogView.run {
            mCancel = findViewById(R.id.tv_cancel)
            dialogTips = findViewById(R.id.tv_tips)
            mWebBtn = findViewById(R.id.web_button)
            pbBar = findViewById(R.id.pb_bar)
        }
        setCancelable(false)
        val tips = getString(R.string.verification_content)
        // The span colours the six characters from index length-11 up to, but not including,
        // length-5; for a 20-character tip that is indices 9 to 14. The tip needs at least 11
        // characters, or setSpan throws.
        dialogTips.text = SpannableString(tips).apply {
            setSpan(ForegroundColorSpan(Color.parseColor("#333333")), tips.length - 11, tips.length - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        mWebBtn.settings.run {
            javaScriptEnabled = true  //允许使用js
            useWideViewPort = true //设置webview推荐使用的窗口，使html界面自适应屏幕
            loadWithOverviewMode = true
            builtInZoomControls = true //设置是否支持缩放(webview自带的缩放工具)
            setSupportZoom(true)
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT //设置缓存模式
            setAppCacheEnabled(true)
            allowFileAccess = false   //设置WebView是否可以访问文件
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            mediaPlaybackRequiresUserGesture = false

        }
        mWebBtn.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from following any link by itself, so links to
            // other origins are dropped and only same-origin ones are loaded again by hand.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                //仅在WebView中加载与验证页同源的url
                if (isVerificationOrigin(url)) {
                    view.loadUrl(url)
                }
                //返回true
                return true
            }


            override fun onPageStarted(view: WebView?, s: String?, bitmap: Bitmap?) {
                super.onPageStarted(view, s, bitmap)
                pbBar.visibility = View.VISIBLE
            }


            override fun onPageFinished(view: WebView?, s: String?) {
                super.onPageFinished(view, s)
                pbBar.visibility = View.GONE
            }
        }
        mWebBtn.loadUrl(URL)
        // The page reaches JsInteraction as window.android, so script calls it as
        // android.machineVerificationCallBack(...).
        mWebBtn.addJavascriptInterface(JsInteraction(this), "android")

        mCancel.setOnClickListener {
            // The sheet is dismissed only when a listener is set; without one the tap does
            // nothing.
            listener?.let {
                it.cancel()
                logI("SmsCodeDialog1 消失")
                dismiss()
            }

        }

    }

    /**
     * Two URLs count as the same origin when scheme and host agree, ignoring case, and the ports
     * are equal. Uri.getPort gives -1 when no port is written, so a URL with an explicit :443 and
     * the same URL without it count as different.
     */
    private fun isVerificationOrigin(url: String): Boolean {
        val base = Uri.parse(URL)
        val target = Uri.parse(url)
        return base.scheme.equals(target.scheme, ignoreCase = true) &&
                base.host.equals(target.host, ignoreCase = true) &&
                base.port == target.port
    }

    /**
     * JsInteraction calls this with the parsed data; like cancel, it dismisses the sheet only when
     * a listener is set.
     */
    fun getWebVerification(data: SmsVerify) {
        listener?.let {
            it.getVerificationSuccess(data)
            logI("SmsCodeDialog2 消失")
            dismiss()
        }
    }

    fun showVerifyError() {
        listener?.getVerificationError()
    }

    fun setOnWebVerificationListener(listener: OnWebVerificationListener) {
        this.listener = listener
    }

    interface OnWebVerificationListener {
        fun cancel()
        fun getVerificationSuccess(data: SmsVerify)
        fun getVerificationError()
    }

    class JsInteraction(val dialog: SmsCodeDialog) : WebStatisticsJsInteraction() {

        /**
         * Page script calls this with a JSON string. Any payload other than "{}" is parsed by Gson
         * into SmsVerify, and fields missing from the JSON stay unset; malformed JSON makes
         * fromJson throw.
         */
        @JavascriptInterface
        fun machineVerificationCallBack(data: String) {
            logI("JsInteraction data = $data")
            if (data == "{}") {   //表示验证失败
                dialog.showVerifyError()
            } else {
                val mSmsVerify = JsonUtil.getInstance().gson().fromJson(data, SmsVerify::class.java)
                dialog.getWebVerification(mSmsVerify)
            }
        }
    }


    override fun providerLayout(): Int {
        return R.layout.dialog_sms_code
    }

}
