/*
 * Lets the user fill in an invoice title for the order numbers and price passed in through
 * InvoiceTitleArgs, choosing a company or a private title, and hands the entries to
 * InvoiceTitleViewModel.applyInvoice. On creation the fields are prefilled from SpHelper's saved
 * invoice data. Every text change, type switch or tax-number edit pushes a value into canCommit,
 * and its observer decides whether the send button is enabled. When the view model's applyInvoice
 * LiveData emits a result, the current entries are saved back to SpHelper, the success screen is
 * launched with that result, and this screen finishes.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import kotlinx.android.synthetic.main.activity_invoice_title.*

import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.mvvm.viewmodel.InvoiceTitleViewModel

class InvoiceTitleActivity : BaseActivity<InvoiceTitleViewModel>(), TextWatcher {

    /**
     * Type codes sent to the view model as the invoice type; mType holds one of them and starts as
     * the company type.
     */
    private val TITLE_COMPANY = 1
    private val TITLE_PRIVATE = 2

    /**
     * Acts only as a trigger: the observer in subscribeUi ignores the posted Boolean and rechecks
     * the fields itself. LiveData delivers every setValue, even a repeated value, so each edit
     * causes a recheck.
     */
    private val canCommit = MutableLiveData<Boolean>()
    private lateinit var mAgs: InvoiceTitleArgs
    var mType = TITLE_COMPANY

    //私人发票默认不用显示更多
    private var isShowOther = false

    override fun providerLayoutId() = R.layout.activity_invoice_title

    override fun providerTitle() = R.string.invoice_detail_title

    override fun providerViewModel(): Class<InvoiceTitleViewModel>? = InvoiceTitleViewModel::class.java

    override fun setHomeAsUpEnabled(): Boolean {
        return true
    }

    override fun providerToolbar(): Toolbar? = top_toolbar

    override fun getBundleData() {
        mAgs = InvoiceTitleArgs.deserializeFrom(intent)
        if (mAgs == null) {
            throw RuntimeException(
                "InvoiceTitleActivity must start with InvoictTitleArgs"
            )
        }
    }

    override fun uploadStayTime(): Pair<String, String> {
        return "发票抬头" to "invoice_title"
    }

    override fun initWidget() {
        // One shared click handler for the two type checkboxes, the arrow that expands the extra
        // company fields, and the send button.
        setOnClickListener(arrayOf<View>(
            cb_invoice_title_company,
            cb_invoice_title_private,
            iv_invoice_title_arrow,
            tv_invoice_detail_send)
        ) {
            when (it) {
                cb_invoice_title_company -> changeStatusByType(true)
                cb_invoice_title_private -> changeStatusByType(false)
                iv_invoice_title_arrow -> {
                    isShowOther = !isShowOther
                    showOtherMsg()
                }
                tv_invoice_detail_send -> applyInvoice()
            }
        }

        et_invoice_title.addTextChangedListener(this)
        et_invoice_title_email.addTextChangedListener(this)
        // A tax-number edit only triggers a recheck, because that field matters only for a company
        // title and the observer applies that rule.
        et_invoice_title_num.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                canCommit.value = true
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        et_bank_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })


        tv_invoice_title_money_amount.text = mAgs.price.toString()
    }

    /**
     * Does not look at mType. For a private title the arrow is GONE and cannot be tapped, and
     * changeStatusByType hides the extra group itself.
     */
    private fun showOtherMsg() {
        group_invoice_title_other.visibility = if (isShowOther) View.VISIBLE else View.GONE
        iv_invoice_title_arrow.setImageResource(if (isShowOther) R.drawable.svg_arrow_up_gray else R.drawable.svg_arrow_down_gray)
    }

    private fun applyInvoice() {
        mViewModel?.apply {
            applyInvoice(
                mAgs.orderNumbers,
                this@InvoiceTitleActivity.mType,
                et_invoice_title.text.toString(),
                (this@InvoiceTitleActivity.mType == TITLE_COMPANY).thenWithReturn { et_invoice_title_num.text.toString() }.elseWithReturn { "" },
                et_invoice_title_email.text.toString(),
                (this@InvoiceTitleActivity.mType == TITLE_COMPANY).thenWithReturn { et_invoice_title_address.text.toString() },
                (this@InvoiceTitleActivity.mType == TITLE_COMPANY).thenWithReturn { et_invoice_title_phone.text.toString() },
                (this@InvoiceTitleActivity.mType == TITLE_COMPANY).thenWithReturn { et_invoice_title_bank.text.toString() },
                (this@InvoiceTitleActivity.mType == TITLE_COMPANY).thenWithReturn { et_bank_account.text.toString() }
            )
        }
    }

    /**
     * Makes the two checkboxes act as a radio pair. The checked box is made unclickable, so
     * tapping it again cannot uncheck it, and the other box stays clickable to switch.
     */
    private fun changeStatusByType(isCompany: Boolean) {
        group_title.visibility = isCompany.thenWithReturn { mType = TITLE_COMPANY; View.VISIBLE }
            .elseWithReturn { mType = TITLE_PRIVATE;View.GONE }
        cb_invoice_title_company.run {
            isClickable = !isCompany
            isChecked = isCompany
        }
        cb_invoice_title_private.run {
            isClickable = isCompany
            isChecked = !isCompany
        }
        // The extra fields are shown only for a company title whose expanded state is on.
        // Switching back to company restores the earlier expanded state.
        group_invoice_title_other.visibility =
            if (isCompany && isShowOther) View.VISIBLE else View.GONE
        iv_invoice_title_arrow.visibility = if (isCompany) View.VISIBLE else View.GONE
        // Changing the type changes which fields are required, so the button state must be
        // rechecked.
        canCommit.value = true
    }

    override fun afterTextChanged(s: Editable?) {
        // Shared by the title and email fields. Posting false when empty still triggers a full
        // recheck, because the posted value itself is not used.
        canCommit.value = !(s.isNullOrEmpty())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Prefill runs after super.onCreate, so the text watchers see the restored text and the
        // button state follows it.
        setInputInformation()
    }

    private fun setInputInformation() {
        SpHelper.instance.getInvoice { title, hold, address, phone, bank, account, email ->
            et_invoice_title.setText(title)
            et_invoice_title_num.setText(hold)
            et_invoice_title_address.setText(address)
            et_invoice_title_phone.setText(phone)
            et_invoice_title_bank.setText(bank)
            et_bank_account.setText(account)
            et_invoice_title_email.setText(email)
            // If any of the four extra company values was not saved, the extra section is
            // expanded.
            if (address == null || phone == null || bank == null || account == null) {
                isShowOther = true
                logI("isShowOther = $isShowOther")
                showOtherMsg()
            }
        }
    }


    override fun subscribeUi() {
        super.subscribeUi()
        canCommit.observe(this, Observer {
            // Title and email are always required, and a company title also needs the tax number.
            // For example, with title "A", email "b" and no tax number, a private title enables
            // the button, and switching to company disables it.
            val btnEnable = !(et_invoice_title.text.isNullOrEmpty())
                    && !(et_invoice_title_email.text.isNullOrEmpty())
            tv_invoice_detail_send.isEnabled = (mType == TITLE_COMPANY).thenWithReturn {
                btnEnable && !(et_invoice_title_num.text.isNullOrEmpty())
            }.elseWithReturn { btnEnable }
        })

        mViewModel?.apply {
            // The entries are saved only after a successful apply. All seven fields are saved
            // whatever the type, so company details typed earlier survive a private invoice.
            applyInvoice.observe(this@InvoiceTitleActivity, Observer { invoiceHistory ->
                SpHelper.instance.saveInvoice(
                    et_invoice_title.text.toString(), et_invoice_title_num.text.toString(),
                    et_invoice_title_address.text.toString(),
                    et_invoice_title_phone.text.toString(),
                    et_invoice_title_bank.text.toString(),
                    et_bank_account.text.toString(),
                    et_invoice_title_email.text.toString()
                )
                InvoiceSuccessArgs(invoiceHistory).launch(this@InvoiceTitleActivity)
                finish()
            })

            errorEmail.observe(this@InvoiceTitleActivity, Observer {
                // The dialog opens only when the emitted flag is true.
                if (it) showEmailErrorDialog()
            })
        }
    }

    private fun showEmailErrorDialog() {
        createNormalDialog(
            "",
            "请输入正确的邮箱地址",
            "我知道了",
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
            "",
            null,
            false,
            false
        ).show()
    }

}
