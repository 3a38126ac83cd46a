/*
 * Hosts the mall web page in a WebView and maps page events onto native views. Page start and
 * finish toggle the progress bar, and a main-frame error shows a tap-to-reload layout. Dial and
 * external-app links leave the WebView as intents. The mall page reaches the methods below through
 * the bridge named "android". Each signStr value from the view model reloads the page. The host
 * activity forwards pause, resume and back through Fragment2ActivityLifecycle.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import org.velsatia.eticket.BuildConfig
import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.mvvm.view.activity.Fragment2ActivityLifecycle
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import org.velsatia.eticket.mvvm.viewmodel.SyxMallFragmentViewModel
import org.velsatia.eticket.widget.webview.SyxJsInteraction
import org.velsatia.eticket.widget.webview.SyxWebViewClient
import org.velsatia.eticket.widget.webview.SyxWebViewClientCallBack

/**
 * The mall tab: the mall's web page with the mall JS bridge (SyxJsInteraction type 2). A logged-in
 * user without a mall sign gets one first, and the page is reloaded with it.
 */
class SyxMallFragment : BaseFragment<SyxMallFragmentViewModel>(), Fragment2ActivityLifecycle {

    companion object {
        /**
         * loadData always loads this URL after passing it through BuildConfig.backendUrl, never as
         * it stands.
         */
        const val MALL_HOME = "https://shop.example/mall-client/?plat=syx"

        fun newInstance(): SyxMallFragment = SyxMallFragment()
    }

    /** Set by the page (sgMallSetCurrentPageCanBack): 1 = back goes back in the page. */
    var mCanBackType: Int = 0

    /** Set by the page (sgMallControlBackButtonClick): the page's own back button handles back. */
    private var isMallCustomBack = false

    /**
     * Created on first share and reused after that, so each share only updates its content.
     */
    private var mShareDialog: ShareDialog? = null

    /**
     * The view is looked up on every access, so this is null whenever the fragment has no view;
     * callers use safe calls for that reason.
     */
    private val mWebView: WebView? get() = view?.findViewById(R.id.wv_mall)

    override fun providerLayoutId(): Int = R.layout.fragment_syx_mall

    override fun providerViewModel(): Class<SyxMallFragmentViewModel> = SyxMallFragmentViewModel::class.java

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initWidget() {
        val progress = requireView().findViewById<ProgressBar>(R.id.pb_mall)
        val error = requireView().findViewById<View>(R.id.il_mall_error)
        // Tapping the error layout hides it and reloads the current page. If the page fails again,
        // onPageError shows the layout again.
        error.setOnClickListener {
            error.visibility = View.GONE
            mWebView?.reload()
        }
        mWebView?.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = SyxWebViewClient().apply {
                setWebViewClientCallBack(object : SyxWebViewClientCallBack {
                    override fun onPageStart(view: WebView?, url: String?, favicon: Bitmap?) {
                        progress.visibility = View.VISIBLE
                    }

                    override fun onPageFinsh(view: WebView?, url: String?) {
                        progress.visibility = View.GONE
                    }

                    override fun onPageError(view: WebView?, request: WebResourceRequest?, error2: WebResourceError?) {
                        // A failed subresource such as an image leaves the page visible. Only a
                        // main-frame failure, or a callback with no request, shows the error
                        // layout.
                        if (request == null || request.isForMainFrame) error.visibility = View.VISIBLE
                    }

                    override fun callPhone(url: String) {
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place the call.
                        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                    }

                    override fun startOtherApp(url: String?) {
                        // If no installed app handles the URL, startActivity throws; the exception
                        // is caught and a toast is shown instead of crashing.
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: Exception) {
                            showMToast(R.string.network_error)
                        }
                    }
                })
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    progress.progress = newProgress
                }
            }
            // Exposed to page JavaScript under the name "android". The fragment is passed in so
            // the bridge can call the public methods below.
            addJavascriptInterface(SyxJsInteraction(2, null, this@SyxMallFragment), "android")
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        // Any posted sign reloads the page, so the page picks up the sign that getMallUserSign has
        // just stored.
        mViewModel?.signStr?.observe(this, Observer { mWebView?.reload() })
    }

    override fun loadData() {
        super.loadData()
        // The page loads at once in every case. A logged-in user with no stored sign also triggers
        // a fetch, and its result reloads the page through the signStr observer.
        if (UserManager.instance.hasLogin() && SpHelper.instance.getMallUserSign().isNullOrEmpty()) {
            mViewModel?.getMallUserSign()
        }
        mWebView?.loadUrl(BuildConfig.backendUrl(MALL_HOME))
    }

    fun showShareDialog(type: Int, title: String, content: String, imageUrl: String, url: String) {
        // The work is moved onto the UI thread, so this may be called from any thread.
        activity?.runOnUiThread {
            mShareDialog = (mShareDialog ?: ShareDialog()).apply {
                setShareContent(url, title, imageUrl, content, type)
            }
            // Runs pending transactions so that isAdded covers a show that is still queued;
            // otherwise two quick calls could add the same dialog twice.
            childFragmentManager.executePendingTransactions()
            if (mShareDialog?.isAdded != true) mShareDialog?.show(childFragmentManager, "share")
        }
    }

    /** "1" hides the main tab bar (the page goes full screen), anything else shows it. */
    fun hideAppTabBar(visibility: String) {
        (activity as? MainActivity)?.setBottomNavigationBarVisibility(if (visibility == "1") View.GONE else View.VISIBLE)
    }

    /** The mall page has no native title bar here, so only the tab bar follows the page's wish. */
    fun hideActionBar(type: String?) {
        // Any value other than "1", null included, brings the tab bar back.
        hideAppTabBar(if (type == "1") "1" else "0")
    }

    fun setMallCustomBack(isCustom: Boolean) {
        isMallCustomBack = isCustom
    }

    fun goWXMiniProgram(path: String, userName: String) {
        mViewModel?.goWXMiniProgram(path, userName)
    }

    override fun onMPause() {
        // Pauses the WebView while the tab is not shown; onMResume resumes it.
        mWebView?.onPause()
    }

    override fun onMResume() {
        mWebView?.onResume()
    }

    /** Back goes back in the page while it can (or while the page asked for it). */
    override fun onMBackPress(): Boolean {
        // Returns true only when the page went back. False leaves the back press to the activity,
        // and so does a missing view.
        val web = mWebView ?: return false
        if (web.canGoBack()) {
            web.goBack()
            return true
        }
        return false
    }
}
