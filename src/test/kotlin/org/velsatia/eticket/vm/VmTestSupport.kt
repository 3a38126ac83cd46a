package org.velsatia.eticket.vm

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.mvvm.viewmodel.LoginViewModel
import org.velsatia.eticket.TestBackend

/** A lifecycle the view models bind their subscriptions to, as an activity would. */
class TestOwner : LifecycleOwner {
    private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    override fun getLifecycle(): Lifecycle = registry
    fun destroy() {
        registry.currentState = Lifecycle.State.DESTROYED
    }
}

fun <V : BaseViewModel> V.bound(owner: TestOwner): V = apply { bind2Life(owner.lifecycle) }

/** Runs the main looper (where the app's Rx chains deliver) until done() or a timeout. */
fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(10)
    }
}

/** Signs in through the login screen's view model: SMS code, then login. */
fun loginBySms(owner: TestOwner, phone: String): LoginViewModel {
    val vm = LoginViewModel().bound(owner)
    vm.getCode(phone, "captcha-token", "captcha-sig", "captcha-session")
    awaitMain { vm.sendCodeSu.value == true }
    vm.login(phone, TestBackend.server.smsCode(phone)!!)
    awaitMain { vm.loginResult.value != null }
    assertEquals(true, vm.loginResult.value!!.first)
    return vm
}
