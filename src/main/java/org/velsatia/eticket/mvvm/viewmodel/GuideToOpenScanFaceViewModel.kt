/*
 * Decrypts an encoded certificate detail string through DecryptUserInfoModel and publishes the
 * resulting key-value map through personInfo. Failures show a toast and are logged, and the
 * subscription is added to autoDisposable.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.extentions.addTo
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.mvvm.model.DecryptUserInfoModel

/**
 * 引导用户去开通人脸画面  vm 提取姓名
 */
class GuideToOpenScanFaceViewModel : BaseUserInfoViewModel() {
    /**
     * 解密三要素
     */
    private val mDecryptUserInfoModel: DecryptUserInfoModel by lazy {
        // Created lazily on the first decrypt call.
        DecryptUserInfoModel()
    }

    /**
     * 解密结果
     */
    val personInfo = MutableLiveData<Map<String, String>>()

    /**
     * 解密
     */
    fun decrypt(certDetail: String) {
        // Decryption errors show a toast. Only a non-null map reaches personInfo.
        mDecryptUserInfoModel.decrypt(certDetail)
            .subscribe({ entries ->
                if (entries != null) {
                    personInfo.value = entries
                } else {
                    setToastText("")
                }
                // Runs after either branch, so a null result is logged as well.
                logI("解密的三要素:$entries", "decrypt")
            }, { error ->
                setToastText("")
                // Only the error message is logged, not the input string.
                logI("解密失败:${error.message}", "decrypt")
            }).addTo(autoDisposable)
    }

}
