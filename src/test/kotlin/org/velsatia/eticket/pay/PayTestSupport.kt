package org.velsatia.eticket.pay

import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velsatia.eticket.R
import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.db.AppDatabase
import org.velsatia.eticket.mvvm.viewmodel.LoginViewModel
import kotlin.random.Random

/** A plain screen to host the QR page or to start the bank screens from. */
class PayHost : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
}

/** A fresh user of the backend stand-in, signed in through the app's SMS login, with the given pay accounts opened. */
internal fun signInNewUser(vararg payMethods: String): String {
    val phone = "139" + (10_000_000 + Random.nextInt(89_999_999))
    UserManager.instance.logOut() // as the app does before another user signs in: clears the seeds, accounts and user
    val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
    waitFor { onWorker { db.userDao().getUser().blockingFirst().isEmpty() && db.qrCodeSeedDao().getQrCodeSeed().blockingFirst().isEmpty() } }
    smsLogin(phone)
    if (payMethods.isEmpty()) return phone
    payMethods.forEach { TestBackend.server.openPayAccount(phone, it) }
    smsLogin(phone) // the login answer carries the accounts
    waitFor { UserManager.instance.nowPayAccounts?.size == payMethods.size }
    return phone
}

private fun smsLogin(phone: String) {
    val before = TestBackend.server.smsCode(phone)
    val vm = LoginViewModel().apply { bind2Life(Robolectric.buildActivity(PayHost::class.java).setup().get().lifecycle) }
    vm.getCode(phone, "token", "sig", "session")
    waitFor { TestBackend.server.smsCode(phone).let { it != null && it != before } }
    vm.login(phone, TestBackend.server.smsCode(phone)!!)
    waitFor { vm.loginResult.value?.first == true && UserManager.instance.loginInfo?.phone == phone }
}

internal fun <T> onWorker(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

internal fun waitFor(millis: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        idle()
        if (done()) return
        Thread.sleep(50)
    }
    assertTrue("timed out", done())
}
