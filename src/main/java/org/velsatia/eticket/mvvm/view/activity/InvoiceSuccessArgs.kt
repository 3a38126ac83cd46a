/*
 * Carries one InvoiceHistory to InvoiceSuccessActivity as the parcelable extra "history", and
 * rebuilds the args from an intent using that same key.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.content.Context
import android.content.Intent
import org.velsatia.eticket.data.InvoiceHistory

class InvoiceSuccessArgs(var invoiceHistory: InvoiceHistory) : ActivityArgs {

    override fun intent(activity: Context): Intent {
        return Intent(activity, InvoiceSuccessActivity::class.java).apply {
            putExtra("history", invoiceHistory)
        }
    }

    companion object {

        fun deserializeFrom(intent: Intent): InvoiceSuccessArgs {
            return InvoiceSuccessArgs(intent.getParcelableExtra("history"))
        }

    }
}
