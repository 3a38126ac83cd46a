/*
 * Checks a feedback form, fills in a name and a gender code from the cached real-name info, and
 * submits the feedback, uploading any images first. feedBack stores its arguments in fields
 * because the image path reaches uploadContent later, through the uploadSuccess callback, which
 * joins the returned URLs. The outcome is reported through feedBackResult, toasts and the loading
 * dialog.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.data.Station
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.request
import org.velsatia.eticket.extentions.verifyPhoneNum
import org.velsatia.eticket.mvvm.model.FeebBackModel

/**
 * 意见反馈
 */
class FeedBackViewModel : UploadImagesViewModel() {
    /**
     * 反馈 业务
     */
    private val mModel: FeebBackModel by lazy {
        FeebBackModel(
            loginOverTime
        )
    }

    /**
     * 反馈结果
     */
    val feedBackResult = MutableLiveData<Boolean>()

    //用户
    private var gender = 0 //性别
    private var certName = "" //姓名

    private var mType: Int = 1

    private lateinit var mStation: Station

    private var mPhoneNum = ""

    private var mContent = ""

    /**
     * An invalid phone number sets the error toast and returns early, so nothing is stored or
     * sent.
     */
    fun feedBack(type: Int, phoneNum: String, content: String, station: Station, images: ArrayList<String>?) {
        // 1. 验证手机号码
        if (!phoneNum.verifyPhoneNum()) {
            toastResId.value = R.string.error_phone;
            return;
        }

        // These fields must be set before either upload path starts, because uploadContent reads
        // them, possibly later from the image-upload callback.
        mType = type
        mPhoneNum = phoneNum
        mContent = content
        mStation = station

        //解析实名信息中的用户姓名，性别
        UserManager.instance.userRealInfoMap?.run {
            // When userRealInfoMap is null the block is skipped, and gender and certName keep the
            // values from an earlier call.
            val realCode = get("certNo")
            if (realCode.isNullOrEmpty()) {
                gender = 0
            } else {
                // 18位证件号的第17位：偶数为2，奇数为1
                if (realCode.length == 18) {
                    // Takes the 17th character (index 16), so a 17th digit of 7 gives 1 and a 17th
                    // digit of 4 gives 2; any length other than 18 gives 0.
                    val second = realCode.substring(16, 17)
                    gender = if (second.toInt() % 2 == 0) 2 else 1
                } else {
                    gender = 0
                }
            }
            certName = get("certName") ?: ""
        }

        //没有图片走这一步
        if (images == null || images.isEmpty()) {
            // With no images, an empty string is sent as covers.
            uploadContent("")
        } else {
            uploadImages(images)
        }
    }

    //发送反馈内容
    private fun uploadContent(covers: String) {
        setDialogShow(true);
        mModel.feedBack(
                mContent,
                certName,
                mPhoneNum,
                mType,
                mStation.lineNo,
                mStation.lineName,
                mStation.stationNo,
                mStation.stationName,
                gender,
                covers
            ).request({ setDialogShow(false) }, {
                // The second lambda sets feedBackResult to true. The third shows the server
                // message, or the generic failure text when that message is null or empty. The
                // last hides the dialog and shows the failure text.
                feedBackResult.value = true;
            }, { _, errorMsg ->
                if (errorMsg.isNullOrEmpty())
                    setToastResId(R.string.feed_back_fail)
                else
                    setToastText(errorMsg)

            }, {
                setDialogShow(false);
                setToastResId(R.string.feed_back_fail);
            }
        ).addTo(autoDisposable)

    }


    override fun uploadSuccess(imageUrlMap: Map<String, String>) {
        val stringBuilder = StringBuilder()
        imageUrlMap.forEach {
            stringBuilder.append(it.value)
                .append(",")
        }

        // Appends each URL with a trailing comma, then cuts the final comma, so values a and b
        // give "a,b".
        uploadContent(stringBuilder.substring(0, stringBuilder.length - 1))
    }

    /**
     * This override does nothing, so a failed image upload never reaches uploadContent.
     */
    override fun uploadError() = Unit
}
