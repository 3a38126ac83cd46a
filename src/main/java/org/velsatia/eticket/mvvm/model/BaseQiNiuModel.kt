package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData
import com.qiniu.android.common.AutoZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData

open class BaseQiNiuModel(val loginOverTime: MutableLiveData<Int>) : BaseModel(loginOverTime) {
    private val mUploadManager: UploadManager by lazy {
        UploadManager(Configuration.Builder().zone(AutoZone()).build())
    }

    fun getToken(
        networkErrorHandle: (() -> Unit),
        su: MConsumer<ResponseData<Map<String, String>>>,
        error: ErrorConsumer
    ) {
        HttpRepository.getInstance().getApiClassWithNetwork(networkErrorHandle) { api ->
            api.getQiNiuToken().transformThreadAndFlatMapLogin(mLoginOverTime).subscribe(su, error)
        }

    }

    /**
     * 同步上传文件到七牛
     */
    fun syncUpload(token: String, byteArray: ByteArray, upCompletionHandler: UpCompletionHandler) {
        mUploadManager.put(
            byteArray,
            "${UserManager.getInstance().user?.mobile?.replace("*", "")}${System.currentTimeMillis()}",
            token,
            upCompletionHandler,
            null
        )
    }
}
