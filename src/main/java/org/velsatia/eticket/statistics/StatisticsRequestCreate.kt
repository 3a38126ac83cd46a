package org.velsatia.eticket.statistics

import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.velsatia.eticket.BuildConfig
import org.velsatia.eticket.extentions.logI

/** Sends one statistics event (its JSON and the MD5 signature of that JSON) to the statistics server. */
object StatisticsRequestCreate {
    private const val EVENT_URL = "https://api.eticket.example/statistics/event"

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /** Blocking: call it from a worker (ThreadPoolUtil). Throws IOException when the server can't be reached. */
    fun sendEvent(signature: String, json: String) {
        val request = Request.Builder()
            .url(BuildConfig.backendUrl(EVENT_URL))
            .header("signature", signature)
            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
            .build()
        client.newCall(request).execute().use { logI("事件上传结果:${it.code()}", "event") }
    }
}
