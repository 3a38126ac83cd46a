/*
 * Builds a new notice dialog on each call; its positive button calls launch on
 * PaymentMethodArgs(false) with the fragment's activity.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog as d_2
import org.velsatia.eticket.R
import org.velsatia.eticket.args.PaymentMethodArgs
import org.velsatia.eticket.extentions.createNormalDialog

class NoPaymentMethodDialogProvider(private val fragment: TravelQrCodeFragment) :
    () -> d_2 {
    override fun invoke(): d_2 {
        // The activity is read again when the button is pressed, and !! throws if it is null by
        // then; the trailing !! throws if createNormalDialog returns null.
        return createNormalDialog(fragment.activity,
            -1,
            R.string.open_scan_face_notice,
            R.string.open_now,
            DialogInterface.OnClickListener { _, _ ->
                PaymentMethodArgs(false).launch(fragment.activity!!)
            },
            -1,
            null,
            true,
            true
        )!!
    }
}
