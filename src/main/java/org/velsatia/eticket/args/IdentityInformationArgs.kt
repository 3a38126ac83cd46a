/*
 * Passes one int to IdentityInformationActivity under the OPEN_DRAGON_PAY key; intent() writes it
 * and deserializeFrom reads it back.
 */
package org.velsatia.eticket.args

import android.content.Context
import android.content.Intent
import org.velsatia.eticket.mvvm.view.activity.ActivityArgs
import org.velsatia.eticket.mvvm.view.activity.IdentityInformationActivity

private const val OPEN_DRAGON_PAY = "open_dragon_pay"

/**
 * A new instance defaults to 10000, but deserializeFrom yields -2 when the extra is missing, so
 * the two defaults differ.
 */
class IdentityInformationArgs(var open: Int = 10000) : ActivityArgs {

    companion object {
        fun deserializeFrom(intent: Intent): IdentityInformationArgs {
            return IdentityInformationArgs(intent.getIntExtra(OPEN_DRAGON_PAY, -2))
        }
    }

    override fun intent(activity: Context): Intent {
        return Intent(activity, IdentityInformationActivity::class.java).apply {
            putExtra(OPEN_DRAGON_PAY, open)
        }
    }
}
