/*
 * A non-cancelable two-button dialog that dismisses itself on either button, then reports the
 * choice to an optional listener.
 */
package org.velsatia.eticket.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import org.velsatia.eticket.R

class WalletOpenSuDialog(context :Context):Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {

    private val mContentView:View = LayoutInflater.from(context).inflate(R.layout.dialog_wallet_open_su,null)

    private val mCancel:TextView by lazy{
        mContentView.findViewById<TextView>(R.id.iv_dialog_not)
    }

    private val mEnsure:TextView by lazy{
        mContentView.findViewById<TextView>(R.id.iv_dialog_go)
    }

    /**
     * Read at click time, so it can be assigned after construction; when null, the buttons only
     * dismiss.
     */
    var mWalletOpenSuDialogListener:WalletOpenSuDialogListener? = null

    init {
        this.setContentView(mContentView)
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)

        // Dismiss runs before the callback, so the callback sees a closed dialog.
        mCancel.setOnClickListener {
            this.dismiss()
            mWalletOpenSuDialogListener?.onCancel()
        }
        mEnsure.setOnClickListener {
            this.dismiss()
            mWalletOpenSuDialogListener?.onEnsure()
        }


    }
}
