/*
 * Uploads a batch of local image files to Qiniu storage one at a time and reports either the
 * resulting URL map or a failure to subclasses through the open uploadSuccess and uploadError
 * hooks. uploadImages resets the shared queue and result map, then requests an upload token if
 * none is cached. After that, upload() drives a loop: it compresses the head of the queue off the
 * main thread, uploads the bytes, records the URL and dequeues, repeating until the queue is
 * empty.
 */
package org.velsatia.eticket.mvvm.viewmodel

import org.velsatia.eticket.BuildConfig
import android.graphics.Bitmap
import com.qiniu.android.storage.UpCompletionHandler
import io.reactivex.Observable as ab
import java.io.ByteArrayOutputStream
import org.velsatia.eticket.R
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.BaseQiNiuModel
import org.velsatia.eticket.utilities.ImageUtil

open class UploadImagesViewModel : BaseViewModel() {

    /**
     * Stored after the first successful getToken and reused by later batches, so only the first
     * call makes a token request.
     */
    private var mQiNiuToken: String? = null

    private var mWaitToUploadImages = arrayListOf<String>()

    /**
     * Maps each local path to its remote URL. Because it is keyed by path, a path listed twice
     * ends up as a single entry.
     */
    private var mHasUploadImage = mutableMapOf<String, String>()

    private val mImageUtil by lazy {
        ImageUtil()
    }

    private val mModel by lazy {
        BaseQiNiuModel(loginOverTime)
    }
    fun uploadImages(images: ArrayList<String>) {
        if (images.isEmpty()) {
            return
        }
        if (!mHasUploadImage.isEmpty()) {
            mHasUploadImage.clear()
        }
        mWaitToUploadImages.clear()
        mWaitToUploadImages.addAll(images)
        // Every upload needs the token. When it arrives, getToken calls upload() itself.
        if (mQiNiuToken.isNullOrEmpty()) {
            getToken()
        } else {
            upload()
        }
    }

    private fun upload() {
        logI("等待上传的图片张数:${mWaitToUploadImages.size}", "upload")
        val isComplete = mWaitToUploadImages.isEmpty()
        if (isComplete) {
            uploadSuccess(mHasUploadImage)
        }

        if (!isComplete) {
            // Only the head of the queue is sent. The success callback removes it and re-enters
            // upload(), so images go strictly one after another.
            upload(mWaitToUploadImages[0])
        }

    }

    private fun upload(imageFile: String) {
        setDialogShowWithMsg(true, R.string.photo_uploading)
        val disposable =
                compressImage(imageFile)
                        .subscribe({
                            upload(imageFile, mQiNiuToken!!, it)
                        }, {
                            setDialogShow(false)
                            setToastResId(R.string.modify_fail)
                            uploadError()
                        })
        addTo(disposable, autoDisposable)
    }

    private fun upload(imagePath: String, token: String, byteArray: ByteArray) {
        mModel.syncUpload(token, byteArray, UpCompletionHandler { key, info, response ->
            if (info.isOK) {
                // The remote URL is the fixed prefix plus the key Qiniu returns for the stored
                // object.
                val fileUrl = mQiNiuSuffix() + key
                logI("上传图片成功:$imagePath  七牛地址:$fileUrl", "upload")
                mHasUploadImage[imagePath] = fileUrl
                mWaitToUploadImages.remove(imagePath)
                logI("图片上传成功后还剩的张数:${mWaitToUploadImages.size}", "upload")
                upload()
            } else {
                setDialogShow(false)
                setToastResId(R.string.modify_fail)
                uploadError()
                logI("上传图片到七牛失败" + info.error, "upload")
            }
        })
    }

    private fun compressImage(imagePath: String): ab<ByteArray> {
        val observable: ab<ByteArray> = ab.create {
            try {
                val bitmap = mImageUtil.compressImage(imagePath)
                if (bitmap != null) {
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                    var options = 90
                    // Starts at quality 100 and drops by 10 while the size in whole KB is over
                    // 500. For example, 800 KB at 100 and 600 KB at 90 continue, and 450 KB at 80
                    // stops. Because the division is integer, up to 513023 bytes still counts as
                    // 500.
                    while (baos.toByteArray().size/1024 > 500) { //循环判断如果压缩后图片是否大于500kb,大于继续压缩
                        baos.reset()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
                        options -= 10
                    }
                    it.onNext(baos.toByteArray())
                    it.onComplete()
                } else {
                    // A null bitmap from ImageUtil becomes an error, which the subscriber in
                    // upload(imageFile) turns into uploadError.
                    it.onError(Throwable("compress image error"))
                }
            } catch (e: Exception) {
                it.onError(e)
            }
        }
        return observable.transformThread()
    }

    private fun getToken() {
        setDialogShow(true)
        mModel.getToken({
            toastResId.setValue(R.string.error_network)
            setDialogShow(false)
            uploadError()
        }, object : MConsumer<ResponseData<Map<String, String>>>() {
            override fun onSuccess(data: ResponseData<Map<String, String>>) {
                // A response with no content or no token entry fails the batch without a toast,
                // unlike the two error callbacks.
                data.content?.also {
                    it["token"]?.also { token ->
                        mQiNiuToken = token
                        logI("获取到上传七牛的token", "upload")
                        upload()
                    } ?: let {
                        setDialogShow(false)
                        uploadError()
                    }
                } ?: let {
                    setDialogShow(false)
                    uploadError()
                }
            }

            // For a server-side error, the server's message is shown as the toast when present.
            override fun onError(errorCode: Int, errorMsg: String?) {
                setDialogShow(false)
                errorMsg?.also {
                    toastMsg.setValue(it)
                }
                uploadError()
            }

            override fun onComplete() {
            }

        }, error = object : ErrorConsumer {
            override fun error(t: Throwable) {
                setDialogShow(false)
                setToastResId(R.string.modify_fail)
                uploadError()
            }
        })
    }

    /**
     * 图片上传成功
     */
    open fun uploadSuccess(imageUrlMap: Map<String, String>) {

    }

    /**
     * 图片上传失败
     */
    open fun uploadError() {

    }

    /**
     * 七牛图片地址的前缀
     */
    private fun mQiNiuSuffix(): String {
        return BuildConfig.backendUrl("https://images.example/")
    }
}
