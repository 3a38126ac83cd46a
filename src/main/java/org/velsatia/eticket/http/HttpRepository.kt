/*
 * Builds one shared Retrofit setup for the app's backend and hands out its Api proxy. Its OkHttp
 * client logs traffic only in debug builds. It stamps every request with user, device and app
 * headers read at send time. It also lets RetrofitUrlManager swap in a second "mall" host. Callers
 * reach it through the companion's instance and either take the Api directly or go through a
 * connectivity check first.
 */
package org.velsatia.eticket.http

import android.os.Build
import com.google.gson.GsonBuilder
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import me.jessyan.retrofiturlmanager.onUrlChangeListener
import org.velsatia.eticket.BuildConfig
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.extentions.isNetWorkIsConnected
import org.velsatia.eticket.extentions.logI
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The private constructor leaves the one built in EHttpClientHolder as the only instance.
 */
class HttpRepository private constructor() {

    /**
     * Seconds for connect, read and write timeouts. It must stay declared above businessRetrofit,
     * because that initializer calls okHttpClient(), which reads this field; declared later, it
     * would still be 0 at that moment.
     */
    private val timeout = 10

    /**
     * Built when the instance is created. serializeNulls means a null field in a request body is
     * sent as JSON null instead of being left out.
     */
    private val businessRetrofit: Retrofit = Retrofit.Builder().baseUrl(BuildConfig.backendUrl("https://api.eticket.example/"))
        .client(okHttpClient())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder().serializeNulls().create()
            )
        )
        .build()

    private fun okHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        //mall 商城
        RetrofitUrlManager.getInstance().putDomain("mall", BuildConfig.backendUrl("https://shop.eticket.example"))

        RetrofitUrlManager.getInstance().registerUrlChangeListener(object :
            onUrlChangeListener {
            // This only logs the previous URL, and onUrlChangeBefore does nothing.
            override fun onUrlChanged(oldUrl: HttpUrl?, newUrl: HttpUrl?) {
                logI("商城：$oldUrl", "eticket")
            }

            override fun onUrlChangeBefore(url: HttpUrl?, domainName: String?) {

            }

        })
        //添加拦截器
        return RetrofitUrlManager.getInstance().with(
            builder
                .connectTimeout(timeout.toLong(), TimeUnit.SECONDS)
                .readTimeout(timeout.toLong(), TimeUnit.SECONDS)
                .writeTimeout(timeout.toLong(), TimeUnit.SECONDS)
                .addInterceptor(
                    HttpLoggingInterceptor { logI(it, "ehttp") }.setLevel(
                        if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                    )
                )
                .addInterceptor { chain ->
                    val orignal = chain.request()
                    // Values come from UserManager on every request, so a new token or user id
                    // applies at once. A null token is sent as an empty string, and header()
                    // replaces any value already set under the same name.
                    val requestBuilder = orignal.newBuilder()
                        .header(USER_ID, UserManager.instance.userId)
                        .header(DEVICE_ID, UserManager.instance.devicesId)
                        .header(APP_TOKEN, UserManager.instance.appToken ?: "")
                        .header(SYSTEM, "Android")
                        .header(MALL_LOCATION, "18381017186304")
                        .header(X_USER_ID, UserManager.instance.userId)
                        .header(APP_VERSION_STR, "2.2.8".replace("测试", "").replace("开发", ""))
                        .header(APP_VERSION, 228.toString())
                        .header(VENDOR, Build.MANUFACTURER + Build.MODEL)
                        .header(SYSTEM_VERSION, Build.VERSION.RELEASE)
                        .method(orignal.method(), orignal.body())
                        .build()
                    chain.proceed(requestBuilder)
                }
        ).build()
    }


    /**
     * 懒加载原则
     */
    private val api: Api by lazy { businessRetrofit.create(Api::class.java) }

    fun getApiClass(): Api {
        return api
    }

    fun getApiClassWithNetwork(
        networkErrorHandle: () -> Unit,
        normalHandle: ((Api) -> Unit)
    ) {
        // Exactly one callback runs, synchronously on the calling thread; with no connection,
        // normalHandle never receives the Api.
        if (isNetWorkIsConnected()) {
            normalHandle(getApiClass())
        } else {
            networkErrorHandle()
        }
    }

    /**
     * JVM class initialization creates the holder's instance once, and thread-safely, on first
     * access.
     */
    private object EHttpClientHolder {
        val holder = HttpRepository()
    }

    companion object {
        const val USER_ID = "userid"
        const val DEVICE_ID = "device-id"
        const val APP_TOKEN = "app-token"
        const val SYSTEM = "system"
        const val MALL_LOCATION= "mall-location"
        const val X_USER_ID = "x-user-id"
        const val APP_VERSION_STR = "app-version"
        const val APP_VERSION = "appVersion"
        const val VENDOR = "vendor"
        const val SYSTEM_VERSION = "system-version"

        @JvmField
        val instance: HttpRepository = EHttpClientHolder.holder

        @JvmStatic
        fun getInstance(): HttpRepository = instance
    }
}
