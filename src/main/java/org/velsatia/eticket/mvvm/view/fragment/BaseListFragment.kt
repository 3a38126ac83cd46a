/*
 * Drives a pull-to-refresh list screen. The refresh and load-more gestures set the loading flags
 * and call the overridable refresh and loadMore hooks. Subclasses then deliver results through
 * setDatas, which merges them into mData, builds the Epoxy controller on first delivery or pushes
 * mData to the existing one, and ends any running refresh animation. View model signals for the
 * refresh icon and network errors are observed to stop the animation and toggle the error view.
 * All view access goes through view!!, so these calls need the fragment's view to exist.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.annotation.SuppressLint
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.TypedEpoxyController
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.fragment_list.view.*
import org.velsatia.eticket.R
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.widget.recyclerview.itemdecoration.LinearDividerItemDecoration

/**
 * 可刷新的列表， Controller，Adapter 会自动刷新
 */
abstract class BaseListFragment<V : BaseViewModel,D> : BaseFragment<V>() {

    var mData: MutableList<D> = mutableListOf()
    /**
     * Null until the first setDatas, and that null check is what chooses between initController
     * and a plain setData.
     */
    private var mController:TypedEpoxyController<List<D>>? = null
    var mIsLoadingMore : Boolean = false //是否是加载更多数据
    /**
     * Reset to true on each pull-to-refresh and cleared when a load-more returns null or no items,
     * so that setSmartRefreshResetState ends loading with the no-more-data footer.
     */
    private var mIsHasMoreData = true //是否还有更多数据

    override fun providerLayoutId(): Int {
        return R.layout.fragment_list
    }

    open fun providerEmptyView(): View?{
        return view!!.findViewById(R.id.vs_empty)
    }

    open fun onEmptyViewClick(){}

    abstract fun providerController() : TypedEpoxyController<List<D>>

    fun updateController() {
        mController?.setData(mData)
    }

    open fun providerLayoutManager(): RecyclerView.LayoutManager {
        return object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    @ColorInt
    open fun providerDividerColor(): Int = android.graphics.Color.WHITE

    @DimenRes
    open fun providerDividerHeight(): Int = R.dimen.default_small_margin

    open fun providerItemDecoration(): RecyclerView.ItemDecoration? {
        val decoration = LinearDividerItemDecoration.Builder()
            .apply {
                setDividerColor(providerDividerColor())
                // A zero resource id skips the height call and leaves the builder's own default
                // height.
                if (providerDividerHeight() != 0) {
                    setDividerHeight(resources.getDimensionPixelSize(providerDividerHeight()!!))
                }
            }
            .build()
        return decoration
    }

    override fun initWidget() {
        view!!.srl_fragment_list.apply {
            setOnRefreshListener {
                // A refresh starts the paging sequence over, so both flags are reset before
                // refresh() runs.
                mIsLoadingMore = false
                this@BaseListFragment.mIsHasMoreData = true
                refresh()
            }
            setOnLoadMoreListener {
                mIsLoadingMore = true
                loadMore()
            }
        }
        val paddingBottom = providerContentBottomPadding()
        if (paddingBottom > 0) {
            view!!.rlv_content.setPadding(0, 0, 0, paddingBottom)
        }
        view!!.rlv_content.apply {
            layoutManager = providerLayoutManager()
            providerEmptyView()?.setOnClickListener {
                onEmptyViewClick()
            }
            providerItemDecoration()?.let {
                view!!.rlv_content.addItemDecoration(it)
            }
        }
        view!!.network_error_image.setOnClickListener {
            loadData()
        }
    }

    open fun loadMore() {}

    /**
     * Example: during load-more, 5 new items join 20 existing ones to make 25, while a null or
     * empty result marks that there is no more data. On refresh, a non-empty result replaces the
     * list and an empty one shows the empty view.
     */
    private fun addData(items: ArrayList<D>?) {
        if (items != null && items.isNotEmpty()) {
            if(!mIsLoadingMore) {
                mData.clear()
            }
            view!!.vs_empty.visibility = View.GONE
            mData.addAll(items)
        } else if (mIsLoadingMore){
            this.mIsHasMoreData = false
        } else {
            view!!.vs_empty.visibility = View.VISIBLE
        }
    }

    open fun setDatas(items:ArrayList<D>?) {
        addData(items)
        if(mController == null) {
            initController(providerController())
        } else {
            mController?.setData(mData)
        }

        setSmartRefreshResetState()
    }

    open fun setRefreshEnable(enableRefresh:Boolean = true,enableLoadMore:Boolean = true) {
        view!!.srl_fragment_list.apply {
            setEnableRefresh(enableRefresh)
            setEnableLoadMore(enableLoadMore)
        }
    }

    /**
     * Acts only while the layout is animating. Refreshing ends with finishRefresh, Loading ends
     * normally or with the no-more-data state depending on mIsHasMoreData, and any other state is
     * left alone.
     */
    open fun setSmartRefreshResetState() {
        val smartRefreshLayout = view!!.srl_fragment_list
        when (smartRefreshLayout.state) {
            RefreshState.Refreshing -> {
                smartRefreshLayout.finishRefresh()
            }
            RefreshState.Loading -> {
                if(mIsHasMoreData) {
                    smartRefreshLayout.finishLoadMore()
                } else {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Attaches the controller's adapter and pushes the current mData. An override that does not
     * set mController makes every later setDatas build a new controller.
     */
    open fun initController(c:TypedEpoxyController<List<D>>) {
        mController = c
        view!!.rlv_content.adapter = c.adapter
        mController?.setData(mData)
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.let { vm ->
            vm.showRefreshIcon.observe(this, Observer {
                setSmartRefreshResetState()
            })
            vm.netWorkError.observe(this, Observer { error ->
                if(mController?.currentData == null) {
                    view!!.network_error_fragment_list.visibility = if (error) View.VISIBLE else View.GONE
                }
            })
        }
    }

    open fun providerContentBottomPadding():Int {
        return 0
    }

    open fun refresh(){

    }
}
