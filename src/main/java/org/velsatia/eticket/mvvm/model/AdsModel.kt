/*
 * Fetches ads for a display position from the server and keeps a local database copy keyed by that
 * position. The server path maps each response to its content list. When saving is enabled and the
 * list is non-empty, it replaces the stored rows for the position. Callers can read the cached
 * rows back through getAdsFromDb. Delete and insert can run on the calling thread or be queued on
 * an io worker.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.db.AppDatabase
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.HttpRepository

class AdsModel(val loginOverTime: MutableLiveData<Int>) : BaseModel(loginOverTime) {
    fun getAdsFromServer(
        showPosition: Int,
        resolution: String,
        isSaveNewData: Boolean = true,
        page: Int = -1
    ): Observable<ArrayList<Ads>?> {
        return HttpRepository.getInstance().getApiClass().getAds(showPosition, resolution, page)
            .map { it.content?.list }.doOnNext {
                // An empty or null list keeps the old cached rows, so a failed or blank response
                // does not wipe the cache; the delete must come before the insert or the new rows
                // would be removed.
                if (isSaveNewData && !it.isNullOrEmpty()) {
                    deleteAdsByType(showPosition)
                    insertAds(it)
                }
            }.subscribeOn(Schedulers.io())
    }

    fun getAdsFromDb(showPosition: Int): Observable<List<Ads>> {
        return Observable.create(ObservableOnSubscribe<List<Ads>> {
            it.onNext(AppDatabase.getInstance(EApplication.getInstance()).adsDao().getAdsByType(showPosition))
            it.onComplete()
        }).transformThread()
    }

    fun deleteAdsByType(showPosition: Int, isAsync: Boolean = false) {
        if (isAsync) {
            // A fresh worker is created per call and disposed after its task, so each async delete
            // runs once on the io pool and the call returns at once.
            val worker = Schedulers.io().createWorker()
            worker.schedule {
                AppDatabase.getInstance(EApplication.getInstance()).adsDao().deleteByType(showPosition)
                worker.dispose()
            }
        }
        if (!isAsync) {
            AppDatabase.getInstance(EApplication.getInstance()).adsDao().deleteByType(showPosition)
        }
    }

    fun insertAds(ads: List<Ads>, isAsync: Boolean = false) {
        logI("保存广告数据:size:${ads.size}   $ads", "ads")
        if (isAsync) {
            val worker = Schedulers.io().createWorker()
            worker.schedule {
                // Kotlin picks the one-argument overload here, because it needs no default value,
                // so this goes straight to the DAO rather than recursing.
                insertAds(ads)
                worker.dispose()
            }
        }
        if (!isAsync) {
            insertAds(ads)
        }
    }

    fun insertAds(ads: List<Ads>) {
        AppDatabase.getInstance(EApplication.getInstance()).adsDao().insert(ads)
    }
}
