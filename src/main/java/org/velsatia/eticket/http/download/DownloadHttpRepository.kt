package org.velsatia.eticket.http.download

import io.reactivex.Flowable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import org.velsatia.eticket.BuildConfig
import org.velsatia.eticket.data.NewVersion
import org.velsatia.eticket.http.ResponseData
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The app-version check and the file downloads (APK, splash-ad image). Downloads report their
 * progress to callBack while the body is read.
 */
class DownloadHttpRepository(private val callBack: DownloadCallBack) {

    private interface DownloadApi {
        @GET("api/app/version")
        fun check(@Query("platform") platform: String): Observable<ResponseData<NewVersion>>

        @Streaming
        @GET
        fun download(@Url url: String): Flowable<ResponseBody>
    }

    private val retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.backendUrl(BASE_URL))
        .client(OkHttpClient.Builder().connectTimeout(TIMEOUT, TimeUnit.SECONDS).readTimeout(TIMEOUT, TimeUnit.SECONDS).build())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private val checkApi: DownloadApi = retrofit.create(DownloadApi::class.java)

    private val downloadApi: DownloadApi = retrofit.newBuilder()
        .client(OkHttpClient.Builder().connectTimeout(TIMEOUT, TimeUnit.SECONDS).readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .addNetworkInterceptor { chain ->
                val response = chain.proceed(chain.request())
                response.newBuilder().body(ProgressResponseBody(response.body()!!, callBack)).build()
            }.build())
        .build().create(DownloadApi::class.java)

    fun check(): Observable<ResponseData<NewVersion>> = checkApi.check("android")

    fun download(url: String): Flowable<ResponseBody> = downloadApi.download(BuildConfig.backendUrl(url))

    private class ProgressResponseBody(private val body: ResponseBody, private val callBack: DownloadCallBack) : ResponseBody() {
        private val source: BufferedSource by lazy {
            Okio.buffer(object : ForwardingSource(body.source()) {
                private var hasRead = 0L
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val read = super.read(sink, byteCount)
                    if (read != -1L) {
                        hasRead += read
                        callBack.onProgress(contentLength(), hasRead)
                    }
                    return read
                }
            })
        }

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun source(): BufferedSource = source
    }

    companion object {
        private const val BASE_URL = "https://api.eticket.example/"
        private const val TIMEOUT = 30L
    }
}
