/*
 * Confirmation screen shown after an invoice is issued, with a button that opens that invoice's
 * details. getBundleData restores InvoiceSuccessArgs from the intent, and the click handler later
 * reads it. Both blocks look up the included ic_invoice view: the first relabels its texts and the
 * second wires its button.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import org.velsatia.eticket.R
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

class InvoiceSuccessActivity : BaseActivity<BaseViewModel>() {


    /**
     * Assigned in getBundleData. Reading it before then throws.
     */
    private lateinit var mArgs: InvoiceSuccessArgs

    override fun providerToolbar(): Toolbar? = findViewById(R.id.top_toolbar)

    override fun providerLayoutId(): Int = R.layout.activity_invoice_success

    override fun setHomeAsUpEnabled(): Boolean = true

    override fun getBundleData() {
        mArgs = InvoiceSuccessArgs.deserializeFrom(intent)
    }

    override fun initWidget() {
        findViewById<View>(R.id.ic_invoice).run {
            // Inside run, findViewById searches only the included view, not the whole layout.
            findViewById<TextView>(R.id.tv_completed).setText(R.string.view_invoice_detail)
            findViewById<AppCompatTextView>(R.id.item_su).setText(R.string.invoice_su)
        }
        findViewById<View>(R.id.ic_invoice).run {
            findViewById<TextView>(R.id.tv_completed).setOnClickListener {
                mArgs.invoiceHistory?.let {
                    InvoiceDetailArgs(it, 1).launch(this@InvoiceSuccessActivity)
                }
                // Finishing after the launch means going back from the detail screen skips this
                // confirmation.
                finish()
            }
        }
    }
}
