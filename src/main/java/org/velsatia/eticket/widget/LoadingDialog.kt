/*
 * Shows a modal progress dialog built from the dialog_loading layout, with its message set from a
 * string resource. The user can close it with the back key but not by touching outside it.
 */
package org.velsatia.eticket.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import androidx.annotation.StringRes

import org.velsatia.eticket.R

class LoadingDialog(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {
    private val mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
    /**
     * Looked up lazily on the first setText call, from the content view inflated at construction.
     */
    private val mMsg: TextView by lazy { mContentView.findViewById<TextView>(R.id.loading_msg) }

    init {
        setContentView(mContentView)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    private fun setAttributes() {
        window?.apply {
            decorView.setPadding(0, 0, 0, 10)
            attributes.apply {
                width = context.resources.displayMetrics.widthPixels / 2
            }
            setAttributes(this.attributes)
        }
    }

    /**
     * The message is set before show() so the dialog appears with the new text.
     */
    fun showWithText(@StringRes msg: Int) {
        setText(msg)
        show()
    }

    fun setText(@StringRes msg: Int) {
        mMsg.setText(msg)
    }
}
