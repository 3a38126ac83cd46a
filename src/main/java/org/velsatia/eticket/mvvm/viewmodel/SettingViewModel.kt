/*
 * Backs a settings screen with three separate actions: reporting and clearing the image disk cache
 * through a lazily created cache helper, asking the server for the latest app version, and
 * downloading an update package. Each network action has its own boolean re-entry guard. Each
 * reports results through LiveData and toast resource ids from the base class and registers its
 * subscription with autoDisposable. Download progress goes from the callback handed to UpdateModel
 * into downloadProgress.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import okhttp3.ResponseBody as af

import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.data.NewVersion
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.isNetWorkIsConnected
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.http.download.DownloadCallBack
import org.velsatia.eticket.image.GlideCacheUtil
import org.velsatia.eticket.mvvm.model.UpdateModel

class SettingViewModel : BaseViewModel() {
    private val mGlideCacheUtil by lazy {
        GlideCacheUtil()
    }
    val cacheSize: MutableLiveData<String> = MutableLiveData<String>()

    /**
     * Publishes the helper's size string with setValue, so this must run on the main thread.
     */
    fun getCacheSize() {
        cacheSize.setValue(mGlideCacheUtil
                .getCacheSize(EApplication.instance))
    }

    /**
     * Clears the disk cache synchronously, then shows clean_cache; cacheSize keeps its old value
     * until getCacheSize runs again.
     */
    fun cleanCache() {
        mGlideCacheUtil.clearImageDiskCache(EApplication.instance)
        toastResId.setValue(R.string.clean_cache)
    }

    /**
     * True while a download subscription is active; a second downloadUpdate call during that time
     * only shows force_update_hint.
     */
    private var isLoading = false
    /**
     * Pair of (total content length, bytes downloaded so far); for example, (1000, 250) means a
     * quarter is done.
     */
    val downloadProgress = MutableLiveData<Pair<Long, Long>>()

    private val mCallBack = object : DownloadCallBack {
        override fun onProgress(contentLength: Long, hasDownLoad: Long) {
            // Uses postValue rather than setValue because progress can arrive from a background
            // download thread.
            downloadProgress.postValue(Pair(contentLength, hasDownLoad))
            logI("文件长度：" + contentLength + "  已经下载:" + hasDownLoad)
        }
    }

    /**
     * Lazy and shared by the download and the version check, so the progress callback is bound
     * once, on first use.
     */
    private val mUpdateModel by lazy {
        UpdateModel(mCallBack)
    }

    /**
     * A null or empty URL fails at once with a toast and never sets isLoading.
     */
    fun downloadUpdate(downloadUrl: String?, versionName: String) {
        if (downloadUrl.isNullOrEmpty()) {
            logI("下载地址为空，无法进行下载")
            toastResId.setValue(R.string.failure_download_latest_version)
            return
        }
        if (isLoading) {
            toastResId.setValue(R.string.force_update_hint)
            return
        }
        // Set before the request starts so that a quick second tap is rejected.
        isLoading = true
        val download = mUpdateModel.downloadApk(downloadUrl, versionName)
        // A null result means no request was started, so the guard is cleared at once and a retry
        // is possible.
        if (download == null) {
            isLoading = false
        } else {
            download.subscribe(object : MConsumer<af>() {
                override fun onSuccess(data: af) {
                    // Persists the flag that an update package has been stored.
                    SpHelper.instance.saveHasDownloadApk(true)
                    logI("保存文件成功")
                }

                override fun onComplete() {
                    isLoading = false
                    logI("保存文件完成")
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    toastResId.setValue(R.string.failure_download_latest_version)
                    logI("保存文件失败，" + errorMsg)
                }
            }, object : ErrorConsumer {
                override fun error(t: Throwable) {
                    // Clears the guard so that a later call can start a new download.
                    isLoading = false
                    toastResId.setValue(R.string.failure_download_latest_version)
                    logI("保存文件异常，" + t.message)
                }
            }).addTo(this.autoDisposable)
        }

    }


    /**
     * Re-entry guard for checkAppVersion, cleared in onComplete and in the throwable path.
     */
    private var isCheckingUpdate = false

    /**
     * Receives the content of a successful version response, which can be null.
     */
    val mAppVersion = MutableLiveData<NewVersion?>()

    fun checkAppVersion() {
        // Without a connection nothing is requested and only error_network is shown; the re-entry
        // check comes after the network check.
        if (this.isNetWorkIsConnected()) {
            if (isCheckingUpdate) return
            isCheckingUpdate = true
            setDialogShowWithMsg(true, R.string.get_latest_version)
            mUpdateModel.getLatestVersion().subscribe(object : MConsumer<ResponseData<NewVersion>>() {
                override fun onSuccess(data: ResponseData<NewVersion>) {
                    mAppVersion.setValue(data.content)
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    // Error code 99 gives the current_latest message, and any other code gives
                    // failure_get_latest_version.
                    toastResId.setValue(if (errorCode == 99) {
                        R.string.current_latest
                    } else {
                        R.string.failure_get_latest_version
                    })
                    logE("获取应用最新版本信息异常，" + errorMsg)
                }

                // Clears the guard and hides the loading dialog opened before the request.
                override fun onComplete() {
                    isCheckingUpdate = false
                    setDialogShow(false)
                }
            }, object : ErrorConsumer {
                override fun error(t: Throwable) {
                    isCheckingUpdate = false
                    setDialogShow(false)
                    toastResId.setValue(R.string.failure_get_latest_version)
                    logE("获取应用最新版本信息失败，" + t.message)
                }
            })?.addTo(this.autoDisposable)
        } else {
            toastResId.setValue(R.string.error_network)
        }

    }

}
