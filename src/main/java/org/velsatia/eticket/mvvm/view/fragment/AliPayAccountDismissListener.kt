/*
 * Shared click handler that closes whichever dialog it is attached to, whatever button was
 * pressed.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.content.DialogInterface

/**
 * ali account does not match
 */
object AliPayAccountDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
