/*
 * Contract that SyxWebViewClient reports to: page start, finish and error events, tel: links
 * through callPhone, and non-http(s) URLs, possibly null, through startOtherApp.
 */
package org.velsatia.eticket.widget.webview

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

 interface SyxWebViewClientCallBack {

    fun onPageStart(view: WebView?, url: String?, favicon: Bitmap?)

    fun onPageFinsh(view: WebView?, url: String?)

    fun onPageError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)

    fun callPhone(url: String)

    fun startOtherApp(url: String?)

}
