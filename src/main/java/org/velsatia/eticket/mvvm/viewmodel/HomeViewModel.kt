/*
 * Supplies the home screen with recent notices, weather and cached tabs through LiveData.
 * getRecentNotices and getWeatherInfo subscribe to the notice and home models, put results into
 * LiveData on success, and add each subscription to autoDisposable. Fetched notices are also saved
 * through SpHelper, and getDataFromLocal later reads that cache, together with the cached tabs, on
 * an IO worker and posts them without any network call.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import io.reactivex.schedulers.Schedulers
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.data.Category
import org.velsatia.eticket.data.Notice
import org.velsatia.eticket.data.Weather
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.PageData
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.HomeModel
import org.velsatia.eticket.mvvm.model.NoticeListModel
import org.velsatia.eticket.utilities.JsonUtil

class HomeViewModel : ArticleViewModel() {

    /**
     * Notice 的model
     */
    private val mNoticeListModel: NoticeListModel by lazy {
        // Created on first use, which only getRecentNotices triggers; both models receive the
        // inherited loginOverTime.
        NoticeListModel(loginOverTime)
    }
    val mModel: HomeModel = HomeModel(loginOverTime)

    /**
     * 通知信息
     */
    val mNotices: MutableLiveData<ArrayList<Notice>> by lazy {
        MutableLiveData<ArrayList<Notice>>()
    }

    /**
     * 加载错误
     */
    val mLoadFailure: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }


    /**
     * 天气信息
     */
    val mWeatherInfo: MutableLiveData<Weather> = MutableLiveData<Weather>()


    /**
     * 获取最近的通知
     */
    fun getRecentNotices() {
        // Called with the fixed arguments 1 and 10, so each call fetches the same slice and
        // replaces mNotices rather than extending it.
        val disposable =
                mNoticeListModel.getNoticeList(1, 10)
                        .subscribe(object : MConsumer<ResponseData<PageData<Notice>>>() {
                            override fun onComplete() {

                            }

                            override fun onSuccess(data: ResponseData<PageData<Notice>>) {
                                val notices = data.content?.list
                                // A null list leaves mNotices unchanged, but the saveHomeNotice
                                // call below runs either way with what the response held.
                                notices?.let { mNotices.value = it }
                                SpHelper.getInstance().saveHomeNotice(notices)
                            }

                            // Failures here are only logged, so mNotices keeps any list already
                            // posted, such as the cached one from getDataFromLocal.
                            override fun onError(errorCode: Int, errorMsg: String?) {
                                logE("首页获取通知失败，$errorMsg", "HomeViewModel")
                            }
                        }, object : ErrorConsumer {
                            override fun error(t: Throwable) {
                                logE("首页获取通知失败，${t.message}", "HomeViewModel")
                            }
                        })
        // Adding the subscription to autoDisposable ties the request's lifetime to that container.
        disposable.addTo(autoDisposable)
    }


    /*********************************获取首页天气******************************************/

    fun getWeatherInfo() {
        val disposable = mModel.getWeatherInfo()
                .subscribe(object : MConsumer<ResponseData<Weather>>() {
                    override fun onComplete() {
                    }

                    override fun onSuccess(data: ResponseData<Weather>) {
                        mWeatherInfo.value = data.content
                    }

                    // A message from the error callback reaches the user as a toast, and a null
                    // message changes nothing; a Throwable instead goes to the ErrorConsumer
                    // below.
                    override fun onError(errorCode: Int, errorMsg: String?) {
                        errorMsg?.let {
                            toastMsg.value = it
                        }
                    }
                }, object : ErrorConsumer {
                    override fun error(t: Throwable) {
                        logI(t.message, "获取首页 天气失败--")
                        // mLoadFailure is set only on this path, so it reports failed weather
                        // loading and not failed notice loading.
                        mLoadFailure.value = true
                    }
                })
        disposable.addTo(autoDisposable)
    }

    fun getDataFromLocal() {
        // A one-off worker keeps the cache reads and Gson parsing off the caller's thread; the
        // task disposes the worker as its last step.
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            //缓存的通知数据
            val homeNotice = SpHelper.getInstance().getHomeNotice()
            // An empty string means nothing is cached, so parsing is skipped and mNotices keeps
            // its value.
            if (homeNotice.isNotEmpty()) {
                // The anonymous TypeToken subclass keeps the generic ArrayList<Notice> type, which
                // Gson needs to build Notice elements instead of plain maps.
                val t = object : TypeToken<ArrayList<Notice>>() {

                }
                val lists = JsonUtil.getInstance().gson().fromJson<ArrayList<Notice>>(homeNotice, t.type)
                // Uses postValue because this runs on a background thread, where setting value
                // directly is not allowed.
                mNotices.postValue(lists)
            }

            //缓存的tab数据
            val homeTabs = SpHelper.getInstance().getHomeTabs()
            if (homeTabs.isNotEmpty()) {
                val o = object : TypeToken<ArrayList<Category>>() {

                }
                val lists = JsonUtil.getInstance().gson().fromJson<ArrayList<Category>>(homeTabs, o.type)
                // mCategories is inherited from ArticleViewModel and is filled the same way as
                // mNotices above.
                mCategories.postValue(lists)
            }
            // Disposed only after both caches are handled, so the worker lives for exactly this
            // one task.
            worker.dispose()
        }
    }

}
