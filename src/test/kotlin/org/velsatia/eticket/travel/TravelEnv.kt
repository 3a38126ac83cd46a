package org.velsatia.eticket.travel

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.extentions.toMD5
import org.velsatia.eticket.http.HttpRepository

/** The travel, journey and invoice tests' helpers: the shared backend stand-in, waiting, logging in. */
internal object TravelEnv {
    const val PHONE = "13800138000"

    val backend get() = TestBackend.server

    /** Runs the main looper (the app's requests answer on background threads) until done holds. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** Logs the stand-in's demo user in, as the login screen leaves the app. */
    fun logIn() {
        backend
        val info = HttpRepository.instance.getApiClass().loginWithPwd(PHONE, "abc123".toMD5()).blockingFirst().content!!
        UserManager.instance.updateUserInfo(info)
    }
}
