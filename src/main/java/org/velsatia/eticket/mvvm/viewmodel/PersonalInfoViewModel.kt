/*
 * Drives the personal-info screen. A chosen image is compressed to a JPEG of about 100 KB or less
 * and uploaded to Qiniu with an upload token. The stored key becomes the avatar URL, which is
 * saved through modifyInfo. The token is fetched once and then cached in mToken. Profile edits and
 * the full user-info refresh both write the returned user into UserManager's login info, and
 * results reach the view through LiveData and the inherited dialog and toast setters.
 */
package org.velsatia.eticket.mvvm.viewmodel

import org.velsatia.eticket.BuildConfig
import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import com.qiniu.android.storage.UpCompletionHandler

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

import java.io.ByteArrayOutputStream

import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.data.User
import org.velsatia.eticket.data.UserInfo
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.mvvm.model.PersonalModel
import org.velsatia.eticket.utilities.ImageUtil

class PersonalInfoViewModel : BaseViewModel() {
    private val mModel: PersonalModel by lazy {
        PersonalModel(loginOverTime)
    }
    /**
     * Receives the type argument of a successful modifyInfo call, so an observer can tell which
     * edit finished; avatar uploads post 1.
     */
    val modifySu: MutableLiveData<Int> = MutableLiveData()
    val mAvatar: MutableLiveData<String> = MutableLiveData()
    /**
     * Upload token cached after the first successful fetch; while it is empty, upload goes through
     * getToken first.
     */
    private var mToken: String = ""
    private val mImageUtil: ImageUtil by lazy {
        ImageUtil()
    }
    val mUserInfo: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Entry point for avatar changes: shows the uploading dialog, compresses the file, then hands
     * the bytes to the private upload overload. A compression failure hides the dialog and shows
     * the modify-failure toast.
     */
    fun upload(imageFile: String) {
        setDialogShowWithMsg(true, R.string.photo_uploading)
        compressImage(imageFile).subscribe(Consumer {
            logI(it.size, "arraySize:")
            upload(it)
        }, Consumer {
            setDialogShow(false)
            setToastResId(R.string.modify_fail)
        }).addTo(autoDisposable)
    }

    /**
     * The work runs only on subscription; a null bitmap from ImageUtil or any thrown exception is
     * delivered as onError, which upload turns into a failure toast.
     */
    private fun compressImage(imagePath: String): Observable<ByteArray> {
        val observable = Observable.create(
            ObservableOnSubscribe<ByteArray> { emitter ->
                try {
                    val compressImage = mImageUtil.compressImage(imagePath)
                    if (compressImage != null) {
                        val os =
                            ByteArrayOutputStream()
                        compressImage.compress(
                            Bitmap.CompressFormat.JPEG,
                            100,
                            os
                        )
                        var options = 90
                        // The test uses whole kilobytes, so up to 103,423 bytes passes; e.g. a 250
                        // KB encode at quality 100 is redone at 90, then 80 and so on, each pass
                        // replacing the buffer.
                        while (os.toByteArray().size / 1024 > 100) {
                            os.reset() // 重置os即清空os
                            compressImage.compress(Bitmap.CompressFormat.JPEG, options, os) // 这里压缩options%，把压缩后的数据存放到os中
                            options -= 10
                        }
                        emitter.onNext(os.toByteArray())
                        emitter.onComplete()
                    } else {
                        emitter.onError(Throwable("compress image error"))
                    }
                } catch (ex: Exception) {
                    emitter.onError(ex)
                }
            })
        return observable.transformThread()
    }

    private fun upload(byteArray: ByteArray) {
        if (mToken.isEmpty()) {
            getToken(byteArray)
        } else {
            upload(mToken, byteArray)
        }
    }

    /**
     * On success the token is cached before the upload starts, so later calls skip this request;
     * the network-error lambda and the ErrorConsumer hide the dialog and toast.
     */
    private fun getToken(byteArray: ByteArray) {
        mModel.getToken({
            toastResId.value = R.string.error_network
            setDialogShow(false)
        }, object : MConsumer<ResponseData<Map<String, String>>>() {
            override fun onSuccess(data: ResponseData<Map<String, String>>) {
                data.content?.get("token")?.let {
                    mToken = it
                    logI("获取到到上传七牛到token", "PersonalInfoActivity")
                    upload(it, byteArray)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                errorMsg?.let {
                    setDialogShow(false)
                    toastMsg.value = it
                }
            }

            override fun onComplete() {}
        }, object : ErrorConsumer {
            override fun error(t: Throwable) {
                setDialogShow(false)
                toastResId.value = R.string.modify_fail
            }
        })


    }

    private fun upload(
        token: String,
        byteArray: ByteArray
    ) {
        // The completion handler hides the dialog in both outcomes; on success the stored key is
        // turned into a URL and saved as the avatar through modifyInfo with type 1, on failure
        // only a toast is shown.
        mModel.syncUpload(
            token,
            byteArray,
            UpCompletionHandler { key, info, _ ->
                setDialogShow(false)
                if (info.isOK) {
                    val url = BuildConfig.backendUrl("https://images.example/$key")
                    val map = mapOf("avator" to url)
                    modifyInfo(
                        map,
                        1
                    )
                    logI("上传图片成功:$key", "PersonalInfoActivity")
                } else {
                    toastResId.value = R.string.modify_fail
                    logI("上传图片到七牛失败" + info.error, "PersonalInfoActivity")
                }
            })
    }

    /**
     * Sends the given field map to the server; the final lambda shows the info-upload dialog,
     * which onComplete or the ErrorConsumer hides again.
     */
    fun modifyInfo(p: Map<String, String>, type: Int) {
        mModel.modifyInfo(p, {
            toastResId.value = R.string.error_network
        }, object : MConsumer<ResponseData<Map<String, User>>>() {
            override fun onSuccess(data: ResponseData<Map<String, User>>) {
                // Nothing changes unless the response carries a user; then only avator and
                // nickName are copied onto the cached login info, keeping the rest of the stored
                // session, and the avatar and type are posted.
                data.content?.get("user")?.let {
                    UserManager.getInstance().loginInfo?.let { userInfo ->
                        userInfo.user.avator = it.avator
                        userInfo.user.nickName = it.nickName
                        UserManager.getInstance().updateUserInfo(userInfo)
                    }
                    mAvatar.value = it.avator
                    toastResId.value = R.string.modify_su
                    modifySu.value = type
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                errorMsg?.let { toastMsg.value = it }
            }

            override fun onComplete() {
                setDialogShow(false)
            }


        }, object : ErrorConsumer {
            override fun error(t: Throwable) {
                setDialogShow(false)
                toastResId.value = R.string.error_modify_info_fail
            }
        }, {
            setDialogShowWithMsg(true, R.string.loading_upload_info)
        })
    }

    fun getUserInfo() {
        HttpRepository.getInstance().getApiClassWithNetwork({}) {
            it.getUserInfo().transformThreadAndFlatMapLogin(loginOverTime)
                .subscribe(object : MConsumer<ResponseData<UserInfo>>() {
                    override fun onSuccess(data: ResponseData<UserInfo>) {
                        data.content?.let {
                            // The fresh UserInfo takes over the current login's app_token before
                            // being stored, so the session token survives the replacement; with no
                            // current login the response is dropped.
                            UserManager.getInstance().loginInfo?.let { userInfo ->
                                it.app_token = userInfo.app_token
                                UserManager.getInstance().updateUserInfo(it)
                            }
                        }
                    }

                    override fun onComplete() {}

                    override fun onError(errorCode: Int, errorMsg: String?) {

                    }
                }, object : ErrorConsumer {
                    override fun error(t: Throwable) {

                    }
                })
        }

    }
}
