/*
 * Loads articles and article categories through the repository's network-checked API entry. Each
 * method hands the repository a network-failure callback plus a block that builds the request,
 * applies transformThread, and subscribes the caller's success and error consumers. Results reach
 * the caller only through those consumers; nothing is returned. Unlike the feedback and token
 * requests, these calls do not use the login-timeout LiveData.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.data.Article
import org.velsatia.eticket.data.Category
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData

class ArticleModel(val loginOverTime: MutableLiveData<Int>) : BaseModel(loginOverTime) {
    /**
     * 获取文章列表
     */
    fun getArticles(
        type: String,
        category: String,
        page: Int,
        pageSize: Int,
        networkErrorHandle: (() -> Unit),
        su: MConsumer<ResponseData<PageData<Article>>>,
        error: ErrorConsumer
    ) {
        // The block receives the API object only when getApiClassWithNetwork chooses to run it;
        // otherwise networkErrorHandle is the caller's only signal.
        HttpRepository.getInstance().getApiClassWithNetwork(networkErrorHandle) { api ->
            api.getArticles(type, category, page, pageSize).transformThread().subscribe(su, error)
        }
    }

    /**
     * 获取文章分类
     */
    fun getArticleCategories(
        type: String,
        networkErrorHandle: (() -> Unit),
        su: MConsumer<ResponseData<PageData<Category>>>,
        error: ErrorConsumer
    ) {
        HttpRepository.getInstance().getApiClassWithNetwork(networkErrorHandle) { api ->
            api.getArticleCategories(type).transformThread().subscribe(su, error)
        }
    }


}
