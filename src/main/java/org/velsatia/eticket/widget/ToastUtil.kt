/*
 * Wraps a single long, centred Toast built from a caller-supplied layout, which must hold a
 * TextView with id tv_toast. Each show call replaces that TextView's text and shows the same Toast
 * again. hide cancels it.
 */
package org.velsatia.eticket.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes

import org.velsatia.eticket.R

/**
 * Toast 工具
 */
class ToastUtil constructor(context: Context, layoutId: Int) {

    private val mToast: Toast
    private val mTextView: TextView
    private var canceled = true

    init {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val toastView = layoutInflater.inflate(layoutId, null)
        // Throws during construction if the inflated layout has no view with id tv_toast.
        mTextView = toastView.findViewById<View>(R.id.tv_toast) as TextView
        mToast = Toast(context)
        mToast.setGravity(Gravity.CENTER, 0, 0)
        mToast.duration = Toast.LENGTH_LONG
        mToast.view = toastView
    }

    fun show(msg: String) {
        mTextView.text = msg
        mToast.show()
    }

    fun show(@StringRes msg: Int) {
        mTextView.setText(msg)
        mToast.show()
    }

    fun hide() {
        mToast.cancel()
        canceled = true
    }
}
