/*
 * Robolectric tests, run against TestBackend, of UserManager's stored session and of the HTTP
 * client's headers. They also cover RetrofitUrlManager's "mall" domain, the handling of
 * login-expiry codes by transformThreadAndFlatMapLogin, and StatisticsHandler's event upload. Each
 * test starts logged out with no stored users. login requests an SMS code and logs in through the
 * API; signIn hands the result to UserManager and waits for the copy reloaded from Room. The mall
 * test also starts a local JDK HttpServer that records the path and headers of the request it
 * receives.
 */
package org.velsatia.eticket.core

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.sun.net.httpserver.HttpServer
import io.reactivex.Observable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import java.net.InetSocketAddress
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.HttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velsatia.eticket.R
import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.data.UserInfo
import org.velsatia.eticket.extentions.transformThreadAndFlatMapLogin
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.ResponseData
import org.velsatia.eticket.statistics.StatisticsHandler
import org.velsatia.eticket.storedUsers
import org.velsatia.eticket.until

/** The session store, the HTTP layer's headers and mall domain, login expiry, and event upload, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SessionHttpTest {

    /**
     * A getter, so each use asks HttpRepository for its API object again.
     */
    private val api get() = HttpRepository.instance.getApiClass()

    @Before
    fun setUp() {
        // Reading the property forces TestBackend to start before any request is made.
        TestBackend.url
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // logOut clears stored users in the background, so the test waits until none remain.
        UserManager.instance.logOut()
        until { storedUsers().isEmpty() }
    }

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
    }

    /** Signs in by SMS code as the app does (captcha fields filled), reading the code from the SMS gateway stand-in. */
    private fun login(phone: String): UserInfo {
        // A code of 0 means the SMS code was issued; the backend then knows the code that login
        // reads back.
        assertEquals(0, api.getCode(phone, "captcha-token", "sig", "session").blockingFirst().code)
        return api.login(phone, TestBackend.server.smsCode(phone)).blockingFirst().content!!
    }

    /** Saves the session and waits until the stored copy came back from Room. */
    private fun signIn(info: UserInfo) {
        val um = UserManager.instance
        um.updateUserInfo(info)
        // The identity check waits for a different object than the one passed in, that is, the
        // copy reloaded from storage. A token match alone could already hold before the save
        // finished.
        until { um.loginInfo !== info && um.loginInfo?.app_token == info.app_token }
    }

    @Test
    fun sessionIsSavedRestoredAtColdStartAndClearedOnLogOut() {
        val info = login("13900000011")
        val um = UserManager.instance
        signIn(info)
        assertTrue(um.hasLogin())
        assertEquals(info.user.userId, um.userId)
        assertFalse(um.hasCard())
        assertFalse(um.hasVerified())

        // Calls UserManager's private constructor by reflection to get a second instance, which
        // must load the saved session on its own, as after a restart.
        val coldStart = UserManager::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        until { coldStart.hasLogin() }
        assertEquals(info.app_token, coldStart.appToken)
        assertEquals(info.user.userId, coldStart.userId)

        // A mall sign is saved first, so the last wait shows that logOut clears it too.
        SpHelper.instance.saveMallSign("mall-sign")
        um.logOut()
        assertFalse(um.hasLogin())
        // After logOut, userId reads as an empty string and appToken as null.
        assertEquals("", um.userId)
        assertNull(um.appToken)
        // both cleared on background threads
        until { storedUsers().isEmpty() && SpHelper.instance.getMallSign().isNullOrEmpty() }
    }

    @Test
    fun headersCarryTheSessionAndMallCallsGoToTheMallDomain() {
        val info = login("13900000012")
        signIn(info)
        // The user-info call succeeds for this user, so the session headers reached the backend.
        assertEquals(info.user.userId, api.getUserInfo().blockingFirst().content!!.user.userId)

        val urlManager = RetrofitUrlManager.getInstance()
        // At first the "mall" domain points at the same backend URL as all other calls.
        assertEquals(HttpUrl.parse(TestBackend.url), urlManager.fetchDomain("mall"))
        // The signed requestBody returned here is reused as the argument of the score calls.
        val body = api.mallRequestSign("{\"userCode\":\"${info.user.userId}\"}").blockingFirst().content!!["requestBody"]!!
        assertEquals(0, api.getAvailableScoreDay(body).blockingFirst().code)

        // another mall host: only the Domain-Name calls move there, with all the app's headers
        val seen = mutableMapOf<String, String?>()
        // Port 0 lets the system pick a free port. The handler records the path and chosen
        // headers, then answers with code 0.
        val mallHost = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                seen["path"] = ex.requestURI.path
                listOf("userid", "x-user-id", "app-token", "device-id", "system", "app-version", "appVersion", "Domain-Name")
                    .forEach { seen[it] = ex.requestHeaders.getFirst(it) }
                val out = """{"data":null,"code":0,"msg":"ok"}""".toByteArray()
                ex.sendResponseHeaders(200, out.size.toLong())
                ex.responseBody.use { it.write(out) }
            }
            start()
        }
        try {
            // Only calls whose Domain-Name header names "mall" move to this host; getUserInfo
            // below still reaches TestBackend and gets code 0.
            urlManager.putDomain("mall", "http://127.0.0.1:${mallHost.address.port}/")
            api.getAvailableScoreDay(body).blockingFirst()
            assertEquals(0, api.getUserInfo().blockingFirst().code)
        } finally {
            // Restored in finally, so later mall calls go back to TestBackend even if an assertion
            // above fails.
            urlManager.putDomain("mall", TestBackend.url)
            mallHost.stop(0)
        }
        // The mall call kept its full path on the new host.
        assertEquals("/mall/api/metro/score/user-available-score", seen["path"])
        assertEquals(listOf(info.user.userId, info.user.userId, info.app_token, "Android", "2.2.8", "228"),
            listOf(seen["userid"], seen["x-user-id"], seen["app-token"], seen["system"], seen["app-version"], seen["appVersion"]))
        assertFalse(seen["device-id"].isNullOrEmpty())
        // The routing header itself never reaches the server.
        assertNull(seen["Domain-Name"])
    }

    @Test
    fun expiredLoginCodesReachLoginOverTime() {
        val phone = "13900000013"
        signIn(login(phone))
        val loginOverTime = MutableLiveData<Int>()
        // A normal response passes through with code 0, and loginOverTime stays unset.
        assertEquals(0, api.getUserInfo().transformThreadAndFlatMapLogin(loginOverTime).blockingFirst().code)
        // A wrong SMS code comes back as a value with code 20003, not as an error, so not every
        // failure code counts as expiry.
        api.login(phone, "000000").transformThreadAndFlatMapLogin(loginOverTime).test().await().assertValue { it.code == 20003 }
        // Drains the main looper so any value posted to the LiveData lands before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(loginOverTime.value)

        // the same phone signs in on another device: this session's token is revoked (1004)
        login(phone)
        val expired = RuntimeEnvironment.getApplication().getString(R.string.error_login_over_time)
        // The revoked token makes the stream fail with error_login_over_time, and loginOverTime
        // then receives 1004.
        api.getUserInfo().transformThreadAndFlatMapLogin(loginOverTime).test().await().assertErrorMessage(expired)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1004, loginOverTime.value)

        // A response carrying ResponseData.STATUS_OVER_TIME fails the same way, and the value
        // posted is 1.
        Observable.just(ResponseData<Any>(null, ResponseData.STATUS_OVER_TIME)).transformThreadAndFlatMapLogin(loginOverTime)
            .test().await().assertErrorMessage(expired)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, loginOverTime.value)
    }

    @Test
    fun eventUploadIsAcceptedByTheStatisticsServer() {
        // Reads the backend's private store and its statistics list by reflection; the size taken
        // before the upload gives the expected count after it.
        val store = TestBackend.server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(TestBackend.server)
        val events = store.javaClass.getDeclaredField("statistics").apply { isAccessible = true }.get(store) as List<*>
        val before = events.size
        // run() is called directly on the test thread, so the upload has finished by the time the
        // next line runs.
        StatisticsHandler.StatisticsRunnable("7", 0L, 1, "首页_点击", "home_click").run()
        assertEquals(before + 1, events.size)
        assertEquals("event", (events.last() as Map<*, *>)["kind"])
    }
}
