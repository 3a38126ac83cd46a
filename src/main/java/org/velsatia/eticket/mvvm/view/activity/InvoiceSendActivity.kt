/*
 * Collects an email address and asks the view model to send one invoice to it. When the request
 * succeeds, a success panel is shown. The invoice id is read from the "id" extra in getBundleData.
 * The button checks the typed text with verifyEmail before calling sendInvoiceToEmail, and shows
 * an error toast otherwise. Results from mSendResult drive the success UI.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.toast
import org.velsatia.eticket.extentions.verifyEmail
import org.velsatia.eticket.mvvm.viewmodel.InvoiceSendViewModel

class InvoiceSendActivity : BaseActivity<InvoiceSendViewModel>() {

    private var mInvoiceId = 0

    override fun providerToolbar(): Toolbar? = findViewById(R.id.top_toolbar)

    override fun setHomeAsUpEnabled(): Boolean = true

    override fun providerLayoutId(): Int = R.layout.activity_invoice_send

    override fun providerTitle(): Int = R.string.invoice_mail_input

    override fun getBundleData() {
        // A missing extra gives 0, and that value would then be passed as the invoice id.
        mInvoiceId = intent.getIntExtra("id", 0)
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_invoice_send).setOnClickListener {
            val et = findViewById<EditText>(R.id.et_invoice_send)
            val s = et.text.toString()
            // Empty or badly formed text never reaches the view model, so only the toast appears.
            if (s.verifyEmail()) {
                mViewModel?.sendInvoiceToEmail(mInvoiceId, s)
            } else {
                toast(R.string.error_email)
            }
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            mSendResult.observe(this@InvoiceSendActivity, Observer {
                // A false result changes nothing on this screen.
                if (it) {
                    findViewById<TextView>(R.id.top_title).text = null
                    // Clears the toolbar title and inflates the success stub. Its completed button
                    // then leaves the screen through onBackPressed.
                    findViewById<ViewStub>(R.id.vs_invoice_send_success).inflate().run {
                        findViewById<View>(R.id.tv_completed).setOnClickListener {
                            onBackPressed()
                        }
                    }

                }
            })
        }
    }
}
