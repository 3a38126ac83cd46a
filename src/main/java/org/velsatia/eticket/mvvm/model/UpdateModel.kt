/*
 * Checks for, downloads and installs a newer APK of the app. getLatestVersion asks the download
 * repository for the newest version. downloadApk either installs a file already saved in the app's
 * external Downloads folder or returns a Flowable that, once subscribed, streams the response body
 * to that file on an IO thread and then starts the installer. The cached file is reused only when
 * it exists and a SpHelper flag says the download finished. getSkipType is a separate server query
 * whose result goes straight to the caller's consumers.
 */
package org.velsatia.eticket.mvvm.model

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment

import androidx.core.content.FileProvider

import io.reactivex.android.schedulers.AndroidSchedulers as a_2
import io.reactivex.Observable as ab
import io.reactivex.Flowable as l_2
import io.reactivex.schedulers.Schedulers as b_2

import okhttp3.ResponseBody as af

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.data.NewVersion
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.http.download.DownloadCallBack
import org.velsatia.eticket.http.download.DownloadHttpRepository

class UpdateModel(callBack: DownloadCallBack) {
    private var mDownloadRepository: DownloadHttpRepository =
            DownloadHttpRepository(callBack)
    /**
     * This is the app-specific external Downloads folder; each APK must sit directly inside it.
     */
    private val mDownloadFile = EApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)

    fun getSkipType(networkErrorHandle: () -> Unit,
                    su: MConsumer<ResponseData<Map<String, String>>>,
                    error: ErrorConsumer) {
        HttpRepository.getInstance()
                .getApiClassWithNetwork(networkErrorHandle) {
                    it.getSkipType()
                            .transformThread()
                            .subscribe(su, error)
                }
    }

    fun getLatestVersion(): ab<ResponseData<NewVersion>> {
        return mDownloadRepository.check()
                .transformThread()
    }

    @SuppressLint("CheckResult")
    fun downloadApk(downloadUrl: String, versionName: String): l_2<af>? {
        // For versionName 2.1.0 the file is velsatia_2.1.0.apk inside mDownloadFile.
        val fileName = "velsatia_$versionName.apk"
        val installFile = File(mDownloadFile, fileName)
        // Rejects names that would put the file anywhere but directly in the folder: versionName
        // 1/2 gives a canonical parent of velsatia_1, so the comparison fails and the call throws
        // before anything is logged or downloaded.
        if (installFile.canonicalFile.parentFile != File(mDownloadFile, ".").canonicalFile) {
            throw IllegalArgumentException("invalid version name: $versionName")
        }
        "保存文件的路径:${installFile.absolutePath}".logI()
        "文件存在=${installFile.exists()}".logI()
        "已下载完毕=${SpHelper.getInstance().hasDownloadApk()}".logI()
        // A null return means no download is needed, because the installer was already started
        // from the saved file.
        return if (installFile.exists() && SpHelper.getInstance().hasDownloadApk()) {
            installApk(installFile)
            null
        } else {
            // Clearing the flag first means a file this attempt leaves behind is not reused by the
            // check above until the flag is set again.
            SpHelper.getInstance().saveHasDownloadApk(false)
            // Nothing runs until the caller subscribes; each body is saved on an IO thread before
            // it is delivered on the main thread.
            mDownloadRepository.download(downloadUrl)
                    .subscribeOn(b_2.io())
                    .observeOn(b_2.io())
                    .doOnNext { saveFile(it, installFile) }
                    .observeOn(a_2.mainThread())
        }
    }

    private fun installApk(installFile: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
            val apkUri = FileProvider.getUriForFile(EApplication.getInstance(), "velsatia.my.provider", installFile)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(installFile), "application/vnd.android.package-archive")
        }
        EApplication.getInstance().startActivity(intent)
    }

    // 解析文件保存到sdcard
    private fun saveFile(responseBody: af, installFile: File) {
        var inputStream: InputStream? = null
        var fileOutputStream: FileOutputStream? = null
        try {
            inputStream = responseBody.byteStream()
            // Opening the stream truncates any earlier file of the same name.
            fileOutputStream = FileOutputStream(installFile)
            inputStream.use { input ->
                fileOutputStream.use { output ->
                    input.copyTo(output)
                }
            }
            fileOutputStream.flush()
            // Installation starts only after the whole body has been copied.
            installApk(installFile)
        } catch (e: Exception) {
            e.printStackTrace()
            // The partial file is removed and the exception is rethrown, so the Flowable ends in
            // an error instead of emitting.
            installFile.delete()
            throw e
        } finally {
            // use has normally closed both streams already; these calls cover the case where an
            // exception came before use took ownership.
            try {
                inputStream?.close()
                fileOutputStream?.close()
            } catch (e: IOException) {
                "update version error:${e.message}".logI()
            }
        }
    }
}
