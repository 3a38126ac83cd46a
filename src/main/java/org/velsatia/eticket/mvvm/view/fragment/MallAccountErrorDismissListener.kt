/*
 * Click handler that dismisses the dialog it belongs to, no matter which of its buttons was
 * pressed.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.content.DialogInterface

/**
 * Mall account error dialog
 */
object MallAccountErrorDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
