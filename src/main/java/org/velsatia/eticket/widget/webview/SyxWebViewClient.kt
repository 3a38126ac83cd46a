/*
 * Routes web view navigation and page lifecycle events to an optional SyxWebViewClientCallBack set
 * through setWebViewClientCallBack. Navigations to tel: go to callPhone, and http or https URLs
 * are reloaded in the same view with a Referer header. Anything else is handed to startOtherApp.
 * Page start, finish and error events are forwarded, while HTTP errors are only logged. With no
 * callback set, tel: and non-web links are consumed and nothing happens.
 */
package org.velsatia.eticket.widget.webview

import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI

class SyxWebViewClient : WebViewClient() {

    private var mSyxWebViewClientCallBack: SyxWebViewClientCallBack? = null

    fun setWebViewClientCallBack(callBack: SyxWebViewClientCallBack) {
        mSyxWebViewClientCallBack = callBack
    }

    /**
     * Every path returns true, so the web view never loads the URL itself; web URLs are reloaded
     * by hand so the Referer header can be attached.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        "加载的网址  $url".logI("wb_content_loadUrl")
        url?.let {
            if (it.startsWith("tel:")) {
                mSyxWebViewClientCallBack?.callPhone(it)
                return true
            }
        }
        // A null url skips this branch and reaches startOtherApp as null.
        if (null != url && (url.startsWith("http://") || url.startsWith("https://"))) {
                "加载的网址  $url".logI("wb_content_loadUrl")
                val map = HashMap<String, String>()
                map["Referer"] = "https://webshop.example"
                view?.loadUrl(url, map)
        }else{
            // Exceptions thrown by the callback are logged and swallowed, so a link no app can
            // open does not crash navigation.
            try {
                mSyxWebViewClientCallBack?.startOtherApp(url)
            } catch (e: Exception) {
                "未安装相应app，$url${e.message}".logE()
            }
        }

        return true
    }


    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        mSyxWebViewClientCallBack?.onPageStart(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        mSyxWebViewClientCallBack?.onPageFinsh(view, url)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        "onReceivedError错误request = ${request?.url}   error = ${error?.errorCode}   ${error?.description}".logI()
        mSyxWebViewClientCallBack?.onPageError(view, request, error)
    }

    /**
     * Only logs; the callback is not told about HTTP status errors.
     */
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        "onReceivedHttpError错误request = ${request?.url}    errorResponse = ${errorResponse?.statusCode}  ${errorResponse?.responseHeaders}".logI()
    }


}
