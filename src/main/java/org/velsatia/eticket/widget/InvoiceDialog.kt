/*
 * Shows a dialog that cannot be cancelled, holding a WebView that loads the address
 * BuildConfig.backendUrl builds from INVOICE_MUST_KNOW, with an error view shown in its place when
 * there is no network. Tapping tv_know stores true through SpHelper.saveInvocieMustKnow and then
 * dismisses the dialog.
 */
package org.velsatia.eticket.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import org.velsatia.eticket.BuildConfig
import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.extentions.isNetWorkIsConnected

class InvoiceDialog(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {
    /**
     * This is inflated in the property initializer, which runs before init, so setContentView and
     * the lazy findViewById lookups all resolve against the same view tree.
     */
    private val mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_invoice, null)
    private val mTvKnow: TextView by lazy { mContentView.findViewById<TextView>(R.id.tv_know) }
    private val mWvContent: WebView by lazy { mContentView.findViewById<WebView>(R.id.wv_invoice_dialog) }
    private val mVmLine: View by lazy { mContentView.findViewById<View>(R.id.v_line) }
    private val mErrorView: View by lazy { mContentView.findViewById<View>(R.id.include_network_error)}

    init {
        setContentView(mContentView)
        // The back key and outside touches are both blocked, so in this class only the tv_know
        // click closes the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The wide viewport with overview mode fits the page width, and pinch zoom stays on while
        // the on-screen zoom buttons are hidden.
        mWvContent.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            setSupportZoom(true)
            displayZoomControls = false

            cacheMode = WebSettings.LOAD_DEFAULT
            allowFileAccess = false
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            mediaPlaybackRequiresUserGesture = false
        }

        // Connectivity is checked once, at construction; INVISIBLE still keeps each hidden view's
        // layout space.
        if (isNetWorkIsConnected()) {
            mWvContent.visibility = View.VISIBLE
            mErrorView.visibility = View.INVISIBLE
        } else {
            mWvContent.visibility = View.INVISIBLE
            mErrorView.visibility = View.VISIBLE
        }
        // This runs in both branches, so the page loads even when the error view is shown.
        mWvContent.loadUrl(BuildConfig.backendUrl(INVOICE_MUST_KNOW))
        mTvKnow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SpHelper.instance.saveInvocieMustKnow(true)
                dismiss()
            }
        })
    }
    companion object {
        private const val INVOICE_MUST_KNOW = "https://invoice.example/op/page/#/billingInstructions"
    }
}
