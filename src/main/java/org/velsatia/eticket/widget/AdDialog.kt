/*
 * Shows a non-cancelable dialog holding one image loaded by URL through Glide, which closes only
 * when its cancel view is tapped. Its setters return the dialog itself so they chain before show.
 */
package org.velsatia.eticket.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.velsatia.eticket.R

class AdDialog(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {

    private var mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_ad, null)
    /**
     * Both views are looked up lazily in the layout inflated at construction, so they exist once
     * mContentView is set.
     */
    private val mContent by lazy { mContentView.findViewById(R.id.iv_dialog_ad_cover) as ImageView }
    private val mCancel by lazy { mContentView.findViewById<View>(R.id.view_dialog_ad_cancel) }

    init {
        setContentView(mContentView)

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        mCancel.setOnClickListener {
            dismiss()
        }
    }

    fun setPic(url: String, preW: Int, preH: Int): AdDialog {
        Glide.with(context)
                .load(url)
                .apply(RequestOptions().override(preW, preH))
                .into(mContent)
        return this
    }

    fun setClickListener(onClick: (View) -> Unit): AdDialog {
        mContent.setOnClickListener { v -> onClick.invoke(v) }
        return this
    }

    fun setImageWidth(width: Int): AdDialog {
        mContent.layoutParams.width = width
        return this
    }
}
