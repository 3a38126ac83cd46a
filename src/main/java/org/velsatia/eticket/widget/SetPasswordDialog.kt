/*
 * Shows a confirmation dialog from dialog_set_password with a cancel button and an ensure button,
 * and it cannot be closed by the back key or an outside touch. By default both buttons only
 * dismiss it. The set methods replace that listener on one button and return the dialog so the
 * calls can be chained.
 */
package org.velsatia.eticket.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import org.velsatia.eticket.R

/*
 * 设置密码确认框
 */
class SetPasswordDialog(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {
    private val mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_set_password, null)
    private val mCancel: TextView by lazy { mContentView.findViewById<TextView>(R.id.tv_dialog_set_password_cancel) }
    private val mEnsure: TextView by lazy { mContentView.findViewById<TextView>(R.id.tv_dialog_set_password_ensure) }

    init {
        setContentView(mContentView)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val listener = object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        }
        mCancel.setOnClickListener(listener)
        mEnsure.setOnClickListener(listener)
    }

    /**
     * The new listener replaces the dismissing default, so it must call dismiss itself if the
     * dialog should close.
     */
    fun setCancelListener(listener: View.OnClickListener): SetPasswordDialog {
        mCancel.setOnClickListener(listener)
        return this
    }

    fun setEnsureListener(listener: View.OnClickListener) : SetPasswordDialog {
        mEnsure.setOnClickListener(listener)
        return this
    }
}
