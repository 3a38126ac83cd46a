/*
 * Dispatches clicks in the web activity by comparing the clicked view with each known view in
 * turn. The first match wins: reload, network-error retry, go-back, back arrow, close and share. A
 * view that matches none is ignored.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import org.velsatia.eticket.R

class WebActivityClickListener(val activity: WebActivity) : View.OnClickListener {
    override fun onClick(v: View) {

        // Comparison is by equals against findViewById results. An id missing from the layout
        // yields null and can never match.
        when (v) {
            activity.findViewById<TextView>(R.id.tv_reload) -> {
                // The reload text resets the mall view state before reloading.
                activity.judgeMallWebViewShow()
                activity.findViewById<WebView>(R.id.wb_content)?.reload()
            }
            activity.findViewById<View>(R.id.il_network_error) -> {
                // The network-error panel resets the normal view state before reloading.
                activity.judgeWebViewShow()
                activity.findViewById<WebView>(R.id.wb_content)?.reload()
            }
            activity.findViewById<AppCompatImageView>(R.id.iv_go_back) -> {

                // A zero timestamp means no earlier back click was recorded, so the back step runs
                // at once.
                val inVisibleN = activity.mBackBtnClickLastTime == 0L
                if (inVisibleN) {
                    activity.doBack()
                }
                // Otherwise the back step runs only if more than 200 ms have passed since
                // mBackBtnClickLastTime. A gap of 150 ms is ignored; a gap of 250 ms goes back.
                // This listener only reads that timestamp.
                if (!inVisibleN && (System.currentTimeMillis() - activity.mBackBtnClickLastTime > 200)) {
                    activity.doBack()
                }
            }
            activity.findViewById<ImageView>(R.id.iv_back) -> {
                if (activity.isMallCustomBack) {
                    // With a custom mall back, the page's own JavaScript back handler runs instead
                    // of native back.
                    activity.findViewById<WebView>(R.id.wb_content)?.evaluateJavascript("zzmH5ControlClickBackCallBack()", ReloadJsCallback)
                } else {
                    // Otherwise the native back press is posted to the UI thread.
                    activity.runOnUiThread(BackPressRunnable(this))
                }
            }
            activity.findViewById<ImageView>(R.id.iv_close) -> {
                activity.shouldGoMain()

            }
            activity.findViewById<ImageView>(R.id.iv_share) -> {
                activity.showShareDialog()
            }
        }
    }
}
