/*
 * Packs the invoice detail screen's arguments into an Intent for InvoiceDetailActivity under the
 * keys history, invoiceSerialNo and type, and deserializeFrom reads them back with the same keys.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.content.Context
import android.content.Intent
import org.velsatia.eticket.data.InvoiceHistory
import org.velsatia.eticket.extentions.logI

class InvoiceDetailArgs (var invoiceHistory:InvoiceHistory ?= null , var startType:Int,var invoiceSerialNo:String = "") : ActivityArgs{
    override fun intent(activity: Context):Intent {
        val intent = Intent(activity, InvoiceDetailActivity::class.java)
        intent.putExtra("history", invoiceHistory)
        intent.putExtra("invoiceSerialNo", invoiceSerialNo)
        intent.putExtra("type", startType)
        logI("type = $startType", "InvoiceDetailArgs type")
        return intent
    }
    companion object {
        /**
         * A missing type extra reads as 0, which the activity treats like any type other than 1.
         */
        fun deserializeFrom(intent: Intent): InvoiceDetailArgs = InvoiceDetailArgs(intent.getParcelableExtra("history"), intent.getIntExtra("type",0),intent.getStringExtra("invoiceSerialNo"))
    }
}
