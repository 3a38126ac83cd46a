/*
 * Backs the main screen by turning network results, stored preferences and push-notification
 * arguments into LiveData values that the view observes. Calls go through the update, ad and login
 * models, and each subscription is added to autoDisposable. The shared preferences hold the last
 * update-check time; every failure path of the version check writes 0 there so that the next
 * checkUpdate call checks again. isLoading allows only one APK download at a time, and
 * notification routing runs on a thread pool, so it publishes with postValue.
 */
package org.velsatia.eticket.mvvm.viewmodel

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody as af
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.args.MainArgs
import org.velsatia.eticket.data.AdMain
import org.velsatia.eticket.data.NewVersion
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.isNetWorkIsConnected
import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.http.download.DownloadCallBack
import org.velsatia.eticket.mvvm.model.AdModel
import org.velsatia.eticket.mvvm.model.LoginModel
import org.velsatia.eticket.mvvm.model.UpdateModel
import org.velsatia.eticket.mvvm.view.activity.BaseActivity
import org.velsatia.eticket.receiver.MNotificationManager
import org.velsatia.eticket.statistics.ThreadPoolUtil
import org.velsatia.eticket.utilities.JsonUtil

class MainViewModel : LoginViewModel() {
    /**
     * Set to true before a download starts, and set back to false when the download completes,
     * when it throws, or when no download observable could be built.
     */
    private var isLoading = false

    private var subscribe: Disposable? = null
    /**
     * Lazy because mDownloadCallBack is declared further down; an eager initializer would run
     * before that field is assigned and would pass null.
     */
    private val mUpdateModel: UpdateModel by lazy { UpdateModel(mDownloadCallBack) }
    /**
     * First is the total content length and second is the number of bytes downloaded so far.
     */
    val mDownloadProgress = MutableLiveData<Pair<Long, Long>>()
    /**
     * Holds the argument bundle and target activity class built by createIntent. Filled with
     * postValue because handleNotification posts from a pool thread.
     */
    val startIntent: MutableLiveData<Pair<Bundle, Class<out BaseActivity<out BaseViewModel>>>> by lazy {
        MutableLiveData<Pair<Bundle, Class<out BaseActivity<out BaseViewModel>>>>()
    }
    val mSkipType: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val openPage = MutableLiveData<Int>()
    private val mLoginModel: LoginModel by lazy {
        LoginModel(loginOverTime)
    }
    /**
     * Uses postValue so that progress can be reported from a thread other than the main one.
     */
    private val mDownloadCallBack: DownloadCallBack = object : DownloadCallBack {
        override fun onProgress(contentLength: Long, hasDownLoad: Long) {
            mDownloadProgress.postValue(Pair(contentLength, hasDownLoad))
            logI("文件长度：$contentLength  已经下载:$hasDownLoad")
        }
    }
    val mAppVersion = MutableLiveData<NewVersion>()
    val shouldCheckIsHuaWeiDevices = MutableLiveData<Boolean>()
    /**
     * If content has a "type" key, that value is published. If content is non-null but has no
     * "type" key, mSkipType keeps its old value. If content is null, "0" is published. An error
     * message is shown only when it is non-null, and thrown errors are dropped.
     */
    fun getSkipType() {
        mUpdateModel.getSkipType({ }, object : MConsumer<ResponseData<Map<String, String>>>() {
            override fun onSuccess(data: ResponseData<Map<String, String>>) {
                val map = data.content
                if (map != null) {
                    val type = map["type"]
                    if (type != null) {
                        mSkipType.value = type
                    }
                } else {
                    mSkipType.value = "0"
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                if (errorMsg != null)
                    toastMsg.value = errorMsg
            }

            override fun onComplete() {
            }

        }, object : ErrorConsumer {
            override fun error(t: Throwable) {
            }

        })
    }

    private val mAdModel: AdModel by lazy { AdModel(loginOverTime) }
    val mAdInfo: MutableLiveData<ArrayList<AdMain>> by lazy { MutableLiveData<ArrayList<AdMain>>() }
    /**
     * Publishes the "list" entry of the response, which is null if the key is absent. Failures are
     * only logged.
     */
    fun getActivityAd() {
        val mConsumer = object : MConsumer<ResponseData<Map<String, ArrayList<AdMain>>>>() {
            override fun onSuccess(data: ResponseData<Map<String, ArrayList<AdMain>>>) {
                val map = data.content
                if (map != null) {
                    val info = "${map["list"]}"
                    logI(info, "getActivityAd")
                    mAdInfo.value = map.get("list")
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                logE("getActivityAd error, code=$errorCode,msg=$errorMsg")
            }

            override fun onComplete() {
            }

        }
        val mErrorConsumer = object : ErrorConsumer {
            override fun error(t: Throwable) {
                logE("getActivityAd throwable, t=${t.message}")
            }
        }
        mAdModel.getActivityAd().transformThread().subscribe(mConsumer, mErrorConsumer).addTo(autoDisposable)
    }

    /**
     * Rejects a null or empty URL with a failure toast. A second call made while a download is
     * running only shows the force-update hint.
     */
    fun downloadUpdate(downloadUrl: String?, versionName: String) {
        if (downloadUrl.isNullOrEmpty()) {
            logI("下载地址为空，无法进行下载")
            toastResId.value = R.string.failure_download_latest_version
            return
        }
        if (isLoading) {
            toastResId.value = R.string.force_update_hint
            return
        }
        isLoading = true
        // A null result means there is nothing to subscribe to, so the guard is cleared at once to
        // allow a retry.
        val mDownloadLatestVersion = mUpdateModel.downloadApk(downloadUrl, versionName)
        if (mDownloadLatestVersion == null) {
            isLoading = false
            return
        }
        val mConsumer = object : MConsumer<af>() {
            override fun onComplete() {
                isLoading = false
                logI("保存文件完成")
            }

            override fun onSuccess(data: af) {
                // Records in preferences that an APK is on disk, only after a successful save.
                SpHelper.instance.saveHasDownloadApk(true)
                logI("保存文件成功")
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                toastResId.value = R.string.failure_download_latest_version
                logI("保存文件失败，$errorMsg")
            }

        }
        val mErrorConsumer = object : ErrorConsumer {
            override fun error(t: Throwable) {
                isLoading = false
                toastResId.value = R.string.failure_download_latest_version
                logI("保存文件异常，${t.message}")
            }
        }
        mDownloadLatestVersion.subscribe(mConsumer, mErrorConsumer).addTo(autoDisposable)
    }

    /**
     * Offline, the stored check time is reset to 0 so that the next checkUpdate call skips the
     * 24-hour wait.
     */
    private fun checkAppVersion() {
        val mIsConnected = isNetWorkIsConnected()
        if (!mIsConnected) {
            SpHelper.instance.saveCheckUpdateTime(0)
            return
        }
        val mErrorConsumer = object : ErrorConsumer {
            override fun error(t: Throwable) {
                SpHelper.instance.saveCheckUpdateTime(0)
                logE("获取应用最新版本信息失败，${t.message}")
            }
        }

        val mConsumer = object : MConsumer<ResponseData<NewVersion>>() {
            override fun onSuccess(data: ResponseData<NewVersion>) {
                // Publishes content as received, which may be null.
                mAppVersion.value = data.content
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                SpHelper.instance.saveCheckUpdateTime(0)
                logE("获取应用最新版本信息异常，$errorMsg")
            }

            override fun onComplete() {
            }

        }
        // The stored time was already set to now by checkUpdate. The error and throwable handlers
        // overwrite it with 0.
        mUpdateModel.getLatestVersion().subscribe(mConsumer, mErrorConsumer).addTo(autoDisposable)
    }

    /**
     * Copies the file in 1024-byte chunks until read returns -1. Any exception returns early
     * without saving the path. Both streams are closed in finally.
     */
    fun copy(source: File, target: File) {
        var fi: FileInputStream? = null
        var fo: FileOutputStream? = null
        try {
            fi = FileInputStream(source)
            fo = FileOutputStream(target)
            val buf = ByteArray(1024)
            var len = fi.read(buf)
            while (len > 0) {
                fo.write(buf, 0, len)
                len = fi.read(buf)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        } finally {
            try {
                fi?.close()
                fo?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // The target path is saved only after a successful copy and the close steps.
        SpHelper.instance.saveAdPath(target.path)
    }

    /**
     * Disposes subscribe if it is still live and then clears it, in addition to whatever the
     * superclass disposes.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (subscribe != null) {
            subscribe?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
            subscribe = null
        }
    }

    /**
     * 自App启动起，每天检车一次
     */
    fun checkUpdate() {
        // A stored value of 0 means no check has run yet or the last one was reset. Otherwise the
        // check runs when more than 86,400,000 ms have passed: stored T and now T+90,000,000 gives
        // a check, while now T+3,600,000 gives none. The new time is saved before the request is
        // sent.
        SpHelper.instance.getLateCheckUpdateTime().subscribe(object : Consumer<Long> {
            override fun accept(aLong: Long?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (aLong == 0L) {
                    SpHelper.instance.saveCheckUpdateTime(currentTimeMillis)
                    checkAppVersion()
                    return
                }
                if (currentTimeMillis - aLong!! > 1000 * 60 * 60 * 24) {
                    SpHelper.instance.saveCheckUpdateTime(currentTimeMillis)
                    checkAppVersion()
                    return
                }
            }
        }).addTo(autoDisposable)
    }

    /**
     * Acts only on non-null arguments whose index is negative. The device-check flag is set on the
     * calling thread, and routing then runs on the thread pool.
     */
    fun handleNotification(mArgs: MainArgs?) {
        if (mArgs != null && mArgs.index < 0) {
            shouldCheckIsHuaWeiDevices.value = true
            val mRunnable = Runnable {
                try {
                    logI("MainViewModel handleNotification data:${mArgs.dataMap}", "push")
                    val dataMap = mArgs.dataMap
                    var mShouldStartActivity = false //是否启动新页面
                    // With a null dataMap nothing is posted. An empty or missing pushType opens
                    // the default target through createIntent(-1, null).
                    if (dataMap != null) {
                        val pushType = dataMap["pushType"] //代表消息的类型
                        if (pushType.isNullOrEmpty()) {
                            mShouldStartActivity = true
                        }
                        if (mShouldStartActivity) {
                            startIntent.postValue(createIntent(-1, null))
                        }
                        if (!mShouldStartActivity) {
                            // A non-numeric pushType throws here, and the catch below swallows it,
                            // so nothing is posted.
                            val mPushType = pushType!!.toInt()
                            when (mPushType) {
                                7, 9, 10, 11 -> {
                                    // Maps types 7, 9, 10 and 11 to page indexes 0, 2, 3 and 4.
                                    openPage.postValue(mPushType - 7)
                                }

                                4 -> {
                                    startIntent.postValue(createIntent(mPushType, null))
                                }
                                8 -> {
                                    startIntent.postValue(createIntent(mPushType, null))
                                }
                                else -> {
                                    // Other types expect a "data" entry holding a JSON object of
                                    // strings. If the entry is missing or malformed, the exception
                                    // is swallowed and nothing is posted.
                                    val mData: Map<String, String> = JsonUtil.getInstance().gson().fromJson(dataMap!!["data"]!!, object : TypeToken<Map<String, String>>() {}.type)
                                    startIntent.postValue(createIntent(mPushType, mData))
                                }
                            }
                        }
                    }
                } catch (ignore: Exception) {
                }
            }
            //开始执行
            mRunnable.let { ThreadPoolUtil.execute(it) }
        }
    }

    /**
     * Puts id under "type" and, when present, the map under "data" as a Serializable. The activity
     * class is looked up by the same id.
     */
    fun createIntent(id: Int, data: Map<String, String>?): Pair<Bundle, Class<out BaseActivity<out BaseViewModel>>> {
        val bundle = Bundle()
        bundle.putInt("type", id)
        if (data != null) {
            bundle.putSerializable("data", data as Serializable)
        }
        val clazz = MNotificationManager.getClassByType(id)
        return Pair(bundle, clazz)
    }
}
