/*
 * Click handler that closes its own dialog, the same way for every button.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.content.DialogInterface

/**
 * Mall error dialog
 */
object MallErrorDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
