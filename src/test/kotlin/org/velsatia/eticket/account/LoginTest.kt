/*
 * Robolectric tests of the login flows against the local backend: SMS-code login, the three
 * answers of password login, a new user's first password after SMS login, and a forgotten-password
 * reset. Each test starts logged out, and the backend is touched first so its URL property exists
 * before the app builds its HTTP clients. Screens are started by hand from the intents Robolectric
 * recorded for the previous screen. Results go back through deliver(), and background work is
 * awaited with until(), which idles the main looper between checks.
 */
package org.velsatia.eticket.account

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velsatia.eticket.BuildConfig
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.LoginArgs
import org.velsatia.eticket.args.LoginWithPwdArgs
import org.velsatia.eticket.args.VerificationCodeArgs
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.deliver
import org.velsatia.eticket.extentions.toMD5
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.mvvm.view.activity.LoginActivity
import org.velsatia.eticket.mvvm.view.activity.LoginWithPwdActivity
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import org.velsatia.eticket.mvvm.view.activity.ResetPwdActivity
import org.velsatia.eticket.mvvm.view.activity.VerificationCodeActivity
import org.velsatia.eticket.mvvm.view.activity.WebActivity
import org.velsatia.eticket.mvvm.viewmodel.LoginViewModel
import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.logOut
import org.velsatia.eticket.until
import java.net.HttpURLConnection
import java.net.URL

/** Signing in: by SMS code, by password, and setting a new password after a forgotten one. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun loggedOut() {
        // Reading backend loads TestBackend, whose initializer sets eticket.backend.url; the app
        // reads it once when it builds its clients.
        backend // started before the app's first request
        // logOut waits until the stored user is gone and stays gone, so a user left by an earlier
        // test cannot come back during this one.
        logOut()
    }

    @Test
    fun smsLoginEndToEndAndWrongCodeRefused() {
        // Me visited while signed out, as a new user does before signing in
        start<MainActivity>().findViewById<View>(R.id.nav_me).performClick()
        // a number handed to the screen is filled in, also when it starts no main screen
        val prefilled = start<LoginActivity>(LoginArgs(false, DEMO_PHONE).intent(RuntimeEnvironment.getApplication()))
        // Spaces are removed before comparing, so a number displayed in groups still matches.
        assertEquals(DEMO_PHONE, prefilled.findViewById<EditText>(R.id.ed_login_phone).text.toString().replace(" ", ""))
        val login = start<LoginActivity>(LoginArgs(true).intent(RuntimeEnvironment.getApplication()))
        login.findViewById<EditText>(R.id.ed_login_phone).setText(DEMO_PHONE)
        val getCode = login.findViewById<TextView>(R.id.tv_login_get_code)
        assertTrue(getCode.isEnabled)
        getCode.performClick()
        agreeIfAsked()
        // Robolectric records the code screen's start instead of running it, so its intent is
        // taken here and built by hand below; request code 1 is the one that deliver(login, 1,
        // ...) answers later.
        val forCode = shadowOf(login).nextStartedActivityForResult
        assertEquals(1, forCode.requestCode)
        assertEquals(1, VerificationCodeArgs.deserializeFrom(forCode.intent).handleType)

        val codeScreen = start<VerificationCodeActivity>(forCode.intent)
        val model = vm<LoginViewModel>(codeScreen)
        // a wrong code: refused, the boxes cleared, nobody signed in
        val code = codeScreen.passCaptchaAndType(DEMO_PHONE) { c -> if (c == "0000") "1111" else "0000" }
        // A false first element of loginResult is the refusal; the screen stays open, so the right
        // code can be typed into the same boxes.
        until { model.loginResult.value?.first == false }
        assertFalse(UserManager.instance.hasLogin())
        assertFalse(codeScreen.isFinishing)
        // the code the SMS gateway received
        codeScreen.typeCode(code)
        until { codeScreen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(codeScreen).resultCode)
        assertEquals(DEMO_PHONE, UserManager.instance.loginInfo!!.phone)
        assertTrue(UserManager.instance.appToken!!.isNotEmpty())

        // back on the login screen: the mall sign, then the main screen
        deliver(login, 1, Activity.RESULT_OK, null)
        // deliver calls the login screen's onActivityResult directly; the main screen it then
        // starts is found among the recorded intents and built.
        val main = start<MainActivity>(nextStarted(MainActivity::class.java))
        assertTrue(login.isFinishing)
        main.findViewById<View>(R.id.nav_me).performClick()
        // An empty or null nickname is shown as the not_set string, so the expected name follows
        // the same rule.
        val name = UserManager.instance.user!!.nickName.let { if (it.isNullOrEmpty()) main.getString(R.string.not_set) else it }
        until { main.findViewById<TextView>(R.id.tv_name)?.text?.toString() == name }
        until { main.findViewById<TextView>(R.id.tv_mall_exchange_days).text.endsWith("天") } // the free-ride days
        // the mall's order list opens its page
        main.findViewById<View>(R.id.tv_mall_read_all).performClick()
        // The web page's url argument goes through BuildConfig.backendUrl to get an address that
        // can be fetched; a 200 shows the page exists on the server.
        val orders = BuildConfig.backendUrl(WebArgs.deserializeFrom(nextStarted(WebActivity::class.java)).url)
        assertEquals(200, (URL(orders).openConnection() as HttpURLConnection).responseCode)
    }

    @Test
    fun passwordLoginAnswers() {
        val app = RuntimeEnvironment.getApplication()
        // not registered: the dialog that leads back to the SMS login
        var screen = start<LoginWithPwdActivity>(LoginWithPwdArgs(TestBackend.newPhone()).intent(app))
        // A number from newPhone() is not registered on the server, so the attempt ends in the
        // not_register dialog.
        login(screen, DEMO_PWD)
        until { dialogMessage() == app.getString(R.string.not_register) }

        // registered by SMS, no password yet: the dialog that sends a code to set one
        val noPwd = signIn()
        // signIn leaves the user signed in; logging out again puts the password screen in its
        // signed-out state.
        logOut()
        screen = start(LoginWithPwdArgs(noPwd).intent(app))
        login(screen, DEMO_PWD)
        until { dialogMessage() == app.getString(R.string.not_set_pwd_notice) }
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        val args = VerificationCodeArgs.deserializeFrom(nextStarted(VerificationCodeActivity::class.java))
        // The positive button opens the code screen for this number with handle type 6, unlike the
        // 1 that SMS login uses.
        assertEquals(noPwd to 6, args.phoneNum to args.handleType)

        // the demo user's password: signed in
        screen = start(LoginWithPwdArgs(DEMO_PHONE).intent(app))
        login(screen, DEMO_PWD)
        until { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(DEMO_PHONE, UserManager.instance.loginInfo!!.phone)
    }

    /**
     * Shared by the password cases: the button must already be enabled once a password is typed,
     * and the agreement dialog is accepted if it appears before the request.
     */
    private fun login(screen: LoginWithPwdActivity, pwd: String) {
        screen.findViewById<EditText>(R.id.et_pwd).setText(pwd)
        val button = screen.findViewById<TextView>(R.id.tv_login)
        assertTrue(button.isEnabled)
        button.performClick()
        agreeIfAsked()
    }

    @Test
    fun aNewUserSetsTheFirstPasswordWithTheSmsLoginsCode() {
        val phone = TestBackend.newPhone()
        // Started directly with handle type 1 for an unregistered number; passing the code makes
        // this screen start the password screen for a result.
        val codeScreen = start<VerificationCodeActivity>(VerificationCodeArgs(phone, 1).intent(RuntimeEnvironment.getApplication()))
        codeScreen.passCaptchaAndType(phone)
        // peek leaves the recorded intent in place, so the next line can still take it.
        until { shadowOf(codeScreen).peekNextStartedActivityForResult() != null }
        val setPwd = start<ResetPwdActivity>(shadowOf(codeScreen).nextStartedActivityForResult.intent)
        assertEquals(View.VISIBLE, setPwd.findViewById<View>(R.id.tv_skip).visibility)
        setPwd.findViewById<EditText>(R.id.et_pwd_first).setText("first1")
        setPwd.findViewById<EditText>(R.id.et_pwd_second).setText("first1")
        setPwd.findViewById<View>(R.id.tv_confirm).performClick()
        // ll_completed becomes visible only after the asynchronous answer, so the test polls for
        // it.
        until { setPwd.findViewById<View>(R.id.ll_completed).visibility == View.VISIBLE }
    }

    @Test
    fun forgottenPasswordReset() {
        val app = RuntimeEnvironment.getApplication()
        val phone = signIn()
        logOut()
        // No phone is given here; the number is typed in on the forgotten-password step.
        val pwdScreen = start<LoginWithPwdActivity>(LoginWithPwdArgs().intent(app))
        pwdScreen.findViewById<View>(R.id.tv_forget_pwd).performClick()
        assertEquals(View.VISIBLE, pwdScreen.findViewById<View>(R.id.cl_input_phone).visibility)
        pwdScreen.findViewById<EditText>(R.id.et_phone_num).setText(phone)
        pwdScreen.findViewById<View>(R.id.tv_next).performClick()
        agreeIfAsked()

        val codeScreen = start<VerificationCodeActivity>(nextStarted(VerificationCodeActivity::class.java))
        // The code is kept so the end of the test can check that the reset used it up.
        val code = codeScreen.passCaptchaAndType(phone)
        val reset = start<ResetPwdActivity>(nextStarted(ResetPwdActivity::class.java))
        // too short: confirm stays off
        reset.findViewById<EditText>(R.id.et_pwd_first).setText("ab12")
        reset.findViewById<EditText>(R.id.et_pwd_second).setText("ab12")
        // Four characters are too few for confirm to enable even when both fields match.
        assertFalse(reset.findViewById<View>(R.id.tv_confirm).isEnabled)
        reset.findViewById<EditText>(R.id.et_pwd_first).setText("newpwd1")
        reset.findViewById<EditText>(R.id.et_pwd_second).setText("newpwd1")
        reset.findViewById<View>(R.id.tv_confirm).performClick()

        // changed, signed in with the new password, on to the main screen
        nextStarted(MainActivity::class.java)
        // The reset ends in a sign-in, so loginInfo holds the number whose password was reset.
        assertEquals(phone, UserManager.instance.loginInfo!!.phone)
        val api = HttpRepository.instance.getApiClass()
        // loginWithPwd gets toMD5() of the text, not the text itself; a code of 0 is the success
        // answer checked here.
        assertEquals(0, api.loginWithPwd(phone, "newpwd1".toMD5()).blockingFirst().code)
        // the code was used up by the change
        assertTrue(api.verifyCode(phone, code, 1).blockingFirst().code != 0)
    }
}
