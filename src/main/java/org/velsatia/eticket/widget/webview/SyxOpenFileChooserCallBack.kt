/*
 * Callback contract for web view file chooser and progress events: one chooser method takes a
 * single-Uri callback with an accept type, the other an Uri-array callback with chooser params.
 */
package org.velsatia.eticket.widget.webview

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface SyxOpenFileChooserCallBack {

    fun openFileChooserCallBack(uploadMsg: ValueCallback<Uri>?, acceptType: String?)

    fun openFileChooser5CallBack(webView: WebView?, valueCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?)


    fun onProgressChanged(view: WebView, newProgress: Int)

}
