/*
 * Runs the account-deletion flow: it first checks eligibility, then submits a deletion request
 * with the reason, the name and gender taken from the stored real-name info, and any image URLs.
 * With images, the base class uploads them and calls uploadSuccess, which joins the URLs and
 * submits; without images, submit runs at once with an empty cover. Each request shows the loading
 * dialog and is tied to autoDisposable.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.request
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.mvvm.model.LogoutAccountModel

class LogoutAccountViewModel : UploadImagesViewModel() {

    private var gender = 0
    private val mModel: LogoutAccountModel by lazy { LogoutAccountModel(loginOverTime) }
    val logoutCondition: MutableLiveData<Map<String, Boolean>> by lazy { MutableLiveData<Map<String, Boolean>>() }
    private var certName = ""
    private var mReasonType = 0
    private var mReasonDetail = ""
    val logoutSu: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    fun checkCanLogout() {

        setDialogShow(true)
        // Posts the server's condition map to logoutCondition; null content leaves the LiveData
        // unchanged.
        mModel.checkCanLogout().request({ setDialogShow(false) }, { it ->
            it?.content?.let { conditionMap ->
                logoutCondition.setValue(conditionMap)
            }
        }, { code, error ->
            error?.let { setToastText(it) }
        }, {
            setDialogShow(false)
            setToastResId(R.string.error_query)
        }).addTo(autoDisposable)
    }


    fun submitLogoutAccount(reasonType: Int, reasonDetail: String, imagePath: ArrayList<String>?) {


        logI("图片张数:$imagePath", "upload")

        // Kept in fields because on the upload path submit runs later, from the uploadSuccess
        // callback.
        mReasonType = reasonType
        mReasonDetail = reasonDetail

        UserManager.getInstance().userRealInfoMap?.let {
            val certNo = it["certNo"]
            // Gender from the 17th digit of an 18-digit ID number: even -> 2, odd -> 1, otherwise 0
            gender = (certNo.isNullOrEmpty()).thenWithReturn { 0 }.elseWithReturn {
                (certNo!!.length == 18).thenWithReturn {
                    // The 17th character is parsed as a digit; for example, '7' gives 7 % 2 = 1,
                    // so gender becomes 1.
                    val gen = certNo.substring(16, 17)
                    (gen.toInt() % 2 == 0).thenWithReturn { 2 }.elseWithReturn { 1 }
                }.elseWithReturn { 0 }
            }


            certName = it["certName"] ?: ""
        }

        // The two checks are complementary, so exactly one of direct submit or image upload runs.
        if (imagePath.isNullOrEmpty()) {
            submit("")
        }

        if (!imagePath.isNullOrEmpty()) {
            uploadImages(imagePath!!)
        }

    }

    private fun submit(cover: String) {
        setDialogShow(true)
        mModel.submitLogoutAccount(certName, mReasonType, mReasonDetail, gender, cover).request({ setDialogShow(false) }, { it ->
            setToastResId(R.string.logout_su)
            // Observers learn that the deletion succeeded only through this value.
            logoutSu.setValue(true)
        }, { code, error ->
            error?.let { setToastText(it) }
        }, {
            logI("申请注销账号失败:${it.message}")
            setDialogShow(false)
            setToastResId(R.string.feed_back_fail)
        }).addTo(autoDisposable)

    }


    override fun uploadSuccess(imageUrlMap: Map<String, String>) {

        var imgUrl = ""
        imageUrlMap.entries.forEach { it ->
            imgUrl += "${it.value},"
        }
        // Drops the trailing comma, so values a and b turn "a,b," into "a,b".
        imgUrl = imgUrl.substring(0, imgUrl.length - 1)
        logI("七牛图片地址:$imgUrl", "upload")

        submit(imgUrl)


    }

    override fun uploadError() {
        super.uploadError()

    }


}
