/*
 * Click handler that just dismisses the dialog it is attached to, for any button.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.content.DialogInterface

/**
 * 8000 errorCode dialog
 */
object Show8000DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
