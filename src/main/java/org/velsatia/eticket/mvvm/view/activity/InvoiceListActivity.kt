/*
 * Shows the user's invoices as a selectable list, lets them filter it by a date range chosen in a
 * popup, and totals the selected invoices' deductFee before launching the invoice title step.
 * Selection is kept in mSelectedInvoices, keyed by orderNo, together with the mSelectedAll flag
 * that the Epoxy controller reads to tick every row. switchChecked, selectAll, cleanSelectedAll
 * and refresh keep that map, the flag, the check-box icon and the price text in step. The picked
 * date bounds are passed to each view model call. mShouldCleanData makes the next invoices
 * emission wipe mData and the selection before setDatas runs.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.epoxy.TypedEpoxyController
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.data.Invoice
import org.velsatia.eticket.epoxymodel.InvoiceEpoxyModel_
import org.velsatia.eticket.epoxymodel.InvoiceItemClickListener
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.extentions.formatDate
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.extentions.toast
import org.velsatia.eticket.mvvm.viewmodel.InvoiceListViewModel
import org.velsatia.eticket.widget.InvoiceDialog
import org.velsatia.eticket.widget.recyclerview.EmptyRecyclerView

class InvoiceListActivity : BaseListActivity<InvoiceListViewModel, Invoice>() {

    /**
     * Set by the popup's reset and ensure buttons and by onActivityResult. The next invoices
     * emission then clears mData, the selection and the price text, and sets this back to false.
     */
    private var mShouldCleanData = false

    override fun providerLayoutId(): Int = R.layout.activity_invoice_list
    override fun setHomeAsUpEnabled(): Boolean = true
    override fun setListViewBackGroundColor(): Int = R.color.line
    override fun providerDividerHeight(): Int = R.dimen.default_small_margin
    override fun setCanRefresh(): Boolean = false
    override fun providerDividerColor(): Int = R.color.line
    override fun providerEmptyText(): Int = R.string.empty_hint
    override fun providerToolbar(): Toolbar? = null

    /**
     * 判断是全选还是取消全选
     */
    var mSelectedAll: Boolean = false


    /**
     * Keyed by orderNo, so a second invoice with the same orderNo overwrites the first.
     * LinkedHashMap keeps insertion order, so the comma-joined order numbers sent to the next step
     * follow the order in which rows were selected.
     */
    var mSelectedInvoices: MutableMap<String, Invoice> = LinkedHashMap()

    /**
     * Built on first use, either when onCreate finds the must-know flag unset or when the
     * must-know text is tapped.
     */
    val mInvoiceDialog: InvoiceDialog by lazy { InvoiceDialog(this) }

    override fun providerViewModel(): Class<InvoiceListViewModel>? = InvoiceListViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!SpHelper.instance.getInvoiceMustKnow()) {
            mInvoiceDialog.show()
        }
    }

    /**
     * 将字符串转为时间戳
     */
    @SuppressLint("SimpleDateFormat")
    fun stringToDate(strTime: String): Long {
        // The pattern has no time part, so the result is midnight at the start of that day in the
        // device's default time zone; parse throws on text it cannot read.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val date: Date = formatter.parse(strTime)
        return date.time
    }

    /**
     * Earliest day the picker may offer; both picker bounds below are clamped against it.
     */
    val mMinTime by lazy { stringToDate("2020-09-01") }
    /**
     * Tells the shared picker callback whether the chosen day fills the start or the end field.
     * The popup's start and end taps set it just before showing the picker.
     */
    var isPickStart = true
    private val mDatePicker: DatePickerDialog by lazy {

        /*
         * @说明：日历工具
         */
        val calendar = Calendar.getInstance()
        // The dialog is built only on first show, so its bounds and initial day come from that
        // moment and do not move when it is reopened later.
        calendar.run {
            logI(calendar.timeInMillis.formatDate("yyyy-MM-dd HH:mm:ss"), "Calendar")
            val year = get(Calendar.YEAR)
            val month = get(Calendar.MONTH)
            val day = get(Calendar.DAY_OF_MONTH)
            // 设置当前时间
            var maxTime = calendar.timeInMillis
            // 设置最小时间
            var minTime = stringToDate("${(year - 1)}-${month + 1}-$day")
            logI("currentTime = $maxTime,minDate = $minTime, mMinTime = $mMinTime", "Calendar")
            // If the clock reads earlier than mMinTime, the range shrinks to that single day:
            // maxTime is mMinTime + 86,400,000 − 1,000 ms, one second before the next midnight.
            // Otherwise only the lower bound is raised, and only when a year back falls before
            // mMinTime.
            if (maxTime < mMinTime) {
                minTime = mMinTime
                maxTime = mMinTime + 24 * 60 * 60 * 1000 - 1000
            } else {
                if (minTime < mMinTime) {
                    minTime = mMinTime
                }
            }
            // Building the picker also sets the end bound to the current time, although the end
            // text view stays empty until a day is picked.
            mPickedEndDate = calendar.timeInMillis
            DatePickerDialog(
                this@InvoiceListActivity,
                DatePickerDialog.THEME_HOLO_LIGHT,
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    logI("选择的year:$year" + "   month:" + month + "  day:" + dayOfMonth, "datePickerMaxTime")

                    val curTime = getFormatDate(year, month, dayOfMonth)
                    // A start day is stored as 00:00:00 and an end day as 23:59:59. So picking the
                    // same day for both covers the whole day and passes the start-before-end check
                    // in the ensure handler.
                    if (isPickStart) {
                        mTvDateStart?.text = curTime
                        mPickedStartDate = getTime(year, month, dayOfMonth, 0, 0, 0)
                    } else {
                        mTvDateEnd?.text = curTime
                        mPickedEndDate = getTime(year, month, dayOfMonth, 23, 59, 59)
                    }
                },
                year,
                month,
                day
            ).apply {
                // The bounds are applied once, when the dialog is created.
                datePicker.minDate = minTime
                datePicker.maxDate = maxTime//最大日期为当前日期
            }
        }
    }

    override fun providerController(): TypedEpoxyController<List<Invoice>> {
        return object : TypedEpoxyController<List<Invoice>>() {
            override fun buildModels(data: List<Invoice>?) {
                // Each row's Epoxy id is its list index. A row shows as checked when mSelectedAll
                // is set or its orderNo is in the map, so select-all ticks every row without
                // looking at the map.
                data?.forEachIndexed { index, invoice ->
                    val isChecked = if (mSelectedAll) true else mSelectedInvoices[invoice.orderNo] != null
                    InvoiceEpoxyModel_().id(index).selected(isChecked).invoice(invoice)
                        .listener(object : InvoiceItemClickListener {
                            // The listener receives the state before the tap, so it inverts it. It
                            // then updates invoice.isCheck and the map, and calls setData with the
                            // same list to rebuild the models with the new check marks.
                            override fun onClick(orderNum: String, isChecked: Boolean) {
                                invoice.isCheck = !isChecked
                                switchChecked(orderNum, !isChecked)
                                setData(data)
                            }
                        })
                        .addTo(this)
                }
            }
        }
    }

    /**
     * 切换item选中或不选中
     */
    fun switchChecked(orderNum: String, checked: Boolean) {
        // If no loaded invoice has this orderNo, nothing changes, not even the price text.
        var invoice = mData.firstOrNull { it.orderNo == orderNum }
        if (invoice != null) {
            if (checked) {
                mSelectedInvoices[invoice.orderNo] = invoice
                setCheckBoxImg(
                    if (mSelectedInvoices.size == mData.size) {
                        mSelectedAll = true
                        R.drawable.svg_radio_selected
                    } else {
                        mSelectedAll = false
                        R.drawable.svg_radio_normal
                    }
                )
            }
            if (!checked) {
                // Unchecking any row always clears the select-all flag and its icon.
                setCheckBoxImg(R.drawable.svg_radio_normal)
                mSelectedAll = false
                removeSelected(invoice.orderNo)
            }
            refreshPriceText()
        }
    }

    private fun removeSelected(orderNum: String) {
        mSelectedInvoices.remove(orderNum)
    }

    override fun initWidget() {
        super.initWidget()
        // One handler serves six views. The when compares the clicked view with fresh findViewById
        // results, so views are matched by identity.
        setOnClickListener(arrayOf<View>(
            findViewById(R.id.iv_invoice_list_back),
            findViewById(R.id.tv_invoice_list_record),
            findViewById(R.id.tv_invoice_list_filter),
            findViewById(R.id.tv_invoice_list_next),
            findViewById(R.id.tv_invoice_list_all),
            findViewById(R.id.tv_invoice_must_know))
        ) { view ->
            when (view) {
                findViewById<TextView>(R.id.tv_invoice_must_know) -> {
                    mInvoiceDialog.show()
                }
                findViewById<ImageView>(R.id.iv_invoice_list_back) -> {
                    onBackPressed()
                }
                findViewById<TextView>(R.id.tv_invoice_list_record) -> {
                    startActivity(InvoiceHistoryActivity::class.java)
                }
                findViewById<TextView>(R.id.tv_invoice_list_filter) -> {
                    uploadClickEvent("我的发票_筛选_click","invoice_screening")
                    showFilterPop()
                }
                findViewById<TextView>(R.id.tv_invoice_list_next) -> {
                    // Sums deductFee over the selection as a Float. Above 999.99 a toast is shown
                    // and nothing is launched.
                    var sumPrice = 0f
                    val orderNoBuilder = StringBuilder()
                    mSelectedInvoices.forEach {
                        sumPrice += it.value.deductFee
                        orderNoBuilder.append(it.key).append(",")
                    }
                    if (sumPrice > 999.99) {
                        showMToast(R.string.invoice_overrun, 1)
                    } else {
                        val orderNums = orderNoBuilder.toString()
                        // Every order number is followed by a comma, so the last character is
                        // dropped, e.g. "A,B," becomes "A,B". With nothing selected the string is
                        // empty and nothing is launched.
                        if (orderNums.length > 1) {
                            val mOrderNums = orderNums.substring(0, orderNums.length - 1)
                            InvoiceTitleArgs(sumPrice, mOrderNums).launch(this@InvoiceListActivity, 2000)
                        }
                    }

                }
                findViewById<AppCompatTextView>(R.id.tv_invoice_list_all) -> {
                    // Toggles by the flag, not by the map size. The icon is set even when
                    // selectAll or cleanSelectedAll returns early without changing anything.
                    val imgId = if (mSelectedAll) {
                        cleanSelectedAll()
                        R.drawable.svg_radio_normal
                    } else {
                        uploadClickEvent("我的发票_全选_click","invoice_checkall")
                        selectAll()
                        R.drawable.svg_radio_selected
                    }
                    setCheckBoxImg(imgId)
                }
            }
        }
    }

    internal fun setCheckBoxImg(@DrawableRes img: Int) {
        findViewById<AppCompatTextView>(R.id.tv_invoice_list_all).setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0)
    }

    internal fun cleanSelectedAll() {
        // Does nothing when the map is already empty, so mSelectedAll keeps its current value.
        if (mSelectedInvoices.isNotEmpty()) {
            mSelectedInvoices.clear()
            mSelectedAll = false
            refreshData()
            refreshPriceText()
        }
    }

    internal fun selectAll() {
        // Runs only when not every loaded invoice is selected. The map is cleared first, so
        // entries no longer in mData drop out before all of mData is added.
        if (mSelectedInvoices.size < mData.size) {
            mSelectedInvoices.clear()
            mSelectedAll = true
            mData.forEach { mSelectedInvoices[it.orderNo] = it }
            refreshData()
            refreshPriceText()
        }
    }

    private fun refreshPriceText() {
        // The price text and the next button go together: the button is enabled only while at
        // least one invoice is selected.
        val shouldShow = mSelectedInvoices.isNotEmpty()
        if (shouldShow) {
            var sumPrice = 0f
            mSelectedInvoices.forEach { sumPrice += it.value.deductFee }
            // Two decimals in the default locale. The red span starts at the first place this
            // formatted price appears within the full string.
            val price = String.format("%.2f", sumPrice)
            val priceText = getString(R.string.selected_price, mSelectedInvoices.size, price)
            val spannable = SpannableString(priceText)
            val priceFrom = priceText.indexOf(price)
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#FB3E3E")),
                priceFrom,
                priceFrom + price.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tv_invoice_price).text = spannable
            findViewById<TextView>(R.id.tv_invoice_list_next).isEnabled = true
        }

        if (!shouldShow) {
            findViewById<TextView>(R.id.tv_invoice_price).text = ""
            findViewById<TextView>(R.id.tv_invoice_list_next).isEnabled = false
        }
    }

    /**
     * Clears the load-more state and all selection, resets the icon, then asks the view model for
     * the first page using the current date bounds. After a reset, both bounds are 0.
     */
    override fun refresh() {
        logI("刷新数据-----------------------------")
        findViewById<SmartRefreshLayout>(R.id.srl_activity_list).resetNoMoreData()
        findViewById<SmartRefreshLayout>(R.id.srl_activity_list).setEnableLoadMore(true)
        mSelectedInvoices.clear()
        mSelectedAll = false
        refreshPriceText()
        setCheckBoxImg(R.drawable.svg_radio_normal)
        mViewModel?.refresh(mPickedStartDate, mPickedEndDate)
    }

    override fun loadData() {
        // Ends any pending load-more indicator before requesting data for the current bounds.
        findViewById<SmartRefreshLayout>(R.id.srl_activity_list).finishLoadMore()
        mViewModel?.listAvailableJourney(mPickedStartDate, mPickedEndDate)
    }

    override fun loadMore() {
        mViewModel?.loadMore(mPickedStartDate, mPickedEndDate)
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.invoices?.observe(this@InvoiceListActivity) { data ->
            logI("data = $data,mIsLoadingMore = $mIsLoadingMore, mShouldCleanData = $mShouldCleanData, rlv_content = ${findViewById<EmptyRecyclerView>(R.id.rlv_content).visibility == View.VISIBLE}", "subscribeUi")
            // New rows from a non-empty load-more page arrive unselected, so select-all no longer
            // holds. The flag and icon are cleared, but earlier picks stay in the map.
            if (mIsLoadingMore && (data?.size ?: 0) > 0) {
                mSelectedAll = false
                setCheckBoxImg(R.drawable.svg_radio_normal)
            }
            // Handled once per flag set: old rows and the selection are dropped before the new
            // data is handed to setDatas.
            if (mShouldCleanData) {
                mShouldCleanData = false
                mSelectedAll = false
                mSelectedInvoices.clear()
                mData.clear()
                refreshPriceText()
                setCheckBoxImg(R.drawable.svg_radio_normal)
            }
            setDatas(data)
        }
    }

    internal lateinit var mFilterPop: PopupWindow
    internal var mTvDateStart: TextView? = null
    internal var mTvDateEnd: TextView? = null
    internal var mPickedStartDate: Long = 0
    internal var mPickedEndDate: Long = 0

    internal fun showFilterPop() {
        // The popup height covers the list, the filter bar and the next button plus 28 dp. It is
        // recomputed on every show because view heights can change.
        val contentHeight = findViewById<EmptyRecyclerView>(R.id.rlv_content).height
        val filterHeight = findViewById<TextView>(R.id.tv_invoice_list_filter).height
        val payHeight = findViewById<TextView>(R.id.tv_invoice_list_next).height
        val remain = 28.dpToPx()
        val mShowHeight = contentHeight + filterHeight + payHeight + remain
        // The popup view is inflated and wired only once; later calls only update its height and
        // show it again.
        if (!::mFilterPop.isInitialized) {
            val view = layoutInflater.inflate(R.layout.popup_invoice, null)
            val listener = View.OnClickListener {
                when (it.id) {
                    R.id.view_invoice_out -> {
                        mFilterPop.dismiss()
                    }
                    // Clears both dates so no date filter is applied, and marks the list for
                    // clearing on the next emission. The list is then reloaded without a filter.
                    R.id.tv_invoice_pop_reset -> {
                        mTvDateStart?.text = null
                        mTvDateEnd?.text = null
                        mPickedStartDate = 0
                        mPickedEndDate = 0
                        mShouldCleanData = true
                        refresh()
                        moveToPosition(
                            findViewById<EmptyRecyclerView>(R.id.rlv_content).layoutManager as LinearLayoutManager,
                            findViewById<EmptyRecyclerView>(
                                R.id.rlv_content
                            ), 0
                        )
                    }
                    R.id.tv_invoice_pop_ensure -> {
                        // Both dates must be set, or neither. When set, the start must be strictly
                        // before the end; only then is the popup closed and the list reloaded and
                        // scrolled to the top.
                        var startTimeExist = !mTvDateStart?.text.isNullOrEmpty()
                        var endTimeExist = !mTvDateEnd?.text.isNullOrEmpty()
                        if (startTimeExist && !endTimeExist) {
                            toast(R.string.error_date_end)
                        } else {
                            if (!startTimeExist && endTimeExist) {
                                toast(R.string.error_date_start)
                            } else {
                                if (startTimeExist && mPickedStartDate >= mPickedEndDate) {
                                    toast(R.string.error_date_scope)
                                } else {
                                    mFilterPop.dismiss()
                                    mShouldCleanData = true
                                    refresh()
                                    moveToPosition(
                                        findViewById<EmptyRecyclerView>(R.id.rlv_content).layoutManager as LinearLayoutManager,
                                        findViewById<EmptyRecyclerView>(
                                            R.id.rlv_content
                                        ), 0
                                    )
                                }
                            }
                        }
                    }
                    R.id.tv_invoice_pop_start -> {
                        isPickStart = true
                        mDatePicker.show()
                    }
                    R.id.tv_invoice_pop_end -> {
                        isPickStart = false
                        mDatePicker.show()
                    }
                }
            }
            view.findViewById<View>(R.id.view_invoice_out).setOnClickListener(listener)
            view.findViewById<View>(R.id.tv_invoice_pop_reset).setOnClickListener(listener)
            view.findViewById<View>(R.id.tv_invoice_pop_ensure).setOnClickListener(listener)
            mTvDateStart = view.findViewById<TextView>(R.id.tv_invoice_pop_start).apply {
                setOnClickListener(listener)
            }
            mTvDateEnd = view.findViewById<TextView>(R.id.tv_invoice_pop_end).apply {
                setOnClickListener(listener)
            }
            // Created focusable, with the full width and the computed height.
            mFilterPop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, mShowHeight, true)
        }
        mFilterPop.height = mShowHeight
        // Drops down below the back button.
        mFilterPop.showAsDropDown(findViewById(R.id.iv_invoice_list_back))
    }

    /**
     * Month arrives 0-based from the picker, so month 0 is shown as 1.
     */
    internal fun getFormatDate(year: Int, month: Int, day: Int) = "$year/${month + 1}/$day"

    internal fun getTime(y: Int, m: Int, d: Int, hour: Int, min: Int, sec: Int): Long {
        val tmp = Calendar.getInstance()
        // clear() zeroes every field, milliseconds included, so the result depends only on the
        // given values in the default time zone.
        tmp.clear()
        tmp.set(y, m, d, hour, min, sec)
        return tmp.timeInMillis
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logI("onActivityResult ------------------")
        // Ignores the request and result codes: any result coming back clears the list and
        // selection and reloads from the first page.
        mShouldCleanData = true
        refresh()
    }


}
