/*
 * Loads article categories and paged article lists through ArticleModel and publishes them to
 * LiveData, reporting loading and network state through fields inherited from the ad-aware base
 * view model. getArticles records the type, category and page so that getMoreArticles can request
 * the next page with the same filters. Its failure handlers step that page counter back.
 * getHomeInfo fills the same article LiveData from a cached JSON string read on an io worker.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import io.reactivex.schedulers.Schedulers as b_2
import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.data.Article
import org.velsatia.eticket.data.Category
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.ArticleModel
import org.velsatia.eticket.utilities.JsonUtil

open class ArticleViewModel : BaseAdsViewModel() {
    private val mModel by lazy { ArticleModel(loginOverTime) }
    val mCategories by lazy { MutableLiveData<ArrayList<Category>>() }
    var mArticle = MutableLiveData<ArrayList<Article>>()
    /**
     * Last requested page; getMoreArticles raises it and the failure handlers lower it again, but
     * never below 1.
     */
    private var mCurrentPage = 1
    private var mType = ""
    private var mCategory = ""
    fun getArticleCategories(type: String) {
        mModel.getArticleCategories(type,
            {
                netWorkError.setValue(true)
                dialogShow = false
            },
            object : MConsumer<ResponseData<PageData<Category>>>() {
                override fun onComplete() {
                    netWorkError.setValue(false)
                    dialogShow = false
                }

                override fun onSuccess(data: ResponseData<PageData<Category>>) {
                    // content.list may be null when the response carries no content, and that null
                    // is published as is.
                    mCategories.setValue(data.content?.list)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {}
            },
            object : ErrorConsumer {
                override fun error(t: Throwable) {
                    netWorkError.setValue(true)
                    dialogShow = false
                    t.message.logI("获取${type}类型失败----")
                }
            })
    }

    fun getArticles(type: String, page: Int, category: String = "", pageSize: Int = 10) {
        mCurrentPage = page
        mType = type
        // Stored before the request so that a later getMoreArticles repeats the same type and
        // category.
        mCategory = category
        mModel.getArticles(type, category, page, pageSize,
            { netWorkError.setValue(true) },
            object : MConsumer<ResponseData<PageData<Article>>>() {
                override fun onComplete() {
                    showRefreshIcon.setValue(false); netWorkError.setValue(false)
                }

                override fun onSuccess(data: ResponseData<PageData<Article>>) {
                    mArticle.setValue(data.content?.list)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    if (errorMsg != null) toastMsg.setValue(errorMsg)
                    if (errorMsg != null) errorMsg.logE("InformationVM")
                    // Undoes the increment from getMoreArticles so the failed page is asked for
                    // again next time; for example, a failed page 4 leaves the counter at 3, while
                    // a failed page 1 stays at 1.
                    if (mCurrentPage != 1) mCurrentPage -= 1
                }
            },
            object : ErrorConsumer {
                override fun error(t: Throwable) {
                    showRefreshIcon.setValue(false)
                    netWorkError.setValue(true)
                    toastResId.setValue(R.string.error_server)
                    if (mCurrentPage != 1) mCurrentPage -= 1
                    "文章失败失败，${t.message}".logI("获取${type}、 $category")
                }
            })
    }

    fun getMoreArticles() {
        mCurrentPage += 1
        // pageSize falls back to its default of 10 here, whatever size the earlier call used.
        getArticles(mType, mCurrentPage, mCategory)
    }

    fun getHomeInfo(index: Int) {
        // Reads the cached home articles on a background worker, which is disposed afterwards
        val worker = b_2.io().createWorker()
        worker.schedule {
            val homeInfos = SpHelper.getInstance().getHomeInfos()
            // Only index 0 reads the cache; any other index or an empty cached string leaves
            // mArticle untouched.
            if (index == 0 && homeInfos.isNotEmpty()) {
                val articles: ArrayList<Article> =
                    JsonUtil.getInstance().gson().fromJson<ArrayList<Article>>(homeInfos,
                        object :
                            TypeToken<ArrayList<Article>>() {}.type)
                // postValue is needed because this runs on the io worker, where LiveData.setValue
                // is not allowed.
                mArticle.postValue(articles)
            }
            // Each call creates its own worker and releases it once its single task ends.
            worker.dispose()
        }
    }

    companion object {
        const val POSITION_ARTICLE_HOME = "0"
        const val POSITION_ARTICLE_METRO_INFO = "1"
        const val POSITION_ARTICLE_EXPLORE = "2"
    }
}
