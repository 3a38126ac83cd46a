/*
 * Shows a paged list of articles with one ad mixed in. loadData clears the list and asks the view
 * model for articles. The mArticle observer stores that list and then asks for ads. The mAds
 * observer builds the list that is shown, and on a normal load it inserts the first ad as a banner
 * article. Each row click reports an event, and for some detail types it opens a web page through
 * WebArgs.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.OnModelClickListener
import com.airbnb.epoxy.TypedEpoxyController
import org.velsatia.eticket.R
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.data.Article
import org.velsatia.eticket.epoxymodel.InformationModel
import org.velsatia.eticket.epoxymodel.InformationModel_
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.mvvm.viewmodel.ArticleViewModel

/**
 *
 *资讯列表
 *
 */
class InformationActivity: BaseListActivity<ArticleViewModel,Article>()
{
    /**
     * Holds the first ad from the latest non-empty ad result. An empty result leaves the previous
     * ad in place, so that ad can still be inserted.
     */
    private var mInfoAds:Ads? = null
    /**
     * Holds the latest article list from the view model. The ad observer reads it, so it must be
     * set before an ad result arrives.
     */
    var mArticles:ArrayList<Article>?= null

    override fun providerViewModel(): Class<ArticleViewModel> =ArticleViewModel::class.java
    override fun providerTitle(): Int =R.string.information
    override fun setHomeAsUpEnabled(): Boolean = true
    override fun setListViewBackGroundColor(): Int = R.color.line
    override fun providerItemDecoration(): RecyclerView.ItemDecoration? =null
    override fun providerController(): TypedEpoxyController<List<Article>> {
        return   object: TypedEpoxyController<List<Article>>(){
            override fun buildModels(data: List<Article>?) {
                // The list index is the model id. When an ad sits at index 3, every later article
                // gets an id one higher than its index in mArticles.
                data?.forEachIndexed { index, article ->
                    InformationModel_()
                            .id(index)
                            .news(article)
                            .listener(object : OnModelClickListener<InformationModel_,InformationModel.InformationHolder>{
                                override fun onClick(model: InformationModel_, holder: InformationModel.InformationHolder, view: View, position: Int) {
                                    // The event name is the title plus "_click". Its category is
                                    // the ad or list variant, chosen by isBanner.
                                    uploadClickEvent(article.title+"_click",
                                            article.isBanner.thenWithReturn { "metro_information_ad_click" }
                                                    .elseWithReturn { "metro_information_list_click" })
                                    // Only detailType 1, or detailType 0 with a non-empty url,
                                    // opens a page. Any other row only reports the click.
                                    if (article.detailType==1|| (article.detailType==0&&article.url.isNotEmpty()))
                                    {
                                        WebArgs(
                                                url = article.url,
                                                strTitle = article.title,
                                                imageUrl = article.cover[0],
                                                desc = if (article.abstract.isNullOrEmpty()) "" else article.abstract!!,
                                                id = article.id,
                                                enableShare = true,           //所有新闻文章都可分享
                                                fromType = if (article.isBanner) "ad" else "article",
                                                detailType = article.detailType,
                                                shouldUploadStayTime = true,
                                                eventDsc = "${article.title}",
                                                eventId = article.isBanner.thenWithReturn { "metro_information_ad" }
                                                        .elseWithReturn { "metro_information_detail" }
                                        ).launch(this@InformationActivity)

                                    }

                                }
                            })
                            .addTo(this)
                }
            }
        }
    }
    override fun refresh()
    {
        // The base refresh runs before the new request is made.
        super.refresh()
        loadData()
    }

    override fun loadData() {
        // The old rows are cleared before the first-page request, so results are not appended to a
        // stale list.
        mData.clear()
        mViewModel?.getArticles("1",1)
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.let { viewModel ->
            viewModel.mArticle.observe(this, Observer {
                mArticles = it
                logI("${mArticles?.size},124","mArticles")
                // Ads are requested only after articles arrive, so each article update leads to a
                // new ad result and a rebuild of the shown list.
                viewModel.getAds(5,true)
            })
            viewModel.mAds.observe(this, Observer {
                // A null or empty ad list skips the assignment but still rebuilds the list from
                // mArticles.
                if (!it.isNullOrEmpty())
                {
                    mInfoAds = it[0]
                }
                logI("${mArticles?.size},124","mArticles123")
                // The list is copied, so inserting the ad does not change mArticles.
                mArticles?.let { ArrayList(it) }?.let {articles->
                    if (mIsLoadingMore)
                    {
                        //加载更多，不添加广告
                    }
                    else
                    {
                        mInfoAds?.apply {
                            // The ad needs at least four articles. With 10 articles it becomes
                            // index 3 and the list grows to 11. With 3 articles no ad is shown.
                            if (articles.size>=4)
                            {
                                // The banner flag is set to true, so clicks on this row use the ad
                                // event names. The ad cover is wrapped in a one-item list, so
                                // cover[0] exists.
                                articles.add(3, Article(
                                        id,
                                        name ?:"",
                                        "",
                                        arrayListOf(cover),
                                        "1",
                                        "",
                                        "",
                                        "",
                                        true,
                                        detailType,
                                        url
                                ))
                            }
                        }
                    }
                    // This list is a copy of mArticles, so the inserted ad does not stay in it.
                    setDatas(articles)
                }
            })
        }
    }

    /**
     * Extra pages go through the same observers, where mIsLoadingMore stops a second ad from being
     * inserted.
     */
    override fun loadMore() {
        mViewModel?.getMoreArticles()
    }

    override fun uploadStayTime(): Pair<String, String> {
        // Returns the page label and the event id used to report time spent on this page.
        return Pair("地铁资讯_列表页","home_metro_information")
    }
}
