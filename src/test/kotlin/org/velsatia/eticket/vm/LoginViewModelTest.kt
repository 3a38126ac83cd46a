/*
 * Robolectric tests of LoginViewModel: a full SMS sign-in of a new phone, then the refusal of a
 * malformed phone and of a wrong code. Every view model is bound to the one TestOwner, which is
 * destroyed after each test.
 */
package org.velsatia.eticket.vm

import org.velsatia.eticket.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.mvvm.viewmodel.LoginViewModel
import org.velsatia.eticket.until

@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {
    private val owner = TestOwner()

    @Before
    fun backend() {
        // The value is dropped; the line is there for what reading TestBackend.server does before
        // each test.
        TestBackend.server
    }

    @After
    fun tearDown() = owner.destroy()

    @Test
    fun loginBySmsCodeSignsANewUserIn() {
        val phone = TestBackend.newPhone()
        val vm = loginBySms(owner, phone)

        // loginBySms checked only the first element of the pair; this also requires the second to
        // be true.
        assertEquals(Pair(true, true), vm.loginResult.value)
        assertTrue(UserManager.instance.hasLogin())
        assertEquals(phone, UserManager.instance.user!!.mobile)
        assertFalse(UserManager.instance.appToken.isNullOrEmpty())
    }

    @Test
    fun badPhoneAndWrongCodeAreRefused() {
        val vm = LoginViewModel().bound(owner)
        // Five digits cannot be a phone number, so the request is expected to end in
        // R.string.error_phone with sendCodeSu still null.
        vm.getCode("12345", "captcha-token", "captcha-sig", "captcha-session")
        until { vm.toastResId.value != null }
        assertEquals(R.string.error_phone, vm.toastResId.value)
        assertNull(vm.sendCodeSu.value)

        val phone = TestBackend.newPhone()
        vm.getCode(phone, "captcha-token", "captcha-sig", "captcha-session")
        until { vm.sendCodeSu.value == true }
        // Picks a code that surely differs from the one sent: 000000, unless that was the real
        // code, and then 111111.
        val wrong = if (TestBackend.server.smsCode(phone) == "000000") "111111" else "000000"
        vm.login(phone, wrong)
        until { vm.loginResult.value != null }
        assertEquals(Pair(false, false), vm.loginResult.value)
        assertFalse(vm.customizeToastStr.value.isNullOrEmpty())
        // The refused login must not have stored this phone as the signed-in user; user may be
        // null here, hence the safe call.
        assertNotEquals(phone, UserManager.instance.user?.mobile)
    }
}
