package org.velsatia.eticket.vm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.mvvm.viewmodel.LoginViewModel
import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.logOut
import org.velsatia.eticket.until

/** A lifecycle the view models bind their subscriptions to, as an activity would. */
class TestOwner : LifecycleOwner {
    private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    override fun getLifecycle(): Lifecycle = registry
    fun destroy() {
        registry.currentState = Lifecycle.State.DESTROYED
    }
}

fun <V : BaseViewModel> V.bound(owner: TestOwner): V = apply { bind2Life(owner.lifecycle) }

/** Signs in through the login screen's view model (SMS code, then login) after the last user logged out, as in the app. */
fun loginBySms(owner: TestOwner, phone: String): LoginViewModel {
    logOut()
    val vm = LoginViewModel().bound(owner)
    vm.getCode(phone, "captcha-token", "captcha-sig", "captcha-session")
    until { vm.sendCodeSu.value == true }
    vm.login(phone, TestBackend.server.smsCode(phone)!!)
    until { vm.loginResult.value != null }
    assertEquals(true, vm.loginResult.value!!.first)
    return vm
}
