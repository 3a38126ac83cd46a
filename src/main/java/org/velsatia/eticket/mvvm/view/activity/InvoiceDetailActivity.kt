/*
 * Shows one invoice either as a read-only detail panel or as a form for emailing it, picking the
 * mode once from the arguments in the launching Intent. getBundleData must run before
 * providerTitle and initWidget, because both read mArgs and isShowSendEmail. Clicks call
 * InvoiceListViewModel to download or email, and subscribeUi reacts to its send2Mail and
 * invoicePdf results. Back and toolbar navigation return to InvoiceHistoryActivity when startType
 * is 1 and otherwise just close.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.gone
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.extentions.visible
import org.velsatia.eticket.mvvm.viewmodel.InvoiceListViewModel

class InvoiceDetailActivity : BaseActivity<InvoiceListViewModel>() {
    private lateinit var mArgs: InvoiceDetailArgs
    private var isShowSendEmail = false

    override fun providerViewModel() = InvoiceListViewModel::class.java

    override fun providerLayoutId() = R.layout.activity_invoice_detail

    override fun setHomeAsUpEnabled() = true

    override fun getBundleData() {
        mArgs = InvoiceDetailArgs.deserializeFrom(intent)
        logI("type = ${mArgs.startType}", "type")
        // Send mode is chosen only when the top-level invoiceSerialNo is non-empty; otherwise the
        // detail panel is used, even if invoiceHistory is also set.
        isShowSendEmail = mArgs.invoiceSerialNo != "" && mArgs.invoiceSerialNo != null
        if (mArgs == null)
            throw RuntimeException("InvoiceDetailActivity must send args")
    }


    override fun providerTitle() = if (isShowSendEmail) R.string.invoice_fill_email else R.string.invoice_history_detail

    override fun providerToolbar(): Toolbar? = findViewById(R.id.top_toolbar)

    override fun initWidget() {
        // The two checks are exclusive, so exactly one of ll_detail and ll_send is shown, and the
        // history fields below are filled only in detail mode.
        if (isShowSendEmail) {
            findViewById<LinearLayout>(R.id.ll_detail).gone()
            findViewById<LinearLayout>(R.id.ll_send).visible()
        }
        if (!isShowSendEmail) {
            findViewById<LinearLayout>(R.id.ll_detail).visible()
            findViewById<LinearLayout>(R.id.ll_send).gone()


            mArgs.invoiceHistory?.let {
                logI("identifiNo = $it")
                with(it) {
                    findViewById<TextView>(R.id.tv_invoice_detail_title).text = invoiceTitle
                    logI("identifiNo = $identifiNo")
                    if (identifiNo.isNullOrEmpty()) {
                        findViewById<Group>(R.id.group_num).gone()

                    } else {
                        findViewById<Group>(R.id.group_num).visible()
                        findViewById<TextView>(R.id.tv_invoice_detail_number).text = identifiNo
                    }
                    findViewById<TextView>(R.id.tv_invoice_detail_amount).text = getString(R.string.money_rmb, deductFee.toString())
                    // Rewrites the "-"-separated date with 年/月/日 and drops the last three characters
                    val split = invoiceDateTime.split("-")
                    val buffer = StringBuffer()
                    if (split.size > 2) {
                        buffer.append(split[0] + "年")
                        buffer.append(split[1] + "月")
                        buffer.append(split[2].replace(" ", "日"))
                    }
                    // A value shaped yyyy-MM-dd HH:mm:ss becomes yyyy年MM月dd日HH:mm:ss, and cutting
                    // the last three characters removes the seconds.
                    findViewById<TextView>(R.id.tv_invoice_detail_date).text = buffer.toString().substring(0, buffer.toString().length - 3)
                }
            }
        }


        findViewById<EditText>(R.id.et_email).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // This runs after every edit, so the send button's enabled state always follows
                // whether the email field is empty.
                findViewById<TextView>(R.id.tv_send).isEnabled = s.isNullOrEmpty().thenWithReturn { false }.elseWithReturn { true }
            }
        })
        // One listener serves all four views and tells them apart by comparing the clicked view
        // with a fresh lookup of each id.
        setOnClickListener(arrayOf<View>(findViewById<TextView>(R.id.tv_invoice_detail_send),
                findViewById<TextView>(R.id.tv_send),
                findViewById<TextView>(R.id.tv_invoice_send_email),
                findViewById<View>(R.id.ic_send_state).findViewById<TextView>(R.id.tv_completed))) {
            if (it == findViewById<TextView>(R.id.tv_invoice_detail_send)) {
                // Downloads by the serial number inside invoiceHistory, while sendToEmail uses the
                // top-level invoiceSerialNo; the result arrives through invoicePdf.
                mViewModel?.downloadInvoice(mArgs.invoiceHistory!!.invoiceSerialNo)
            } else if (it == findViewById<TextView>(R.id.tv_send)) {
                sendToEmail()
            } else if (it == findViewById<TextView>(R.id.tv_invoice_send_email)) {

                // Opens a new instance of this screen with startType 0, so that instance starts in
                // send mode when the number is non-empty and its back navigation just finishes.
                val args = InvoiceDetailArgs(startType = 0, invoiceSerialNo = mArgs.invoiceHistory!!.invoiceSerialNo)
                args.launch(this)
            } else if (it == findViewById<View>(R.id.ic_send_state).findViewById<TextView>(R.id.tv_completed)) {
                onBackPressed()
            }
        }
        findViewById<Toolbar>(R.id.top_toolbar).setNavigationOnClickListener {
            // Both branches end the same way, because the else path goes through the overridden
            // onBackPressed.
            if (mArgs.startType == 1) {
                startActivity(Intent(this, InvoiceHistoryActivity::class.java))
                finish()
            } else {
                onBackPressed()
            }

        }
    }

    /**
     * With startType 1 the history list is started before this screen finishes, so back lands on
     * the list.
     */
    override fun onBackPressed() {
        if (mArgs.startType == 1) {
            startActivity(Intent(this, InvoiceHistoryActivity::class.java))
            finish()
        } else {
            finish()
        }
    }

    private fun sendToEmail() {
        mViewModel?.send2Email(findViewById<EditText>(R.id.et_email).text.toString(), mArgs.invoiceSerialNo)

    }

    override fun subscribeUi() {
        super.subscribeUi()
        // The emitted value is not read; any send result swaps both panels for the ic_send_state
        // panel, clears the title and sets a white background.
        mViewModel?.send2Mail?.observe(this, Observer {
            findViewById<LinearLayout>(R.id.ll_detail).gone()
            findViewById<LinearLayout>(R.id.ll_send).gone()
            findViewById<View>(R.id.ic_send_state).visible()
            findViewById<View>(R.id.ic_send_state).findViewById<AppCompatTextView>(R.id.item_su).text = "发送成功"
            findViewById<View>(R.id.ic_send_state).findViewById<TextView>(R.id.tv_completed).text = "返回发票详情"
            findViewById<TextView>(R.id.top_title).text = ""
            findViewById<ConstraintLayout>(R.id.cl_parent).setBackgroundResource(R.color.white)

        })
        // The value is parsed as a URI and handed to any viewer app; if starting it throws, the
        // view model shows the download error text.
        mViewModel?.invoicePdf?.observe(this, Observer {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            } catch (e: Exception) {

                mViewModel?.setToastResId(R.string.error_download)
            }
        })
    }
}
