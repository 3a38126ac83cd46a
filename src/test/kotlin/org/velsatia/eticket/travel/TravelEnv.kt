package org.velsatia.eticket.travel

import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.extentions.toMD5
import org.velsatia.eticket.http.HttpRepository

/** The travel, journey and invoice tests' helpers: the shared backend stand-in, logging in. */
internal object TravelEnv {
    const val PHONE = "13800138000"

    val backend get() = TestBackend.server

    /** Logs the stand-in's demo user in, as the login screen leaves the app. */
    fun logIn() {
        backend
        val info = HttpRepository.instance.getApiClass().loginWithPwd(PHONE, "abc123".toMD5()).blockingFirst().content!!
        UserManager.instance.updateUserInfo(info)
    }
}
