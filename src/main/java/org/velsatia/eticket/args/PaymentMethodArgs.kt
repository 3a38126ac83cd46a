/*
 * Passes goScanFace and a from code to PaymentMethodActivity. deserializeFrom uses the
 * constructor's own defaults, false and 0, so a missing extra equals an omitted argument.
 */
package org.velsatia.eticket.args

import android.content.Context
import android.content.Intent
import org.velsatia.eticket.mvvm.view.activity.ActivityArgs
import org.velsatia.eticket.mvvm.view.activity.PaymentMethodActivity

class PaymentMethodArgs constructor(val goScanFace: Boolean = false, val from: Int = 0) :
    ActivityArgs {

    override fun intent(activity: Context): Intent {
        return Intent(activity, PaymentMethodActivity::class.java).apply {
            // Both extras are always written, even at their defaults, so the receiver never needs
            // to tell an absent extra from a default one.
            putExtra("goScanFace", goScanFace)
            putExtra("from", from)
        }
    }

    companion object {

        fun deserializeFrom(intent: Intent): PaymentMethodArgs {
            return PaymentMethodArgs(
                intent.getBooleanExtra("goScanFace", false),
                intent.getIntExtra("from", 0)
            )
        }
    }
}
