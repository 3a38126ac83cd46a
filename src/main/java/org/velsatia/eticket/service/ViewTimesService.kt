/*
 * Reports how long an ad or an article was viewed by sending it to a server statistics endpoint
 * from a background IntentService. Callers use startStatisticsService, which puts the id, source
 * type and view time into Intent extras. onHandleIntent reads them back with fallbacks and passes
 * them to upLoadViewTime. upLoadViewTime picks the endpoint path by type and sends the id, the
 * device id and the view time through HttpRepository. The response and error callbacks do nothing
 * with the result.
 */
package org.velsatia.eticket.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import io.reactivex.disposables.Disposable
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData

class ViewTimesService : IntentService("upload_view") {

    override fun onHandleIntent(intent: Intent?) {
        intent?.run {
            // A missing id becomes -1 and a missing viewTime becomes 0. A missing or null fromType
            // falls back to the ad type. The keys must match the ones written in
            // startStatisticsService.
            upLoadViewTime(getIntExtra("id", -1), getIntExtra("viewTime", 0), getStringExtra("fromType") ?: VIEW_TYPE_AD)
        }
    }

    companion object {
        private const val VIEW_URL_AD = "op/api/v2/ad/visit-statistics"
        private const val VIEW_URL_ARTICLE = "op/api/v2/article/visit-statistics"

        const val VIEW_TYPE_AD = "ad"
        const val VIEW_TYPE_ARTICLE = "article"

        /**
         * @param id 视图id
         * @param fromType 来源类型 ad
         * @param viewTime 视图时长
         * */
        fun startStatisticsService(context: Context, id: Int, fromType: String, viewTime: Int) {
            // The explicit Intent targets this service, and the three extra keys are the ones
            // onHandleIntent reads.
            val intent = Intent(context, ViewTimesService::class.java)
            intent.putExtra("id", id)
            intent.putExtra("fromType", fromType)
            intent.putExtra("viewTime", viewTime)
            context.startService(intent)
        }
    }

    private var mUploadViewDispose: Disposable? = null

    private fun upLoadViewTime(id: Int, viewTime: Int, type: String) {
        HttpRepository.instance.getApiClassWithNetwork({

        }, {
            // Any type other than the two constants, for example "video", is sent to the ad
            // endpoint, the same as the ad case.
            val url = when (type) {
                VIEW_TYPE_AD -> VIEW_URL_AD
                VIEW_TYPE_ARTICLE -> VIEW_URL_ARTICLE
                else -> VIEW_URL_AD
            }
            // Only the latest subscription is kept, because each upload overwrites the previous
            // reference.
            mUploadViewDispose = it.upLoadViewTimes(url, id, UserManager.instance.devicesId, viewTime)
                    .transformThread()
                    .subscribe(object : MConsumer<ResponseData<Any>>() {
                        override fun onError(errorCode: Int, errorMsg: String?) {

                        }

                        override fun onSuccess(data: ResponseData<Any>) {

                        }

                        override fun onComplete() {

                        }
                    }, object : ErrorConsumer {
                        override fun error(t: Throwable) {

                        }
                    })
        })
    }
}
