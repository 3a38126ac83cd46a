/*
 * Runs on the UI thread after an external payment app failed to open. It steps the page back in
 * the WebView's history and shows a short toast asking the user to install one of the payment
 * apps.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.webkit.WebView
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.toastShort

class InitWebOpenAppFailedRunnable(private val callback: WebActivityWebViewCallback) : Runnable {
    override fun run() {
        // The safe call skips the step if the layout has no WebView with this id.
        callback.activity.findViewById<WebView>(R.id.wb_content)?.goBack()
        callback.toastShort("请安装支付宝或者微信")

    }

}
