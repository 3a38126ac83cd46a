/*
 * Robolectric tests of the signed-in account screens against the local backend. They cover
 * changing the phone number, logging out from settings and cancelling the account. They also cover
 * being signed out when the session is taken elsewhere, opening face ride with a verified
 * identity, and uploading an avatar. Most tests sign in a fresh user through signIn(), so they
 * share no session. Screens started for a result are built by hand from the intents Robolectric
 * recorded, their results go back through deliver(), and asynchronous answers are awaited with
 * until().
 */
package org.velsatia.eticket.account

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.velsatia.eticket.R
import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.activity.XieYiActivity
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.LoginArgs
import org.velsatia.eticket.args.VerificationCodeArgs
import org.velsatia.eticket.bean.YFWParams
import org.velsatia.eticket.deliver
import org.velsatia.eticket.mvvm.view.activity.LogOutAccountActivity
import org.velsatia.eticket.mvvm.view.activity.LoginActivity
import org.velsatia.eticket.mvvm.view.activity.ModifyPhoneNumActivity
import org.velsatia.eticket.mvvm.view.activity.PersonalInfoActivity
import org.velsatia.eticket.mvvm.view.activity.ScanFaceRideActivity
import org.velsatia.eticket.mvvm.view.activity.SettingActivity
import org.velsatia.eticket.mvvm.view.activity.VerificationCodeActivity
import org.velsatia.eticket.mvvm.view.fragment.SelectImageDialog
import java.io.File
import java.net.URL
import org.velsatia.eticket.until

/** The signed-in user's account: phone number, log-out, cancelling, session expiry, avatar. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Before
    fun backendUp() {
        // Touching backend loads TestBackend, so its URL properties are set before the app builds
        // its clients.
        backend
    }

    @Test
    fun changePhone() {
        val old = signIn()
        val screen = start<ModifyPhoneNumActivity>()
        val notice = screen.findViewById<TextView>(R.id.tv_phone_num_notice).text.toString()
        // The notice must contain the last four digits and must not contain digits 4 to 7; for
        // 13912345678, 5678 must appear and 1234 must not.
        assertTrue(notice.contains(old.takeLast(4)) && !notice.contains(old.substring(3, 7)))
        // a number that is taken is refused before any code is sent
        screen.findViewById<EditText>(R.id.et_phone_num).setText(DEMO_PHONE)
        screen.findViewById<View>(R.id.tv_next).performClick()
        // A toast is the only sign of the refusal, and no code screen recorded for a result shows
        // no SMS step began.
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(null, shadowOf(screen).nextStartedActivityForResult)

        val new = TestBackend.newPhone()
        screen.findViewById<EditText>(R.id.et_phone_num).setText(new)
        screen.findViewById<View>(R.id.tv_next).performClick()
        var forCode: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        until { shadowOf(screen).nextStartedActivityForResult.also { forCode = it } != null }
        // Request code 4 must match the one passed to deliver below, so the change screen takes
        // the result as the code answer.
        assertEquals(4, forCode!!.requestCode)
        val codeScreen = start<VerificationCodeActivity>(forCode!!.intent)
        assertEquals(new to 4, VerificationCodeArgs.deserializeFrom(forCode!!.intent).let { it.phoneNum to it.handleType })
        val code = codeScreen.passCaptchaAndType(new)
        until { codeScreen.isFinishing }
        val back = shadowOf(codeScreen).resultIntent
        // The code screen returns the typed code under the "code" extra; this intent is what
        // deliver hands to the change screen.
        assertEquals(code, back.getStringExtra("code"))

        deliver(screen, 4, Activity.RESULT_OK, back)
        until { screen.findViewById<View>(R.id.il_su).visibility == View.VISIBLE }
        // As the server reports after the change, the new number is registered and the old one is
        // not.
        assertTrue(registered(new))
        assertFalse(registered(old))
        screen.findViewById<View>(R.id.tv_completed).performClick()
        // Completing the change leads to login with isLoginSuStartMain set, and the user is left
        // logged out.
        assertTrue(LoginArgs.deserializeFrom(nextStarted(LoginActivity::class.java)).isLoginSuStartMain)
        assertFalse(UserManager.instance.hasLogin())
    }

    @Test
    fun settingsLogOut() {
        signIn()
        val settings = start<SettingActivity>()
        val logout = settings.findViewById<View>(R.id.btn_logout)
        assertEquals(View.VISIBLE, logout.visibility)
        logout.performClick()
        // clickDialog idles the main looper, so the log-out and the finishing screen are checked
        // without a wait.
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertFalse(UserManager.instance.hasLogin())
        assertTrue(settings.isFinishing)
        // logged out, the account row leads to the login screen
        val again = start<SettingActivity>()
        // When signed out, the log-out button is gone and the account row opens login without
        // isLoginSuStartMain.
        assertEquals(View.GONE, again.findViewById<View>(R.id.btn_logout).visibility)
        again.findViewById<View>(R.id.item_account).performClick()
        assertFalse(LoginArgs.deserializeFrom(nextStarted(LoginActivity::class.java)).isLoginSuStartMain)
    }

    @Test
    fun cancelAccountOnlyWithoutOpenPayMethods() {
        // an open payment method blocks it
        val blocked = signIn()
        // openPayAccount gives this user an open payment method on the server before the screen
        // checks the conditions.
        backend.openPayAccount(blocked, "5002")
        var screen = start<LogOutAccountActivity>()
        // The condition row turns #FB3E3E once the asynchronous check finds the open method, so
        // the test polls on the colour.
        until { (screen.findViewById<TextView>(R.id.tv_condition_payment_method).currentTextColor) == Color.parseColor("#FB3E3E") }
        assertFalse(screen.findViewById<View>(R.id.tv_next).isEnabled)

        // A second, fresh user without payment methods; signIn logs the first one out before
        // signing in.
        val phone = signIn()
        screen = start()
        until { screen.findViewById<View>(R.id.tv_next).isEnabled }
        screen.findViewById<View>(R.id.tv_next).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cl_reason).visibility)
        assertFalse(screen.findViewById<View>(R.id.tv_commit).isEnabled)
        screen.findViewById<RadioButton>(R.id.rb_other_reason).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_input_reason).visibility)
        screen.findViewById<EditText>(R.id.et_reason).setText("x".repeat(210))
        // The counter reads 200 after 210 characters are typed.
        assertEquals("200", screen.findViewById<TextView>(R.id.tv_character_account).text.toString())
        screen.findViewById<View>(R.id.tv_commit).performClick()
        clickDialog(AlertDialog.BUTTON_NEGATIVE) // "confirm cancelling"
        assertTrue(LoginArgs.deserializeFrom(nextStarted(LoginActivity::class.java)).isLoginSuStartMain)
        // Once cancelled, the number is no longer registered on the server.
        assertFalse(registered(phone))
    }

    @Test
    fun sessionExpiryLeadsToLogin() {
        val phone = signIn()
        // The server keeps one session per user, so this second login ends the app's session
        // before the next screen makes its request.
        signInElsewhere(phone)
        start<PersonalInfoActivity>()
        until { latestDialog() is AlertDialog }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_over_time), dialogMessage())
        // The user is already logged out when the dialog shows, before any button is pressed.
        assertFalse(UserManager.instance.hasLogin())
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        val login = nextStarted(LoginActivity::class.java)
        assertTrue(LoginArgs.deserializeFrom(login).isLoginSuStartMain)
        // The flag is tested with a bitwise and, so other flags may be set as well.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun openNowTakesTheVerifiedUsersIdentityToTheFaceRegister() {
        signIn(DEMO_PHONE) // the demo user's identity is verified
        assertEquals("李明", UserManager.instance.userRealInfoMap!!["certName"]) // deciphered as the face-ride jobs do
        // Camera permission is granted before the page is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val page = start<ScanFaceRideActivity>()
        // The not-open layout appears only after the page's asynchronous status check.
        until { page.findViewById<View>(R.id.ll_not_open).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.btn_operate).performClick()
        until { shadowOf(page).peekNextStartedActivityForResult() != null }
        val register = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(XieYiActivity::class.java.name, register.component!!.className)
        // The register intent carries the verified user's id number in its YFWParams extra.
        assertEquals("110105198503151230", register.getParcelableExtra<YFWParams>("FACE_REGIST_PARAMS")!!.idNo)
    }

    @Test
    fun avatarUpload() {
        signIn()
        val screen = start<PersonalInfoActivity>()
        screen.findViewById<View>(R.id.ctrl_avatar).performClick()
        var dialog: SelectImageDialog? = null
        // The fragment is shown asynchronously and its dialog is null until created, so the test
        // waits for both.
        until { (screen.supportFragmentManager.findFragmentByTag("select_picture") as SelectImageDialog?).also { dialog = it }?.dialog != null }
        dialog!!.dialog!!.findViewById<View>(R.id.tv_album).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        val photo = File(screen.cacheDir, "photo.jpg")
        // A 400x300 blue JPEG in the cache directory is written, and its Uri goes back as the pick
        // result.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.JPEG, 90, photo.outputStream())
        deliver(screen, pick.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The avatar field changes to an address on the test server once the upload and profile
        // update finish.
        until { UserManager.instance.user?.avator?.startsWith(TestBackend.url) == true }
        // the picture lies at the stand-in's upload endpoint under its key
        val stored = URL(UserManager.instance.user!!.avator!!).readBytes()
        // Non-empty bytes show the file is served from the address the profile now holds.
        assertTrue(stored.isNotEmpty())
    }
}
