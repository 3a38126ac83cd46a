/*
 * A non-cancelable dialog that inflates a two-button layout whose buttons dismiss it by default.
 * setOnClickListener can replace either default and returns the dialog for chaining.
 */
package org.velsatia.eticket.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import org.velsatia.eticket.R

class WalletOpenFaceDialog(context :Context):Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {

    /**
     * Initialized before the init block runs, so the lazy button lookups there find this inflated
     * view.
     */
    private val mContentView: View = LayoutInflater.from(context).inflate(R.layout.dialog_face_open,null)

    private val mCancel:TextView by lazy{
        mContentView.findViewById<TextView>(R.id.tv_dialog_later)
    }

    private val mEnsure:TextView by lazy{
        mContentView.findViewById<TextView>(R.id.tv_dialog_open)
    }
    
    

    init {
        this.setContentView(mContentView)
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)
        val listener:View.OnClickListener = View.OnClickListener {
            this.dismiss()
        }

        mEnsure.setOnClickListener(listener)
        mCancel.setOnClickListener(listener)




    }


    /**
     * A given listener replaces the dismissing one, so it must dismiss the dialog itself; null
     * keeps the default.
     */
    fun setOnClickListener(ensureListener: View.OnClickListener?, cancelListener: View.OnClickListener?): WalletOpenFaceDialog {
        
        ensureListener?.let { mEnsure.setOnClickListener(it) }
        cancelListener?.let { mCancel.setOnClickListener(it) }

        return this

    }
}
