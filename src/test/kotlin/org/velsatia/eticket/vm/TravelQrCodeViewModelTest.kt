/*
 * Robolectric tests of the ride QR view model. One builds a WeChat code from a seed fetched from
 * the backend. One checks that an Alipay code is refused when the wallet has not authorised. One
 * feeds Alipay Inside results with a hex card code straight to the result handler. Each test signs
 * in a new phone first, and teardown calls cleanAliPayInfo on the UserManager singleton before
 * destroying the owner, because one test stores an Alipay user id and token there.
 */
package org.velsatia.eticket.vm

import org.velsatia.eticket.TestBackend
import com.alipay.android.phone.inside.api.result.OperationResult
import com.alipay.android.phone.inside.api.result.buscode.BusGenCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.db.InjectorUtils
import org.velsatia.eticket.mvvm.viewmodel.AliPayInsideQrCodeResultHandler
import org.velsatia.eticket.mvvm.viewmodel.BaseUserInfoViewModel
import org.velsatia.eticket.mvvm.viewmodel.TravelQrCodeViewModel
import org.velsatia.eticket.until

/** The ride QR page's view model: a code from a fetched seed, and the Alipay Inside paths. */
@RunWith(RobolectricTestRunner::class)
class TravelQrCodeViewModelTest {
    private val owner = TestOwner()
    private lateinit var phone: String

    @Before
    fun signIn() {
        phone = TestBackend.newPhone()
        loginBySms(owner, phone)
    }

    @After
    fun tearDown() {
        UserManager.instance.cleanAliPayInfo()
        owner.destroy()
    }

    /**
     * Opens the account on the backend, then reloads the user info through a separate
     * BaseUserInfoViewModel and waits until UserManager reports a card, so the QR view model made
     * afterwards finds the account already stored.
     */
    private fun openDefaultAccount(payMethod: String) {
        TestBackend.server.openPayAccount(phone, payMethod)
        val info = BaseUserInfoViewModel().bound(owner)
        info.getUserInfo()
        until { UserManager.instance.hasCard() }
    }

    /** The page's view model once it has read the stored seeds (that read clears the error type to 0). */
    private fun qrViewModel(): TravelQrCodeViewModel =
        InjectorUtils.provideQrCodeViewModel(EApplication.instance)
            .create(TravelQrCodeViewModel::class.java).bound(owner)
            .also { vm -> until { vm.mPropertyData.showErrorType.value == 0 } }

    @Test
    fun weChatCodeIsMadeFromAFetchedSeed() {
        openDefaultAccount("5002")
        val vm = qrViewModel()
        vm.onResume()
        until(timeoutMs = 20_000) { vm.mPropertyData.qrCodeData.value != null }
        assertFalse(vm.mPropertyData.qrCodeData.value!!.isEmpty())
        assertEquals("5002", vm.mPropertyData.currentPaymentMethod.value)
        // 0 is the value qrViewModel waited for, and it must still be 0 once the code is shown.
        assertEquals(0, vm.mPropertyData.showErrorType.value)
    }

    @Test
    fun alipayCodeIsRefusedWhenTheWalletHasNotAuthorised() {
        openDefaultAccount("5001")
        // A stored Alipay user id and token send the view model down the Alipay Inside path. Here
        // the wallet has not authorised, so an authorization error is expected.
        UserManager.instance.setAliPayUserId("2088000000000001")
        UserManager.instance.setAliPayAuthToken("token-of-an-earlier-authorisation")
        val vm = qrViewModel()
        vm.onResume()
        until { vm.mPropertyData.mAliPayInsideQrCodeError.value != null }
        assertEquals(android.util.Pair(TravelQrCodeViewModel.ERROR_TYPE_AUTHORIZATION, true), vm.mPropertyData.mAliPayInsideQrCodeError.value)
        // The error type is expected to be 10. The empty card code in the last test expects the
        // same value.
        assertEquals(10, vm.mPropertyData.showErrorType.value)
        assertNull(vm.mPropertyData.qrCodeData.value)
    }

    @Test
    fun alipayResultIsDecodedFromItsHexCardCode() {
        val vm = qrViewModel()
        val code = "RIDE:0101:2088000000000001"
        // Two lowercase hex digits per byte, e.g. "R" (0x52) becomes "52", so the handler has to
        // decode the code back to the plain string.
        val hex = code.toByteArray().joinToString("") { "%02x".format(it) }
        val json = """{"cardCode":"$hex","cardDetail":{},"cardConfig":{"QR_AR_SEC":"30","QR_MR_SEC":"5"}}"""
        AliPayInsideQrCodeResultHandler(vm).accept(OperationResult(BusGenCode.SUCCESS, json))
        until { vm.mPropertyData.qrCodeData.value != null }
        assertEquals(code, vm.mPropertyData.qrCodeData.value)
        // The QR_AR_SEC value "30" is expected to become the refresh time 30L. QR_MR_SEC is sent
        // but not checked.
        assertEquals(30L, vm.mDefaultRefreshTime)

        // A second result, with an empty cardCode, must clear the code already shown and set error
        // type 10.
        AliPayInsideQrCodeResultHandler(vm).accept(OperationResult(BusGenCode.SUCCESS, """{"cardCode":"","cardDetail":{},"cardConfig":{}}"""))
        until { vm.mPropertyData.qrCodeData.value == null }
        assertEquals(10, vm.mPropertyData.showErrorType.value)
    }
}
