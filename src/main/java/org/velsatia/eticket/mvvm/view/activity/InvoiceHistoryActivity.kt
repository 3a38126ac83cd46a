/*
 * Shows a paged list of past invoices and opens the detail screen for a tapped row. The view model
 * supplies the data: loadData and refresh both request the first page, loadMore requests the next
 * one, and each value emitted by invoiceHistory is passed to setDatas. The Epoxy controller builds
 * one row per item, with the row's list index as its id. The click handler uses that same index to
 * look up the invoice in mData, then launches InvoiceDetailArgs with the value 2.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.view.View
import androidx.lifecycle.Observer
import com.airbnb.epoxy.OnModelClickListener
import com.airbnb.epoxy.TypedEpoxyController
import org.velsatia.eticket.R
import org.velsatia.eticket.data.InvoiceHistory
import org.velsatia.eticket.epoxymodel.InvoiceHistoryEpoxyModel
import org.velsatia.eticket.epoxymodel.InvoiceHistoryEpoxyModel_
import org.velsatia.eticket.extentions.visible
import org.velsatia.eticket.mvvm.viewmodel.InvoiceHistoryViewModel

class InvoiceHistoryActivity : BaseListActivity<InvoiceHistoryViewModel, InvoiceHistory>() {

    override fun providerViewModel(): Class<InvoiceHistoryViewModel>? {
        return InvoiceHistoryViewModel::class.java
    }

    override fun providerController(): TypedEpoxyController<List<InvoiceHistory>> {
        return object : TypedEpoxyController<List<InvoiceHistory>>() {
            override fun buildModels(data: List<InvoiceHistory>?) {
                // A null list builds no rows. Index-based ids stay stable for a row only while the
                // list order stays the same.
                data?.forEachIndexed { i, it ->
                    InvoiceHistoryEpoxyModel_()
                        .id(i)
                        .invoice(it)
                        .listener(object : OnModelClickListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> {
                            override fun onClick(model: InvoiceHistoryEpoxyModel_?, holder: InvoiceHistoryEpoxyModel.InvoiceHistoryHolder?,
                                                 view: View?, position: Int) {
                                // The index i is captured when the models are built but mData is
                                // read at click time, so this relies on mData still matching the
                                // list given to buildModels.
                                InvoiceDetailArgs(mData[i], 2).launch(this@InvoiceHistoryActivity)
                            }
                        })
                        .addTo(this)
                }
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        // Runs after the base setup so that vm_line is shown once the base widgets exist.
        findViewById<View>(R.id.vm_line).visible()
    }

    override fun loadData() {
        mViewModel?.getInvoiceHistoryFirst()
    }

    override fun refresh() {
        // Refresh makes the same call as the initial load, so it restarts from the first page
        // instead of adding to the list.
        mViewModel?.getInvoiceHistoryFirst()
    }

    override fun loadMore() {
        mViewModel?.getInvoiceHistoryMore()
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            // The observer is tied to this activity's lifecycle, so updates stop once the activity
            // is destroyed.
            invoiceHistory.observe(this@InvoiceHistoryActivity, Observer {
                setDatas(it)
            })
        }
    }

    override fun uploadStayTime(): Pair<String, String> {
        // Returns a display label paired with a stable key for this screen.
        return Pair("开票历史", "invoice_history")
    }

    override fun providerDividerColor(): Int = R.color.line

    override fun providerDividerHeight(): Int = R.dimen.default_small_margin

    override fun providerTitle(): Int = R.string.invoice_history

    override fun setBackgroundColor(): Int = R.color.line
}
