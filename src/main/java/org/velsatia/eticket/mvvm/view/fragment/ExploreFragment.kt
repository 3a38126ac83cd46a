/*
 * The Explore screen holds an ad banner above a tab bar and pager, with one article list per
 * category. The first load, a pull-to-refresh and a tap on the network-error image all call
 * getData, which asks the ArticleViewModel for ads and categories. Observers on the view model
 * then rebuild the tabs, fill the banner and toggle the error view. finishRefresh ends a
 * pull-to-refresh that is still in progress.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.velsatia.eticket.R
import org.velsatia.eticket.adapter.MFragmentAdapter
import org.velsatia.eticket.data.Category
import org.velsatia.eticket.mvvm.view.activity.Fragment2ActivityLifecycle
import org.velsatia.eticket.mvvm.viewmodel.ArticleViewModel
import org.velsatia.eticket.widget.AdViewPager
import org.velsatia.eticket.widget.CusTabLayout

class ExploreFragment : BaseFragment<ArticleViewModel>(), Fragment2ActivityLifecycle {

    /**
     * Remembers which tab was selected so it can be reselected after a refresh rebuilds the tabs;
     * it starts at 0.
     */
    private var currentIndex = 0
    override fun onMPause() {
    }

    override fun onMResume() {
    }

    companion object {
        fun newInstance(): ExploreFragment =
            ExploreFragment()
    }

    override fun onMBackPress(): Boolean {
        return false
    }

    override fun providerViewModel(): Class<ArticleViewModel> {
        return ArticleViewModel::class.java
    }

    override fun initWidget() {
        super.initWidget()
        view!!.findViewById<ImageView>(R.id.network_error_image).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                getData()
            }
        })

        view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // The current page is captured before reloading, because the categories
                    // observer replaces the adapter and would otherwise lose the selection.
                    currentIndex = view!!.findViewById<ViewPager>(R.id.vp_explore).currentItem
                    getData()

                }

            })
    }

    private fun getData() {
        // When the view model is null, nothing is requested and a running refresh is never
        // finished.
        mViewModel?.let { viewModel ->
            viewModel.getAds(2)
            viewModel.getArticleCategories("2")
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.let { viewModel ->
            viewModel.mCategories.observe(this, Observer {
                // A new adapter is built on every emission, holding one ExploreListFragment per
                // category with the category value as its title. A null list gives an empty
                // adapter.
                val adapter =
                    MFragmentAdapter(childFragmentManager)

                it?.forEachIndexed { i: Int, category: Category ->
                    adapter.addFragment(
                        ExploreListFragment.newInstance(
                            category.category
                        ),
                        category.category
                    )
                }

                // getTabAt returns null when the saved index is past the new tab count; for
                // example, index 4 with only 3 categories means no tab is selected here.
                view!!.findViewById<CusTabLayout>(R.id.tab_layout)
                    .setMFragments(
                        childFragmentManager,
                        view!!.findViewById(R.id.vp_explore),
                        adapter
                    )
                    .getTabAt(currentIndex)
                    ?.select()


            })

            // Only the ads result ends a refresh. A non-empty list sets up the banner, starts
            // auto-scroll using the first ad's duration, and reports success. An empty list also
            // counts as success, while a null list counts as failure.
            viewModel.mAds.observe(this, Observer { it ->
                if (!it.isNullOrEmpty()) {
                    view!!.findViewById<AdViewPager>(R.id.vp_ads)
                        .initVpContent(
                            attachActivity!!, it, true,
                            view!!.findViewById<LinearLayout>(R.id.layout_indicator_explore),
                            "travel_ads_banner"
                        )
                    view!!.findViewById<AdViewPager>(R.id.vp_ads)
                        .startAutoScroll(it[0].duration)

                    finishRefresh(true)
                } else {
                    finishRefresh(it != null)
                }
            })

            // The error view follows the flag. A refresh is ended as failed only when the flag is
            // true; a false value leaves it to the ads observer.
            viewModel.netWorkError.observe(this, Observer {
                view!!.findViewById<View>(R.id.network_error_fragment_explore).visibility =
                    if (it) View.VISIBLE else View.GONE
                if (it) {
                    finishRefresh(false)
                }
            })
        }
    }

    override fun loadData() {
        getData()
    }

    override fun providerLayoutId(): Int = R.layout.fragment_explore


    /**
     * Acts only while the layout is in the Refreshing state, so calls after the initial loadData
     * do nothing. It ends both the refresh and any load-more.
     */
    private fun finishRefresh(isSuccess: Boolean) {
        if (view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh).state == RefreshState.Refreshing) {
            view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh(isSuccess)
            view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishLoadMore()
        }
    }
}
