/*
 * Keeps one cached start-up ad, stored under type 1, in step with the server. When the service
 * handles an intent, getAds reads the cached record from the database. checkAd then asks the
 * server for ads sized to the screen and compares the first one with the cache. A new or missing
 * image is fetched by downloadAd and written to a fresh file by saveFile; only after a full copy
 * does downloadComplete delete the old image and replace the type-1 records, while an empty server
 * list clears both record and file. The Disposable fields hold running requests so onDestroy can
 * cancel them.
 */
package org.velsatia.eticket.service

import android.annotation.SuppressLint
import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.lifecycle.MutableLiveData as p
import io.reactivex.disposables.Disposable as c_2
import okhttp3.ResponseBody as af
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.db.AppDatabase
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.download.DownloadCallBack
import org.velsatia.eticket.http.download.DownloadHttpRepository
import org.velsatia.eticket.mvvm.model.AdsModel

class AdDownloadService: IntentService("download_ad") {

    //--------- 下载ad的相关变量 ---------
    //传给AdsModel的LiveData
    private val loginOverTime = p<Int>()
    //广告相关的model
    private val mAdModel by lazy{ AdsModel(loginOverTime) }
    //Disposable 如果没有处理完成，则服务销毁时取消
    private var mGetAdsDbDispose: c_2? = null
    private var mGetAdsServerDispose: c_2? = null
    //数据库缓存的广告
    private var mAd: Ads? = null
    //保存广告的目录
    private val mDownloadAdFile: File? =
        EApplication.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
    //下载广告图片的disposable
    private var downloadDispose: c_2? = null
    //下载广告图片的服务
    private lateinit var mDownloadService: DownloadHttpRepository

    /**
     * IntentService calls this on its worker thread, so the synchronous database query in getAds
     * runs off the main thread.
     */
    override fun onHandleIntent(intent: Intent?) {
        logI("AdDownloadService start------------------", "ads")
        getAds()
    }

    override fun onCreate() {
        super.onCreate()
        // On Android O and above, registers the download_ad channel and enters the foreground with
        // an empty notification, then leaves at once; stopForeground(true) also removes that
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                "download_ad",
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
            startForeground(1, Notification.Builder(applicationContext, "download_ad").build())
            stopForeground(true)
        }
    }

    private fun getAds(){
        // Only the first cached type-1 record becomes mAd; with none, mAd stays null and any
        // server ad is downloaded with no old path to delete.
        val ads = AppDatabase.getInstance(EApplication.instance).adsDao().getAdsByType(1)
        if(ads.isNotEmpty()){
            mAd = ads[0]
            logI("数据库缓存广告:$mAd", "ads")
        }
        checkAd(ads)
    }

    private fun checkAd(adList: List<Ads>) {
        val windowManager = EApplication.instance.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(metrics)
        // Real metrics include the system bars, so a 1080 by 2340 panel sends "1080x2340".
        val size = "${metrics.widthPixels}x${metrics.heightPixels}"
        logI("获取广告等尺寸:$size", "ads")
        val screenSize = if(TextUtils.isEmpty(size)) "1080x1920" else size
        // The first argument is 1, the same type used for the database records; the response is
        // reduced to its content list, which may be null.
        mGetAdsServerDispose = HttpRepository.instance.getApiClass().getAds(
            1, screenSize, -1)
            .map{ it.content?.list}
            .subscribe(
                {
                    logI("服务器广告返回:size:${it?.size}   $it", "ads")
                    // A null or empty list means no ad is offered, so the else branch removes the
                    // cached records and their image file.
                    if(it != null && it.isNotEmpty()){
                        val adStart = it[0]
                        // An ad with an empty cover is ignored and the cache is left as it is.
                        if(!TextUtils.isEmpty(adStart.cover)){
                            if(mAd == null){
                                downloadAd(adStart, null)
                            }else{
                                // A changed cover URL means a new image; the old path is passed
                                // along so that file is deleted only after the new one is saved.
                                if(adStart.cover != mAd!!.cover){
                                    downloadAd(
                                        adStart,
                                        mAd!!.localPath
                                    )
                                } else {
                                    logI("更新同一个广告", "ads")
                                    // Same cover: download again only if the cached path is empty
                                    // or its file is gone; otherwise copy the cached ids and path
                                    // so insertAds refreshes the other fields without a download.
                                    if(TextUtils.isEmpty(mAd!!.localPath) || !File(mAd!!.localPath).exists()){
                                        downloadAd(
                                            adStart,
                                            mAd!!.localPath
                                        )
                                    }else{
                                        adStart.adsId = mAd!!.adsId
                                        adStart.id = mAd!!.id
                                        adStart.localPath = mAd!!.localPath
                                        mAdModel.insertAds(listOf(adStart))
                                    }
                                }
                            }
                        }
                    }else{
                        mAdModel.deleteAdsByType(1)
                        deletePic(mAd?.localPath)
                    }
                },
                {

                }
            )
    }

    /**
     * Checks the lowercased URL for jpeg, jpg, png, then gif, and the first match wins, so
     * "a.gif?b.PNG" gives ".png"; with no match the file is saved without an extension.
     */
    private fun getSuffix(url: String):String{
        val surl = url.toLowerCase()
        var suffix = ""
        when {
            surl.contains(".jpeg") -> {
                suffix = ".jpeg"
            }
            surl.contains(".jpg") -> {
                suffix = ".jpg"
            }
            surl.contains(".png") -> {
                suffix = ".png"
            }
            surl.contains(".gif") -> {
                suffix = ".gif"
            }
        }
        return suffix
    }

    /**
     * 下载广告图片
     */
    @SuppressLint("CheckResult")
    private fun downloadAd(adStart: Ads, oldPath: String?){
        logI("需要下载广告:-------", "ads")
        // The name is the current time in milliseconds plus the suffix, so each download writes a
        // new file instead of overwriting the image still in use.
        val suffix = getSuffix(adStart.cover)
        //保存广告的文件
        val mAdFile = File(mDownloadAdFile, "${System.currentTimeMillis()}$suffix")
        logI("广告存储路径:${mAdFile.absolutePath}", "ads")
        //初始化下载服务
        mDownloadService = DownloadHttpRepository(object: DownloadCallBack{

            override fun onProgress(contentLength: Long, hasDownLoad: Long) {

            }

        })
        // saveFile runs in doOnNext, so the file is written, or removed on failure, before the
        // subscriber's callbacks log the outcome.
        logI("下载路径:${adStart.cover}", "ads")
        //开始下载
        downloadDispose = mDownloadService.download(adStart.cover)
            .doOnNext { saveFile(it, mAdFile, adStart, oldPath) }
            .subscribe(object: MConsumer<af>(){
                override fun onComplete() {
                    logI("保存文件完成", "ads")
                }

                override fun onSuccess(data: af) {
                    logI("保存文件成功", "ads")
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    logI("保存文件失败，$errorMsg", "ads")
                }

            }, object: ErrorConsumer {
                override fun error(t: Throwable) {
                    logI("保存文件异常，${t.message}", "ads")
                }

            })
    }

    /**
     * use closes both streams after the copy, so the close calls in finally find them already
     * closed.
     */
    private fun saveFile(body: af, file: File, adStart: Ads, oldPath: String?){
        logI("开始保存图片=--------------", "ads")
        var inputStream: InputStream? = null
        var fileOutputStream: FileOutputStream? = null
        var saved = false
        try {
            inputStream = body.byteStream()
            fileOutputStream = FileOutputStream(file)

            inputStream.use { input ->
                fileOutputStream.use { output ->
                    input.copyTo(output)
                }
            }
            fileOutputStream.flush()
            saved = true
        }catch (e: Exception){
            e.printStackTrace()
            // The partial file is removed and saved stays false, so the database record and the
            // old image are left untouched.
            deletePic(file.absolutePath)
        }finally {
            try {
                inputStream?.close()
                fileOutputStream?.close()
                // The record is only updated when the copy finished; a failed copy keeps the old ad.
                if(saved) downloadComplete(file.absolutePath, adStart, oldPath)
            }catch (e: IOException){
                logI("update version error:${e.message}", "ads")
            }
        }
    }

    /**
     * 保存图片至数据库，删除旧图片
     */
    private fun downloadComplete(path: String, adStart: Ads, oldPath: String?){
        logI("图片下载完成=--------------", "ads")
        // The old image goes first; deleteAdsByType(1) runs before insertAds, so the new record
        // replaces the type-1 records rather than joining them.
        deletePic(oldPath)
        adStart.localPath = path
        mAdModel.deleteAdsByType(1)
        mAdModel.insertAds(listOf(adStart))
    }

    private fun deletePic(path: String?){
        // Null or empty paths and missing files are skipped; the result of delete is not checked.
        if(path == null || TextUtils.isEmpty(path))
            return
        val file = File(path)
        if(file.exists())
            file.delete()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any server request or download still running when the service is destroyed, then
        // drops the references.
        mGetAdsDbDispose?.let {
            if(!it.isDisposed) it.dispose()
        }
        mGetAdsDbDispose = null
        downloadDispose?.let {
            if(!it.isDisposed) it.dispose()
        }
        downloadDispose = null
        mGetAdsServerDispose?.let {
            if(!it.isDisposed) it.dispose()
        }
        mGetAdsServerDispose = null
    }
}
