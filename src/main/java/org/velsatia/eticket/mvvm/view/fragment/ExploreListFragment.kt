/*
 * Lists the articles of one category as a BaseListFragment page. The category name travels from
 * newInstance through the arguments bundle into getBundleData. loadData and loadMore ask
 * ArticleViewModel for articles, and subscribeUi passes each list the view model emits to
 * setDatas, which the Epoxy controller turns into rows. Tapping a row opens a shareable web page
 * built from that article.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import com.airbnb.epoxy.TypedEpoxyController
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.Article
import org.velsatia.eticket.epoxymodel.ExploreEpoxyModel_
import org.velsatia.eticket.mvvm.viewmodel.ArticleViewModel

class ExploreListFragment : BaseListFragment<ArticleViewModel, Article>() {
    /**
     * Stays empty until getBundleData reads it, so loadData only sends a category once that has
     * run.
     */
    private var categoryName: String = ""

    override fun providerViewModel(): Class<ArticleViewModel> {
        return ArticleViewModel::class.java
    }

    override fun getBundleData() {
        arguments?.apply {
            categoryName = getString("categoryName")
        }
    }

    override fun providerController(): TypedEpoxyController<List<Article>> {
        return object : TypedEpoxyController<List<Article>>() {
            override fun buildModels(data: List<Article>?) {
                // Each row uses its list position as its Epoxy id, so a position keeps the same id
                // across rebuilds. A null list builds no rows.
                data?.forEachIndexed { index, article ->
                    ExploreEpoxyModel_()
                            .id(index)
                            .article(article)
                            .listener { v, id, position, pair ->
                                WebArgs(
                                        strTitle = article.title,
                                        imageUrl = article.cover[0],
                                        desc = if (article.abstract.isNullOrEmpty()) "" else article.abstract!!,
                                        id = article.id,
                                        enableShare = true
                                ).launch(activity!!)
                            }
                            .addTo(this)
                }
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        // Pull-to-refresh stays off, and the second flag is on; the home list feeds this same flag
        // from canLoadMore.
        setRefreshEnable(false, true)
    }

    override fun loadData() {
        mViewModel?.getArticles("2", 1, categoryName)
    }

    override fun loadMore() {
        // This call takes no category, so it continues whatever query the last getArticles call
        // left in the view model.
        mViewModel?.getMoreArticles()
    }

    override fun subscribeUi() {
        super.subscribeUi()
        //更新文章列表
        mViewModel?.mArticle?.observe(this, Observer {
            setDatas(it)
        })
    }

    override fun providerDividerHeight(): Int {
        return 0
    }

    companion object {
        fun newInstance(categoryName: String): ExploreListFragment {
            val fragment = ExploreListFragment()
            val bundle = Bundle()
            bundle.putString("categoryName", categoryName)
            fragment.arguments = bundle
            return fragment
        }
    }
}
