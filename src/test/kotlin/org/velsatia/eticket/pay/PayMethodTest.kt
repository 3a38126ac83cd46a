/*
 * Robolectric tests of the pay-method screens: setting a default, revoking and cancelling a
 * revoke, the cloud-pay contract, face-ride availability, and the bank flows through
 * DragonPayHelper, MaskActivity, the agreement and the password screen. TestBackend, CcbGateway
 * and CloudPayContract answer in place of the outside services. Multi-screen flows are driven by
 * hand: each intent a screen starts is built into its own activity, and that activity's result is
 * handed back to the starter with deliver, matching the request codes the screens use. sheetClick
 * taps a view inside the latest dialog, draining the main looper before and after the tap.
 */
package org.velsatia.eticket.pay

import android.Manifest
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.velsatia.eticket.R
import org.velsatia.eticket.CCBH5CustomActivity
import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.account.agreeIfAsked
import org.velsatia.eticket.account.nextStarted
import org.velsatia.eticket.activity.ArrearageDetailActivity
import org.velsatia.eticket.activity.ArrearageDetailItemActivity
import org.velsatia.eticket.activity.MaskActivity
import org.velsatia.eticket.activity.PayXieYiActivity
import org.velsatia.eticket.activity.VerifyPasswordActivity
import org.velsatia.eticket.activity.XieYiActivity
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.LoginWithPwdArgs
import org.velsatia.eticket.args.PaymentMethodArgs
import org.velsatia.eticket.bean.YFWParams
import org.velsatia.eticket.deliver
import org.velsatia.eticket.dragonpay.DragonPayHelper
import org.velsatia.eticket.logOut
import org.velsatia.eticket.mvvm.view.activity.GuideToOpenScanFaceActivity
import org.velsatia.eticket.mvvm.view.activity.IdentityInformationActivity
import org.velsatia.eticket.mvvm.view.activity.LoginWithPwdActivity
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import org.velsatia.eticket.mvvm.view.activity.PaymentMethodActivity
import org.velsatia.eticket.mvvm.view.activity.ScanFaceRideActivity
import org.velsatia.eticket.mvvm.view.fragment.MemberFragment
import org.velsatia.eticket.mvvm.viewmodel.ScanFaceRideViewModel
import org.velsatia.eticket.until
import org.velsatia.eticket.utils.ToastUtils
import org.velsatia.eticket.widget.ItemInfoView
import stub.bank.CcbGateway
import stub.unionpay.CloudPayContract
import java.net.HttpURLConnection
import java.net.URL

/** Pay-method management, face ride, and the bank's screens against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class PayMethodTest {
    /**
     * A getter, so the current application is read on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The first idle lets the dialog appear; the second runs the work posted by the tap.
     */
    private fun sheetClick(id: Int) {
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun setDefaultThenRevokeAndCancelTheRevoke() {
        signInNewUser("5002", "6000") // WeChat, opened first, is the default
        val page = Robolectric.buildActivity(PaymentMethodActivity::class.java, PaymentMethodArgs().intent(app)).setup().get()
        val wallet = { page.findViewById<ItemInfoView>(R.id.item_wallet).rightText.toString() }
        val weChat = { page.findViewById<ItemInfoView>(R.id.item_we_chat).rightText.toString() }
        // The wallet ("6000") starts out authorized but not first.
        until { wallet() == page.getString(R.string.payment_authorized) }

        page.findViewById<View>(R.id.cl_wallet).performClick()
        // Choosing priority makes the wallet first, and the account opened first drops to plain
        // authorized.
        sheetClick(R.id.tv_payment_priority)
        until { wallet() == page.getString(R.string.payment_authorized_first) }
        assertEquals(page.getString(R.string.payment_authorized), weChat())
        // The new default reaches UserManager asynchronously.
        until { UserManager.instance.defaultPaymentMethod == "6000" }

        // revoking the default locks it and makes WeChat the default again
        page.findViewById<View>(R.id.cl_wallet).performClick()
        sheetClick(R.id.tv_close_auto_pay)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The revoked wallet shows as locked, and the other account is first again.
        until { wallet() == page.getString(R.string.payment_locked) }
        assertEquals(page.getString(R.string.payment_authorized_first), weChat())

        // a locked account offers only the cancel of the revoke
        page.findViewById<View>(R.id.cl_wallet).performClick()
        idle()
        // For a locked account the sheet hides the priority option.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_payment_priority).visibility)
        sheetClick(R.id.tv_cancel_ali_pay_close_apply)
        // Cancelling the revoke brings the wallet back to authorized, but not to first.
        until { wallet() == page.getString(R.string.payment_authorized) }
    }

    @Test
    fun unionPayOpensThroughItsContractAndCloses() {
        val phone = signInNewUser("5002")
        val page = Robolectric.buildActivity(PaymentMethodActivity::class.java, PaymentMethodArgs().intent(app)).setup().get()
        val cloudPay = { page.findViewById<ItemInfoView>(R.id.item_cloud_pay).rightText.toString() }
        idle()
        page.findViewById<View>(R.id.cl_cloud_pay).performClick()
        // With no contract signed yet, tapping cloud pay only shows the not-installed toast.
        assertEquals(page.getString(R.string.error_not_install_cloud_pay), ShadowToast.getTextOfLatestToast())

        // signed in the UnionPay app: the platform tells the backend the contract code, the app hands it on
        (URL("${TestBackend.url}stub/pay/contract?phone=$phone&payMethod=5100&contractCode=C$phone").openConnection() as HttpURLConnection)
            .apply { requestMethod = "POST" }.responseCode
        // Marks the same code as signed, so the next tap finds a signed contract and the item
        // turns authorized.
        CloudPayContract.userSigned("C$phone")
        page.findViewById<View>(R.id.cl_cloud_pay).performClick()
        until { cloudPay() == page.getString(R.string.payment_authorized) }

        page.findViewById<View>(R.id.cl_cloud_pay).performClick()
        sheetClick(R.id.tv_close_auto_pay)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the revoke, this item reads as unauthorized.
        until { cloudPay() == page.getString(R.string.payment_unauthorized) }
    }

    @Test
    fun faceRideDependsOnThePayMethodAndItsCloseIsRefusedWithoutAFace() {
        signInNewUser("5001")
        var page = Robolectric.buildActivity(ScanFaceRideActivity::class.java).setup().get()
        // With only pay method 5001 open, face ride shows as unavailable.
        until { page.findViewById<View>(R.id.ll_unavailable).visibility == View.VISIBLE }

        signInNewUser("5002")
        page = Robolectric.buildActivity(ScanFaceRideActivity::class.java).setup().get()
        // With 5002 open, face ride shows as not yet opened.
        until { page.findViewById<View>(R.id.ll_not_open).visibility == View.VISIBLE }

        // the bank registered no face for this account, so closing face ride is refused by the backend
        val account = UserManager.instance.defaultPayAccount!!
        // The account is marked with faceTag 1 so that closing face ride goes to the backend at
        // all.
        UserManager.instance.updatePayAccountsAsync(arrayListOf(account.copy(faceTag = 1)))
        // The view model is bound to the page's lifecycle; its toastMsg then receives the
        // backend's refusal text.
        val vm = ScanFaceRideViewModel().apply { bind2Life(page.lifecycle) }
        vm.closeFacePay()
        until { vm.toastMsg.value != null }
        assertEquals("未开通刷脸乘车", vm.toastMsg.value)
    }

    @Test
    fun bankScreensTalkToTheGateway() {
        val phone = signInNewUser("5003")
        // Records a ride between stations 0101 and 0103 for this user, which the arrears list
        // below shows as the one unpaid item.
        TestBackend.server.ride(phone, "0101", "0103")
        val host = Robolectric.buildActivity(PayHost::class.java).setup().get()

        // opening Dragon Pay: the bank knows no such customer
        DragonPayHelper().openDragonPay(host, "张三", "110101199003071234")
        // openDragonPay must start MaskActivity for a result with request code 201.
        val open = shadowOf(host).nextStartedActivityForResult
        assertEquals(201, open.requestCode)
        val mask = Robolectric.buildActivity(MaskActivity::class.java, open.intent).setup().get()
        until { mask.isFinishing }
        // For a phone the bank does not know, the mask finishes by itself with result code 708.
        assertEquals(708, shadowOf(mask).resultCode)

        // arrears: the unpaid ride, its detail, and the confirm that ends the page
        DragonPayHelper().goArrearsPage(host, null, DragonPayHelper.ARREARS_TYPE_DRAGON)
        val arrears = shadowOf(host).nextStartedActivityForResult
        // goArrearsPage starts its screen for a result with request code 203.
        assertEquals(203, arrears.requestCode)
        val list = Robolectric.buildActivity(ArrearageDetailActivity::class.java, arrears.intent).setup().get()
        until { list.findViewById<ListView>(R.id.arrearage_list).adapter?.count == 1 }
        list.findViewById<ListView>(R.id.arrearage_list).performItemClick(null, 0, 0)
        assertEquals(ArrearageDetailItemActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
        // Paying and confirming through pay_dialog_tv3 finishes the list with an errorCode of
        // twelve zeros.
        list.findViewById<View>(R.id.arrearage_btn_pay).performClick()
        sheetClick(R.id.pay_dialog_tv3)
        assertEquals(true, list.isFinishing)
        assertEquals("000000000000", shadowOf(list).resultIntent.getStringExtra("errorCode"))
    }

    @Test
    fun dragonPayOpensToItsEndForACustomerOfTheBank() {
        val phone = signInNewUser("5002")
        // Registers this phone with the bank under that ID number and password; "135790" is the
        // password accepted below.
        CcbGateway.customer(phone, "110101199003071234", "135790")
        val page = Robolectric.buildActivity(PaymentMethodActivity::class.java, PaymentMethodArgs().intent(app)).setup()
        idle()
        page.get().findViewById<View>(R.id.cl_dragon).performClick()
        val identity = Robolectric.buildActivity(IdentityInformationActivity::class.java,
            shadowOf(page.get()).nextStartedActivityForResult.intent).setup().get()
        identity.findViewById<EditText>(R.id.et_name).setText("张三")
        identity.findViewById<EditText>(R.id.et_id_num).setText("110101199003071234")
        identity.findViewById<View>(R.id.tv_next).performClick()
        // The identity screen's next button starts MaskActivity for a result; the mask then asks
        // the bank asynchronously.
        val mask = Robolectric.buildActivity(MaskActivity::class.java, shadowOf(identity).nextStartedActivityForResult.intent).setup().get()

        // a customer: the pay agreement, then the account password on the secure keyboard
        until { shadowOf(mask).peekNextStartedActivityForResult() != null }
        val agreement = Robolectric.buildActivity(PayXieYiActivity::class.java, shadowOf(mask).nextStartedActivityForResult.intent).setup().get()
        agreement.findViewById<View>(R.id.pay_xieyi_btn_yes).performClick()
        // The agreement's result goes back to the mask as request 204, after which it starts the
        // password screen.
        deliver(mask, 204, shadowOf(agreement).resultCode, null)
        val password = Robolectric.buildActivity(VerifyPasswordActivity::class.java, shadowOf(mask).nextStartedActivityForResult.intent)
            .setup().get()
        idle() // the keyboard binds after layout
        // a wrong password: the bank's message shows, and the request thread that showed it ends
        password.findViewById<EditText>(R.id.et_password_verify).setText("000000")
        password.findViewById<View>(R.id.btn_password_sure).performClick()
        until { ShadowToast.getTextOfLatestToast() == "密码错误" }
        // Waits until no thread is inside ToastUtils, so the request thread that showed the error
        // has ended before the second try.
        until { Thread.getAllStackTraces().values.none { st -> st.any { it.className == ToastUtils::class.java.name } } }
        password.findViewById<EditText>(R.id.et_password_verify).setText("135790")
        password.findViewById<View>(R.id.btn_password_sure).performClick()
        until { password.isFinishing }

        // each screen hands its result back; the pay-method page, resumed, shows Dragon Pay open
        deliver(mask, 201, shadowOf(password).resultCode, shadowOf(password).resultIntent)
        deliver(identity, 201, shadowOf(mask).resultCode, shadowOf(mask).resultIntent)
        deliver(page.get(), 10000, shadowOf(identity).resultCode, shadowOf(identity).resultIntent)
        val success = ShadowDialog.getLatestDialog() as AlertDialog // the opening's success dialog
        assertEquals(app.getString(R.string.open_dragon_pay_su),
            success.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString())
        // Pausing and resuming makes the page reload its accounts, which now include the opened
        // one.
        page.pause().resume()
        until { page.get().findViewById<ItemInfoView>(R.id.item_dragon_pay).rightText.toString() == app.getString(R.string.payment_authorized) }
    }

    @Test
    fun theWalletSeedUserOpensItsWalletAndIsGuidedToFaceRide() {
        // Starts logged out so the password login below is the only session.
        logOut()
        val login = Robolectric.buildActivity(LoginWithPwdActivity::class.java, LoginWithPwdArgs("13800138001").intent(app)).setup().get()
        login.findViewById<EditText>(R.id.et_pwd).setText("abc123")
        login.findViewById<View>(R.id.tv_login).performClick()
        // Accepts the agreement dialog if the login shows one.
        agreeIfAsked()
        // Waits for both the phone and certDetail, since the face-ride parameters at the end are
        // read from the user's certificate details.
        until { UserManager.instance.loginInfo?.phone == "13800138001" && UserManager.instance.user?.certDetail != null }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_member).performClick()
        idle()
        // The bridge is built directly around the single MemberFragment shown on the member tab.
        val bridge = MemberFragment.JsInteraction(main.supportFragmentManager.fragments.filterIsInstance<MemberFragment>().single())

        // the wallet page opens the bank's wallet; the pay channel tells the backend, the page the app
        bridge.openSDKPage("""{"type":1,"TelCtcMod_MblPh_No":"13800138001"}""")
        nextStarted(CCBH5CustomActivity::class.java)
        // The backend opens the account before the status update, so the app can find it when it
        // refreshes.
        TestBackend.server.openPayAccount("13800138001", "6000")
        // Orig_Bsn_Jrnl_No is handed to the guide screen as its serialNumber extra.
        bridge.updateWalletStatus("""{"Cptl_AccNo":"6000123","Svc_ID":"S1","Orig_Bsn_Jrnl_No":"J20261216"}""")
        val guide = Robolectric.buildActivity(GuideToOpenScanFaceActivity::class.java,
            nextStarted(GuideToOpenScanFaceActivity::class.java)).setup().get()
        assertEquals("J20261216", guide.intent.getStringExtra("serialNumber"))

        // With the camera permission granted, btn_open_face goes straight on to XieYiActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        guide.findViewById<View>(R.id.btn_open_face).performClick()
        val params = nextStarted(XieYiActivity::class.java).getParcelableExtra<YFWParams>("FACE_REGIST_PARAMS")!!
        // Name and ID number come from the signed-in user's certificate details; the token is the
        // serial number from the wallet update.
        assertEquals(listOf("王芳", "110105199002201249", "J20261216"), listOf(params.custName, params.idNo, params.token))
    }
}
