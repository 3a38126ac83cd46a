/*
 * Robolectric tests of the view models a signed-in user works with: user info, pay accounts,
 * opening Alipay, the journey list and the invoice list. Before each test a phone is taken from
 * TestBackend.newPhone() and signed in through loginBySms, and after it the shared TestOwner is
 * destroyed. Each test sets up backend state through TestBackend.server if it needs any. It then
 * binds a new view model to the owner, makes one call and waits with until for a LiveData to be
 * set before asserting.
 */
package org.velsatia.eticket.vm

import org.velsatia.eticket.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.velsatia.eticket.R
import org.velsatia.eticket.screens.ScreensEnv
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.mvvm.viewmodel.BaseUserInfoViewModel
import org.velsatia.eticket.mvvm.viewmodel.InvoiceListViewModel
import org.velsatia.eticket.mvvm.viewmodel.MyJourneyViewModel
import org.velsatia.eticket.mvvm.viewmodel.PaymentMethodViewModel
import org.velsatia.eticket.until

/** The signed-in user's jobs: profile, pay accounts, Alipay opening, journeys, invoices. */
@RunWith(RobolectricTestRunner::class)
class AccountViewModelsTest {
    private val owner = TestOwner()
    private lateinit var phone: String

    @Before
    fun signIn() {
        phone = TestBackend.newPhone()
        loginBySms(owner, phone)
    }

    @After
    fun tearDown() = owner.destroy()

    @Test
    fun userInfoIsLoadedAndStored() {
        val vm = BaseUserInfoViewModel().bound(owner)
        vm.getUserInfo()
        until { vm.updateInfo.value != null }
        assertEquals(true, vm.updateInfo.value)
        assertEquals(phone, vm.updateUserInfo.value!!.user.mobile)
        // The loaded user must also have reached the UserManager singleton, not only the view
        // model's LiveData.
        assertEquals(vm.updateUserInfo.value!!.user.userId, UserManager.instance.user!!.userId)
    }

    @Test
    fun payAccountsShowTheOpenedWeChatAccount() {
        TestBackend.server.openPayAccount(phone, "5002")
        val vm = PaymentMethodViewModel().bound(owner)
        vm.getPayAccounts(true)
        until { vm.mHasWXPayment.value != null }
        assertEquals(true, vm.mHasWXPayment.value)
        // Expects exactly the one account opened above and no other, in the payMethod form the
        // backend was given.
        assertEquals(listOf("5002"), vm.mPayAccounts.value!!.map { it.payMethod })
    }

    @Test
    fun alipayAuthorisationIsRefusedWithoutAWallet() {
        val vm = PaymentMethodViewModel().bound(owner)
        vm.setAliPayPaymentMethod()
        until { vm.toastResId.value != null }
        assertEquals(R.string.error_ali_pay_authorization, vm.toastResId.value)
        // Without a wallet the refusal is expected only as the toastResId message, with
        // aliPayOpenSu left unset.
        assertNull(vm.aliPayOpenSu.value)
    }

    @Test
    fun journeysPageListsTheRides() {
        val first = TestBackend.server.ride(phone, "0101", "0105")
        val second = TestBackend.server.ride(phone, "0102", "0104")
        val vm = MyJourneyViewModel().bound(owner)
        vm.getJourneys(1)
        until { vm.mJourneys.value != null }
        val journeys = vm.mJourneys.value!!
        // Newest first: the id of the second ride must come before the id of the first.
        assertEquals(listOf(second, first), journeys.map { it.id })
        assertEquals("0102", journeys[0].inStationNo)
        assertTrue(vm.netWorkError.value == false)
    }

    @Test
    fun aFailedInvoiceRefreshStopsItsSpinner() = ScreensEnv.offline {
        val vm = InvoiceListViewModel().bound(owner)
        vm.refresh()
        // Inside ScreensEnv.offline the refresh is expected to fail, and the test passes only once
        // netWorkError is true and showRefreshIcon is back to false.
        until({ vm.showRefreshIcon.value }) { vm.netWorkError.value == true && vm.showRefreshIcon.value == false }
    }
}
