/*
 * Requests an upload token from the backend and uploads byte arrays to Qiniu cloud storage. The
 * token call goes through the network-checked API entry and applies the login-timeout handling
 * tied to mLoginOverTime. The returned token is then passed to syncUpload, which hands the bytes
 * to a lazily built UploadManager whose zone is fixed when it is first used.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData
import com.qiniu.android.common.AutoZone
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData
import java.net.URI

open class BaseQiNiuModel(val loginOverTime: MutableLiveData<Int>) : BaseModel(loginOverTime) {
    private val mUploadManager: UploadManager by lazy {
        // With the backend setting, uploads go to its host (the stand-in of Qiniu's upload host) over plain HTTP.
        val backend = System.getProperty("eticket.backend.url")
        // The property is read once, on first upload. A URI with host h and port 8080 gives the
        // zone h:8080. A URI without an explicit port yields port -1.
        if (backend.isNullOrEmpty()) UploadManager(Configuration.Builder().zone(AutoZone()).build())
        else UploadManager(Configuration.Builder().useHttps(false)
            .zone(FixedZone(arrayOf(URI(backend).let { "${it.host}:${it.port}" }))).build())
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
        // The object key is the user's mobile with asterisks removed, followed by the current
        // milliseconds; a missing user or mobile puts the text "null" in front. The outcome is
        // delivered to upCompletionHandler, and the upload options argument is null.
        mUploadManager.put(
            byteArray,
            "${UserManager.getInstance().user?.mobile?.replace("*", "")}${System.currentTimeMillis()}",
            token,
            upCompletionHandler,
            null
        )
    }
}
