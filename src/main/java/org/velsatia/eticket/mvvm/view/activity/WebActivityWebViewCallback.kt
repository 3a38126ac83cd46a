/*
 * Receives WebView client events for the web activity and updates its views. It opens dialler and
 * external-app links. Its page start, finish and error handlers branch on mIsHideTitleBar: when it
 * is true they drive the mall loading animation and the back button; otherwise they drive the
 * progress bar. It shares the WebView, view ids and state checks with the activity.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.airbnb.lottie.LottieAnimationView
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.gone
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.visible
import org.velsatia.eticket.widget.webview.SyxWebViewClientCallBack

class WebActivityWebViewCallback(val activity: WebActivity) : SyxWebViewClientCallBack {

    /**
     * The URL is handed to the dialler as is, so it is expected to carry a tel scheme.
     */
    override fun callPhone(url: String) {
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
    }

    override fun startOtherApp(url: String?) {
        // A null URL throws NullPointerException rather than being ignored.
        if (url == null) {
            throw NullPointerException()
        }
        // Payment-app schemes are launched directly in a new task.
        if (url.startsWith("alipays://") || url.startsWith("weixin://wap/pay?")) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.message.logE()
                "调用微信支付支付宝错误${Unit}"
                // Failure handling is posted to the WebView so it runs on the UI thread after the
                // current callback returns.
                activity.findViewById<WebView>(R.id.wb_content)?.post(InitWebOpenAppFailedRunnable(this))
            }
        } else {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Other URLs are opened as browsable links. Clearing component and selector keeps the
            // intent implicit, so the system picks the handling app.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            activity.startActivity(intent)
        }
    }

    override fun onPageStart(view: WebView?, url: String?, favicon: Bitmap?) {
        // When the title bar is hidden, page start resets the mall view state instead of showing
        // the progress bar.
        if (activity.mIsHideTitleBar) {
            ("判断网络").logI()
            activity.judgeMallWebViewShow()
            url?.let {
                // A URL containing "ccb", "alipay" or "tenpay" makes the back button and
                // status-height spacer visible. Nothing here hides them again.
                if (it.contains("ccb") || it.contains("alipay") || it.contains("tenpay")) {
                    val ivBack = activity.findViewById<ImageView>(R.id.iv_back)
                    ivBack.visible()
                    val mVStatusHeight = activity.findViewById<TextView>(R.id.vm_status_height)
                    mVStatusHeight.visible()
                }
            }
        } else {
            // With a visible title bar, the progress bar is shown and the normal view state is
            // re-checked.
            activity.findViewById<ProgressBar>(R.id.web_pb).visible()
            activity.judgeWebViewShow()
        }
    }

    override fun onPageFinsh(view: WebView?, url: String?) {
        if (activity.mIsHideTitleBar) {
            // Only the hidden-title-bar case has a loading animation to hide and stop. In the
            // other case nothing happens here.
            activity.findViewById<LottieAnimationView>(R.id.lav_mall_loading).gone()
            activity.findViewById<LottieAnimationView>(R.id.lav_mall_loading).cancelAnimation()
        }
    }

    /**
     * WebResourceError.getDescription needs API 23, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onPageError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // The check uses the WebView's current URL, not the failed request's URL.
        val url = view?.url
        "网页加载错误  $url".logI()
        if (activity.mIsHideTitleBar) {
            url?.run {
                if (contains("alipay") || contains("tenpay")) {
                    // Only an unknown-URL-scheme error on a payment page shows the back button, so
                    // the user can leave a page that tried to open an app link.
                    if (error?.description == "net::ERR_UNKNOWN_URL_SCHEME") {
                        "网页加载错误1  $url".logI()
                        val ivBack = activity.findViewById<ImageView>(R.id.iv_back)
                        ivBack.visible()
                    }
                }
            }
        }
    }
}
