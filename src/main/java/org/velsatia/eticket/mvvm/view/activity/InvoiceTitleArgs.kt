/*
 * Packs a price and an order-number string into an intent for InvoiceTitleActivity, and reads both
 * back using the same "price" and "orderNumbers" keys.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.content.Context
import android.content.Intent

class InvoiceTitleArgs(val price: Float,
                       val orderNumbers: String) : ActivityArgs {

    override fun intent(activity: Context): Intent {
        return Intent(activity, InvoiceTitleActivity::class.java).apply {
            putExtra("price", price)
            putExtra("orderNumbers", orderNumbers)
        }
    }

    companion object {

        fun deserializeFrom(intent: Intent): InvoiceTitleArgs {
            // If the extra is missing, the price reads as 0f. For example, an intent carrying only
            // orderNumbers gives a price of 0.0.
            val price = intent.getFloatExtra("price", 0f)
            val orderNumbers = intent.getStringExtra("orderNumbers")
            return InvoiceTitleArgs(price, orderNumbers)
        }
    }

}
