/*
 * Wraps a serial number for GuideToOpenScanFaceActivity, which intent() puts under the
 * "serialNumber" extra.
 */
package org.velsatia.eticket.args

import android.content.Context
import android.content.Intent
import org.velsatia.eticket.mvvm.view.activity.ActivityArgs
import org.velsatia.eticket.mvvm.view.activity.GuideToOpenScanFaceActivity

class GuideToOpenFaceArgs constructor(
    var serialNumber: String
) : ActivityArgs {

    companion object {
        /**
         * Unlike the other args classes here, this takes the serial number itself rather than an
         * Intent, so the caller must read the extra first.
         */
        fun deserializeFrom(serialNumber: String): GuideToOpenFaceArgs {
            return GuideToOpenFaceArgs(serialNumber)
        }
    }

    override fun intent(activity: Context): Intent {
        return Intent(activity, GuideToOpenScanFaceActivity::class.java).apply {
            putExtra("serialNumber", serialNumber)
        }
    }
}
