/*
 * Base for a list screen that supports pull-to-refresh and paging: subclasses load data and pass
 * each page back through setDatas. onCreate calls loadData. The first setDatas call creates the
 * Epoxy controller through providerController and binds its adapter; later calls push mData into
 * that controller. The refresh and load-more listeners set mIsLoadingMore and mIsHasMoreData,
 * which addData reads to replace or append, and which setSmartRefreshResetState reads to end the
 * spinner. The view model's showRefreshIcon and netWorkError streams also end the spinner and
 * toggle the network-error view.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.epoxy.TypedEpoxyController
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.widget.recyclerview.EmptyRecyclerView
import org.velsatia.eticket.widget.recyclerview.itemdecoration.LinearDividerItemDecoration

abstract class BaseListActivity<V : BaseViewModel, D> : BaseActivity<V>() {
    /**
     * The one list handed to the controller: pages are appended to it while loading more, and it
     * is replaced otherwise.
     */
    protected var mData: MutableList<D> = mutableListOf()
    /**
     * Set true by the load-more gesture and reset only by pull-to-refresh.
     */
    var mIsLoadingMore: Boolean = false
    /**
     * Stays null until initController runs, which happens on the first setDatas call unless a
     * subclass calls it earlier.
     */
    private var mController: TypedEpoxyController<List<D>>? = null

    /**
     * 是否还有更多数据，下拉刷新时重置
     */
    private var mIsHasMoreData = true

    @CallSuper
    override fun initWidget() {
        // Does nothing while mController is still null.
        mController?.requestModelBuild()
        // Values of zero or below, such as the default -1, keep the layout's background.
        if (setBackgroundColor() > 0) {
            findViewById<EmptyRecyclerView>(R.id.rlv_content).setBackgroundColor(ContextCompat.getColor(this, setBackgroundColor()))
        }
        findViewById<SmartRefreshLayout>(R.id.srl_activity_list)
                .setEnableRefresh(setCanRefresh())
                .setEnableLoadMore(setCanLoadMore())
                .setOnRefreshListener {
                    // Refreshing resets paging, so the next setDatas replaces mData and load-more
                    // can again finish normally.
                    mIsLoadingMore = false
                    mIsHasMoreData = true
                    refresh()
                }.setOnLoadMoreListener {
                    // Makes addData append the coming page instead of replacing the list.
                    mIsLoadingMore = true
                    loadMore()
                }
        findViewById<EmptyRecyclerView>(R.id.rlv_content).layoutManager = providerLayoutManager()
        if (setListViewBackGroundColor() > 0) {
            // Runs after the colour above, so it wins if both are overridden.
            findViewById<EmptyRecyclerView>(R.id.rlv_content).setBackgroundResource(setListViewBackGroundColor())
        }
        providerEmptyView()?.let { emptyView ->
            findViewById<EmptyRecyclerView>(R.id.rlv_content).setEmptyView(emptyView)
            emptyView.setOnClickListener {
                onEmptyViewClick()
            }
            val text = providerEmptyText()
            // A value of 0 keeps the text from the layout.
            if (text > 0) emptyView.findViewById<TextView>(R.id.view_empty).setText(text)
        }
        providerItemDecoration()?.apply {
            findViewById<EmptyRecyclerView>(R.id.rlv_content).addItemDecoration(this)
        }
        // Retry calls loadData but leaves the paging flags as they are.
        findViewById<View>(R.id.network_error_activity_list).setOnClickListener { loadData() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the first load; its results arrive through setDatas.
        loadData()
    }

    /**
     * 用当前数据重新构建列表
     */
    open fun refreshData() {
        // Passes the current list back to the controller to rebuild models, for example after
        // items in mData changed in place; the safe call skips this when no controller exists.
        mController?.setData(mController!!.currentData)
    }

    open fun onEmptyViewClick() {}

    open fun refresh() {

    }

    abstract fun loadData()

    open fun loadMore() {
    }


    override fun setCenterTitle() {
        if (providerTitle() > 0) {
            findViewById<TextView>(R.id.top_title).setText(providerTitle())
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.apply {
            // Any emission ends an active refresh or load-more animation.
            showRefreshIcon.observe(this@BaseListActivity, Observer {
                setSmartRefreshResetState()
            })
            netWorkError.observe(this@BaseListActivity, Observer {
                // Only acts while the controller has no data, that is before any setDatas call.
                // True shows the error view and disables both gestures; false hides it and
                // restores the configured gestures.
                if (mController?.getCurrentData() == null) {
                    findViewById<View>(R.id.network_error_activity_list).visibility =
                            it.thenWithReturn {
                                setRefreshEnable(false, false)
                                View.VISIBLE
                            }.elseWithReturn {
                                setRefreshEnable(setCanRefresh(), setCanLoadMore())
                                View.GONE
                            }
                }
            })
        }
    }

    private fun setSmartRefreshResetState() {
        findViewById<SmartRefreshLayout>(R.id.srl_activity_list).let {
            when (it.state) {
                RefreshState.Refreshing -> it.finishRefresh()
                // An empty load-more page has set mIsHasMoreData to false, so the footer finishes
                // in the no-more-data state.
                RefreshState.Loading -> if (mIsHasMoreData) it.finishLoadMore() else it.finishLoadMoreWithNoMoreData()
                else -> {
                }
            }
        }
    }

    abstract fun providerController(): TypedEpoxyController<List<D>>

    /**
     * implement if u want user your own layout
     */
    open fun providerEmptyView(): View? {
        return findViewById<View>(R.id.vs_empty)
    }

    /**
     * Subclasses may call this early to show the controller before data arrives.
     */
    open fun initController(c: TypedEpoxyController<List<D>>) {
        mController = c
        findViewById<EmptyRecyclerView>(R.id.rlv_content).setAdapter(c.adapter)
        mController?.setData(mData)
    }


    /**
     * Example: a refresh with 10 items leaves 10 in mData, and a load-more with 5 makes 15. A
     * load-more with an empty or null list keeps the 15 and finishes with no more data.
     */
    fun setDatas(items: ArrayList<D>?) {
        addData(items)
        if (mController != null) {
            mController!!.setData(mData)
        } else {
            initController(providerController())
        }
        setSmartRefreshResetState()
    }

    /**
     * Null and empty lists take the same branch.
     */
    private fun addData(items: ArrayList<D>?) {
        if (items?.isNotEmpty() == true) {
            findViewById<View>(R.id.network_error_activity_list).visibility = View.GONE
            if (!mIsLoadingMore) {
                mData.clear()
            }
            mData.addAll(items)
        } else {
            if (mIsLoadingMore) {
                mIsHasMoreData = false
            } else {
                // An empty first load or refresh shows the empty view and clears mData.
                mData.clear()
                // Shows vs_empty directly, even when providerEmptyView returns a different view.
                findViewById<View>(R.id.vs_empty).visibility = View.VISIBLE
                findViewById<View>(R.id.network_error_activity_list).visibility = View.GONE
            }
        }
    }

    /**
     * Called by the netWorkError observer; both flags default to enabled.
     */
    open fun setRefreshEnable(enableRefresh: Boolean = true, enableLoadMore: Boolean = true) {
        findViewById<SmartRefreshLayout>(R.id.srl_activity_list).setEnableRefresh(enableRefresh)
                .setEnableLoadMore(enableLoadMore)
    }

    override fun setHomeAsUpEnabled(): Boolean {
        return true
    }

    override fun providerToolbar(): Toolbar? {
        return findViewById<Toolbar>(R.id.top_toolbar)
    }

    override fun providerLayoutId(): Int {
        return R.layout.activity_base_list
    }

    /**
     * 默认为true
     */
    open fun setCanLoadMore(): Boolean {
        return true
    }

    /**
     * 默认为true
     */
    open fun setCanRefresh(): Boolean {
        return true
    }

    /**
     * 默认不显示empty文字
     */
    open fun providerEmptyText(): Int {
        return 0
    }

    /**
     * 默认和layout的background色保持一致
     */
    open fun setBackgroundColor(): Int {
        return -1
    }

    open fun setListViewBackGroundColor(): Int {
        return -1
    }

    /**
     * Vertical and not reversed by default.
     */
    open fun providerLayoutManager(): RecyclerView.LayoutManager {
        return androidx.recyclerview.widget.LinearLayoutManager(this, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
    }

    /**
     * 默认dimens->divider_height mColor->android.R.color.white
     */
    @SuppressLint("ResourceType")
    open fun providerItemDecoration(): RecyclerView.ItemDecoration? {
        // The divider colour and height come from the two overridable resource getters; override
        // this to return null for no divider.
        return LinearDividerItemDecoration.Builder().apply {
            setDividerColor(ContextCompat.getColor(this@BaseListActivity, providerDividerColor()))
            setDividerHeight(resources.getDimensionPixelSize(providerDividerHeight()))
        }.build()
    }

    @ColorRes
    open fun providerDividerColor(): Int {
        return android.R.color.white
    }

    @DimenRes
    open fun providerDividerHeight(): Int {
        return R.dimen.divider_height
    }

    /**
     * 置顶移动时候滑动，而非坐标移动
     */
    fun moveToPosition(manager: androidx.recyclerview.widget.LinearLayoutManager, mRecyclerView: RecyclerView, position: Int) {
        // Example: with items 3 to 8 visible and position 5, child index 2 is scrolled by its top
        // so it lands at the top of the list.
        val firstItem = manager.findFirstVisibleItemPosition()
        val lastItem = manager.findLastVisibleItemPosition()
        // Positions at or above the first visible item, or past the last one, use
        // scrollToPosition, which only brings the item into view.
        if (position <= firstItem) {
            mRecyclerView.scrollToPosition(position)
        } else if (position <= lastItem) {
            val top = mRecyclerView.getChildAt(position - firstItem).top
            mRecyclerView.scrollBy(0, top)
        } else {
            mRecyclerView.scrollToPosition(position)
        }
    }
}
