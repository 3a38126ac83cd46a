package org.velsatia.eticket.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.velsatia.eticket.R
import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.mvvm.view.activity.VerificationCodeActivity
import org.velsatia.eticket.mvvm.view.fragment.SmsCodeDialog
import org.velsatia.eticket.logOut
import org.velsatia.eticket.storedUsers
import org.velsatia.eticket.until
import org.velsatia.eticket.widget.CodeView
import java.net.URL

/** The backend stand-in's demo user. */
internal const val DEMO_PHONE = "13800138000"
internal const val DEMO_PWD = "abc123"

internal val backend get() = TestBackend.server

internal inline fun <reified A : Activity> start(intent: Intent? = null): A =
    Robolectric.buildActivity(A::class.java, intent).setup().get()

/** The next screen the app started, checked to be of class cls. */
internal fun nextStarted(cls: Class<*>): Intent {
    var next: Intent? = null
    until { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it }?.component?.className == cls.name }
    return next!!
}

internal inline fun <reified V : ViewModel> vm(a: AppCompatActivity): V = ViewModelProviders.of(a).get(V::class.java)

internal fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

internal fun dialogMessage(): String? = latestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

internal fun clickDialog(which: Int) {
    (latestDialog() as AlertDialog).getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Accepts the agreement dialog the login screens show before their first request, when it shows. */
internal fun agreeIfAsked() {
    shadowOf(Looper.getMainLooper()).idle()
    latestDialog()?.findViewById<TextView>(R.id.tv_dialog_agreement_ensure)?.performClick()
}

/**
 * The code screen as the user goes through it: the captcha page answers (its token fetched from the
 * stand-in as the page's script fetches it), the stand-in's SMS gateway receives the code, the user
 * types `typed(code)` into the boxes.
 */
internal fun VerificationCodeActivity.passCaptchaAndType(phone: String, typed: (String) -> String = { it }): String {
    val before = backend.smsCode(phone)
    var dialog: SmsCodeDialog? = null
    until { (supportFragmentManager.findFragmentByTag("sms_code_dialog") as SmsCodeDialog?).also { dialog = it } != null }
    val captcha = URL(TestBackend.url + "op/h5/verification/issue").readText()
    SmsCodeDialog.JsInteraction(dialog!!).machineVerificationCallBack(captcha)
    until { backend.smsCode(phone).let { it != null && it != before } }
    val code = backend.smsCode(phone)!!
    typeCode(typed(code))
    return code
}

internal fun Activity.typeCode(code: String) {
    val boxes = findViewById<CodeView>(R.id.code_view_login).getChildAt(0) as ViewGroup
    code.forEachIndexed { i, c -> (boxes.getChildAt(i) as EditText).setText(c.toString()) }
}

/** A user of the stand-in (a new one unless phone is given), signed in by SMS code as the login screens sign in. */
internal fun signIn(phone: String = TestBackend.newPhone()): String {
    logOut()
    val api = HttpRepository.instance.getApiClass()
    api.getCode(phone, "captcha-token", "sig", "session").blockingFirst()
    val info = api.login(phone, backend.smsCode(phone)!!).blockingFirst().content!!
    info.phone = phone
    UserManager.instance.updateUserInfo(info)
    until { UserManager.instance.appToken == info.app_token && storedUsers().any { it.app_token == info.app_token } }
    return phone
}

/** The stand-in's answer to whether phone is registered. */
internal fun registered(phone: String): Boolean =
    HttpRepository.instance.getApiClass().checkPhoneNumExit(phone).blockingFirst().content!!.isRegistered

/** Signs phone in elsewhere (another device): the stand-in keeps one session per user. */
internal fun signInElsewhere(phone: String) {
    val api = HttpRepository.instance.getApiClass()
    api.getCode(phone, "captcha-token", "sig", "session").blockingFirst()
    api.login(phone, backend.smsCode(phone)!!).blockingFirst()
}
