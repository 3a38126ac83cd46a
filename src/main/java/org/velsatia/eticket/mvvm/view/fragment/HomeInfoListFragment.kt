/*
 * Shows one home tab's article list, set up by the arguments that newInstance packs and
 * getBundleData reads back. loadData may fetch home info for the tab index before it asks for the
 * first article page. subscribeUi caches the first tab's articles as JSON and calls the
 * MoreListener when exactly ten arrive; on network failure it shows an error view on the other
 * tabs. Rows open a web page that reports click and stay-time events, but only when the article's
 * detailType allows it.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.airbnb.epoxy.TypedEpoxyController
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.Article
import org.velsatia.eticket.epoxymodel.HomeActivityEpoxyModel_
import org.velsatia.eticket.mvvm.viewmodel.ArticleViewModel
import org.velsatia.eticket.widget.recyclerview.itemdecoration.LinearDividerItemDecoration

class HomeInfoListFragment : BaseListFragment<ArticleViewModel, Article>() {

    private var categoryName: String = ""

    private var index: Int = 0
    private var isRefresh: Boolean = false
    /**
     * When true, onActivityCreated calls loadData as soon as the activity exists.
     */
    private var isAddToActivity: Boolean = false
    private var canLoadMore: Boolean = false

    /**
     * Held only in this field, not in the arguments bundle, so an instance has a listener only if
     * newInstance or setMoreListener gave it one.
     */
    private var mMoreListener: MoreListener? = null

    fun setMoreListener(moreListener: MoreListener?) {
        this.mMoreListener = moreListener
    }


    override fun providerViewModel(): Class<ArticleViewModel> {
        return ArticleViewModel::class.java
    }

    override fun getBundleData() {
        arguments?.apply {
            categoryName = getString("categoryName")!!
            index = getInt("index", 0)
            isRefresh = getBoolean("isRefresh")
            isAddToActivity = getBoolean("isAddToActivity")
            canLoadMore = getBoolean("canLoadMore")
            showNoMoreView = getBoolean("showNoMoreView")
        }
    }

    override fun providerController(): TypedEpoxyController<List<Article>> {
        return object : TypedEpoxyController<List<Article>>() {
            override fun buildModels(data: List<Article>?) {
                val size = data?.size
                data?.forEachIndexed { index, article ->
                    if (size != null) {
                        // Inside this lambda, index is the row position and hides the fragment's
                        // index field. Only the last row shows the no-more footer, and only when
                        // showNoMoreView is set and there are at least two rows: five rows mark
                        // index 4, and a single row marks none.
                        HomeActivityEpoxyModel_()
                                .id(index)
                                .article(article)
                                .showNoMore(showNoMoreView && size > 1 && index == size - 1)
                                .listener { v, id, position, pair ->
                                    if (article.detailType !=1 && (article.detailType!= 0 || article.url.isEmpty())){

                                    }else{
                                        // Reached only for detailType 1, or for detailType 0 with
                                        // a non-empty url. Any other article, such as type 0 with
                                        // an empty url, does nothing on tap. The event name joins
                                        // category and title with underscores.
                                        uploadClickEvent("${categoryName}_${article.title}_click","home_TAB_list")
                                        WebArgs(
                                                url = article.url,
                                                strTitle = article.title,
                                                imageUrl = article.cover[0],
                                                desc = if (article.abstract.isNullOrEmpty()) "" else article.abstract!!,
                                                id = article.id,
                                                enableShare = true,
                                                detailType = article.detailType,
                                                shouldUploadStayTime = true,
                                                eventDsc = "${categoryName}_${article.title}",
                                                eventId = "home_TAB_listDetail"
                                        ).launch(activity!!)
                                    }
                                }
                                .addTo(this)
                    }
                }

            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (isAddToActivity) {
            loadData()
        }
    }

    override fun initWidget() {
        super.initWidget()
        // Auto load-more is off, so reaching the bottom alone does not fetch the next page. The
        // load-more switch itself follows canLoadMore.
        view!!.findViewById<SmartRefreshLayout>(R.id.srl_fragment_list).setEnableAutoLoadMore(false)
        setRefreshEnable(false, canLoadMore)
    }

    override fun providerItemDecoration(): LinearDividerItemDecoration {

        val decorationBuilder = LinearDividerItemDecoration.Builder().apply {
            setDividerColor(Color.argb(255, 245, 245, 245))
            setDividerHeight(resources.getDimensionPixelSize(R.dimen.indicator_width))
        }
        return decorationBuilder.build()
    }

    override fun loadData() {
        mViewModel?.run {
            // Refreshing tabs skip the home info request and reload only the articles. Otherwise,
            // home info for this index is requested before the first page.
            if (!isRefresh) {
                getHomeInfo(index)
            }
            getArticles("0", 1, categoryName)
        }

    }

    override fun loadMore() {
        mViewModel?.getMoreArticles()
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            mArticle.observe(this@HomeInfoListFragment, Observer {

                // On the first tab, exactly ten items trigger showMore, while nine or eleven do
                // not. Only a load that is not appending a page is saved to SpHelper as JSON.
                if (index == 0 && it.size == 10) {
                    mMoreListener?.showMore()
                }
                if (index == 0 && !mIsLoadingMore) {
                    SpHelper.getInstance().saveHomeInfos(Gson().toJson(it))
                }
                // An empty result outside load-more clears mData first, so no rows from an earlier
                // load remain.
                if (it.isEmpty() && !mIsLoadingMore) {
                    mData.clear()
                }
                setDatas(it)
            })
            //是否获取网络文章失败时
            netWorkError.observe(this@HomeInfoListFragment, Observer {
                // The error view is shown only on tabs other than index 0. On any error, the
                // load-more footer is finished as failed so it stops spinning.
                view!!.findViewById<View>(R.id.network_error_fragment_list).visibility =
                        if (it && index != 0) View.VISIBLE else View.GONE
                if (it) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.srl_fragment_list).finishLoadMore(false)
                }
            })
        }
    }

    private var showNoMoreView: Boolean = false

    companion object {
        /**
         * The defaults leave load-more on and every other flag off. The keys written here must
         * match the ones getBundleData reads.
         */
        fun newInstance(index: Int, categoryName: String, isRefresh: Boolean, canLoadMore: Boolean = true, isAddToActivity: Boolean = false,
                        listener: MoreListener? = null,showNoMoreView: Boolean = false): HomeInfoListFragment {

            val fragment = HomeInfoListFragment()
            val bundle = Bundle()
            bundle.putString("categoryName", categoryName)
            bundle.putInt("index", index)
            bundle.putBoolean("isRefresh", isRefresh)
            bundle.putBoolean("isAddToActivity", isAddToActivity)
            bundle.putBoolean("canLoadMore", canLoadMore)
            bundle.putBoolean("showNoMoreView",showNoMoreView)
            fragment.setMoreListener(listener)
            fragment.arguments = bundle
            return fragment
        }
    }
}
