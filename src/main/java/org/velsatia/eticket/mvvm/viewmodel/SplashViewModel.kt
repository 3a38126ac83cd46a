/*
 * Decides at startup whether to show a cached splash ad or skip it. getAd reads ads from the local
 * database. An empty result publishes (false, null) at once. Otherwise isShowAd checks the first
 * ad's image file on an IO worker and posts (true, ad) or (false, null) to goAdView.
 */
package org.velsatia.eticket.mvvm.viewmodel

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import io.reactivex.schedulers.Schedulers

import java.io.File

import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.mvvm.model.AdsModel

class SplashViewModel : BaseViewModel() {
    // 广告view显示的livedata
    val goAdView: MutableLiveData<Pair<Boolean,Ads?>> = MutableLiveData<Pair<Boolean,Ads?>>()

    // 是否直接进入首页的livedata
    val goWelCome: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    /**
     * Built lazily with the base class's loginOverTime value.
     */
    private val mAdsModel by lazy {
        AdsModel(this.loginOverTime)
    }

    fun getAd() {
        mAdsModel.getAdsFromDb(1)
                .subscribe {
                    // Only the first entry is used; an empty list sends (false, null) directly on
                    // the subscribing thread.
                    val isNotEmpty = it.isNotEmpty()
                    if (isNotEmpty){
                        isShowAd(it[0])
                    }
                    if (!isNotEmpty) {
                        goAdView.setValue(Pair(false,null))
                    }
                }
                .addTo(this.autoDisposable)
    }


    /**
     * 判断是否是直接进入首页还是显示广告页面
     * 本地广告图片不存在，或者本地广告图片路径为空，则不用显示广告页面
     * ad:如果本地有缓存的广告数据，就将广告图片展示出来
     */
    private fun isShowAd(ad: Ads) {
        // A one-off worker on the IO scheduler keeps the file check off the main thread, which is
        // why results use postValue; the worker disposes itself after the task.
        val worker= Schedulers.io().createWorker()
        worker.schedule(Runnable {
            logI("SplashViewModel数据库缓存广告:$ad", "ads")
            val imagePathIsNull = TextUtils.isEmpty(ad.localPath)
            val isFileExist = File(ad.localPath).exists()
            logI("isEmpty:$imagePathIsNull" + "      本地广告图片是否存在:" + isFileExist, "ads")
            // 本地广告图片存在
            val isShowAd = !imagePathIsNull && isFileExist
            // 需要显示开屏广告
            if (isShowAd){
                logI("需要显示开屏广告----------", "ads")
                goAdView.postValue(Pair(true,ad))
            }
            if (!isShowAd){
                goAdView.postValue(Pair(false,null))
            }
            worker.dispose()
        })
    }
}
