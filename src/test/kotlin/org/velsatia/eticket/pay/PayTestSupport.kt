package org.velsatia.eticket.pay

import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velsatia.eticket.R
import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.db.AppDatabase
import org.velsatia.eticket.until
import org.velsatia.eticket.vm.TestOwner
import org.velsatia.eticket.vm.loginBySms

/** A plain screen to host the QR page or to start the bank screens from. */
class PayHost : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
}

/** A fresh user of the backend stand-in, signed in through the app's SMS login, with the given pay accounts opened. */
internal fun signInNewUser(vararg payMethods: String): String {
    val phone = TestBackend.newPhone()
    UserManager.instance.logOut() // as the app does before another user signs in: clears the seeds, accounts and user
    val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
    until { onWorker { db.userDao().getUser().blockingFirst().isEmpty() && db.qrCodeSeedDao().getQrCodeSeed().blockingFirst().isEmpty() } }
    smsLogin(phone)
    if (payMethods.isEmpty()) return phone
    payMethods.forEach { TestBackend.server.openPayAccount(phone, it) }
    smsLogin(phone) // the login answer carries the accounts
    until { UserManager.instance.nowPayAccounts?.size == payMethods.size }
    return phone
}

private fun smsLogin(phone: String) {
    loginBySms(TestOwner(), phone)
    until { UserManager.instance.loginInfo?.phone == phone }
}

internal fun <T> onWorker(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()
