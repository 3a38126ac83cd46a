/*
 * Supplies ads for a display position. Without refresh, ads cached in AdsModel's database are
 * shown first and then replaced by a server fetch. On refresh, the server is queried directly.
 * Cached splash ads go to mSplashAd and all other ads to mAds, with every subscription added to
 * autoDisposable.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers as a_2
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.mvvm.model.AdsModel

open class BaseAdsViewModel : BaseViewModel() {
    private val mAdsModel by lazy { AdsModel(loginOverTime) }
    val mAds by lazy { MutableLiveData<ArrayList<Ads>>() }
    val mSplashAd by lazy { MutableLiveData<Ads>() }

    /**
     * Exactly one of the two branches below runs for any value of isRefresh.
     */
    fun getAds(showPosition: Int, isRefresh: Boolean = false) {
        if (isRefresh)
            getAdsFromServer(showPosition)

        if (!isRefresh)
            getAdFromDb(showPosition)
    }

    private fun getAdFromDb(showPosition: Int) {
         mAdsModel.getAdsFromDb(showPosition).subscribe {
             if (it.isNotEmpty()) {
                 val isSplash = showPosition == POSITION_ADS_SPLASH
                 // The splash position shows only the first cached ad.
                 if (isSplash) mSplashAd.setValue(it[0])
                 if (!isSplash) mAds.setValue(it as ArrayList<Ads>)
             }
             // Runs whether or not the cache held anything, so the server result always follows
             // the cached one.
             getAdsFromServer(showPosition)
        }.addTo(autoDisposable)
    }

    fun getAdsFromServer(showPosition: Int, isSaveNewData: Boolean = true, inoutStationType: Int = -1) {
        mAdsModel.getAdsFromServer(showPosition, "1080x1920", isSaveNewData, inoutStationType)
            .observeOn(a_2.mainThread())
            .subscribe( {
                if (it != null) mAds.setValue(it)
                if (it == null) mAds.setValue(null) } ,  { }).addTo(autoDisposable)
    }

    companion object {
        //广告位置 0-首页，1-闪屏页 2.探索页 3.行程页, 4-推送， 5-文章
        const val POSITION_ADS_HOME = 0

        const val POSITION_ADS_SPLASH = 1

        const val POSITION_ADS_EXPLORE = 2

        const val POSITION_ADS_TRAVEL = 3

        const val POSITION_ADS_PUSH = 4

        const val POSITION_ADS_ARTICLE = 5
    }


}
