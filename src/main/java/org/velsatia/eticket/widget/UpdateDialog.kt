/*
 * Builds a modal dialog from dialog_update that neither the back key nor an outside touch can
 * dismiss. Each setter returns the dialog itself, so calls can be chained before show. The four
 * TextViews are looked up lazily from the inflated content view on first use.
 */
package org.velsatia.eticket.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import org.velsatia.eticket.R

/**
 * 检查版本Dialog
 */
class UpdateDialog constructor(context: Context) :
    Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {

    private var mContentView: View =
        LayoutInflater.from(context).inflate(R.layout.dialog_update, null)

    private val mTitle by lazy {
        mContentView.findViewById<TextView>(R.id.tv_dialog_update_title)
    }
    private val mContent by lazy {
        mContentView.findViewById<TextView>(R.id.tv_dialog_update_content)
    }
    private val mCancel by lazy {
        mContentView.findViewById<TextView>(R.id.tv_dialog_update_cancel)
    }
    private val mEnsure by lazy {
        mContentView.findViewById<TextView>(R.id.tv_dialog_update_ensure)
    }

    init {
        // mContentView is declared above this block, so it is already inflated when it is set
        // here.
        setContentView(mContentView)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun setTitleText(title: String) = apply {
        mTitle.text = title
    }

    //设置content
    fun setContentText(content: String?) = apply {
        // Null or empty content leaves the layout's own text in place.
        if (!content.isNullOrEmpty()) {
            mContent.text = content
        }
    }

    //设置取消的回调
    fun setCancelListener(listener: View.OnClickListener?) = apply {
        // Passing null hides the cancel button but does not clear a listener attached earlier.
        mCancel.visibility = if (listener == null) View.GONE else View.VISIBLE
        listener?.let {
            mCancel.setOnClickListener(listener)
        }

    }

    //确定时的回调
    fun setEnsureListener(listener: View.OnClickListener) = apply {
        mEnsure.setOnClickListener(listener)
    }
}
