/*
 * Runs a phone-number login screen. Typing exactly 11 characters enables the code button, which
 * asks the view model to verify the number once the user protocol is agreed, either from the
 * stored preference or through the agreement dialog. On success the code-entry screen opens with
 * request code 1, and the password-login screen uses the same code. A RESULT_OK return for request
 * 1 calls getMallUserSign. The view model's sign result then closes the screen through
 * onBackPressed.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.EditText

import androidx.lifecycle.Observer

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_login.*

import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.args.LoginArgs
import org.velsatia.eticket.args.LoginWithPwdArgs
import org.velsatia.eticket.args.VerificationCodeArgs
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivityFinish
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.extentions.verifyPhoneNum
import org.velsatia.eticket.mvvm.viewmodel.LoginViewModel
import org.velsatia.eticket.widget.AgreementDialog
import org.velsatia.eticket.widget.EditTextListener
import org.velsatia.eticket.widget.afterTextChanged

class LoginActivity : ImmersiveActivity<LoginViewModel>() {

    /**
     * Filled by getBundleData from the launching intent; when null, initWidget prefills nothing
     * and onCreate opens no password screen.
     */
    private var mLoginArgs: LoginArgs? = null
    private lateinit var mDisposable: Disposable
    /**
     * Starts false and is set by the stored-preference subscription and by the dialog's ensure
     * button; it decides whether the code button requests a code or shows the dialog.
     */
    private var mUserProtocolAgree: Boolean = false

    /**
     * Built on first use, and building it records that the protocol has been shown. Agreeing
     * stores consent, sets the flag and requests the code at once, so the user need not tap again;
     * cancelling only dismisses.
     */
    private val mAgreementDialog: AgreementDialog by lazy {
        SpHelper.instance.setUserProtocolHasShow()
        AgreementDialog(this)
            .setEnsureListener {
                mAgreementDialog.dismiss()
                SpHelper.instance.setUserProtocolAgree()
                mUserProtocolAgree = true
                getCode()
            }
            .setCancelListener {
                mAgreementDialog.dismiss()
            }
    }

    override fun providerViewModel(): Class<LoginViewModel> = LoginViewModel::class.java
    override fun providerLayoutId(): Int = R.layout.activity_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With goPwd set, jumps straight to password login with cursor focus, passing an empty
        // string when no number was given.
        mLoginArgs?.let { args ->
            if (args.goPwd) {
                goLoginWithPwd(args.phoneNum ?: "", true)
            }
        }
    }

    override fun isSetInnerLayoutFullScreen(): Boolean = true

    override fun initWidget() {
        val loginArgs = mLoginArgs
        val phoneNum = loginArgs?.phoneNum
        // A prefilled number enables the code button without the length check, and the cursor is
        // placed at its end.
        if (!phoneNum.isNullOrEmpty()) {
            ed_login_phone.setText(phoneNum)
            tv_login_get_code.isEnabled = true
            ed_login_phone.setSelection(ed_login_phone.text.toString().length)
        }
        changeEditTextHintSize(ed_login_phone, 12)
        ed_login_phone.addListener(object : EditTextListener {
            override fun onUpdate() {
                // Only a length of exactly 11 enables the button; 10 or 12 characters keep it
                // disabled.
                tv_login_get_code.isEnabled = ed_login_phone.getContent().length == 11
            }
        })
        val onClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v) {
                    view_login_phone_clear -> {
                        ed_login_phone.text?.clear()
                    }
                    tv_login_protocol_user -> {
                        jumpToProtocol("page/#/agreement", R.string.protocol_user_simple)
                    }
                    tv_login_protocol_privacy -> {
                        jumpToProtocol("page/#/privacyagreement", R.string.protocol_privacy_simple)
                    }
                    iv_we_chat -> {

                    }
                    iv_ali_pay -> {

                    }
                    view_login_back -> {
                        onBackPressed()
                    }
                    tv_login_pwd -> {
                        sendStatistics("login_pwd")
                        goLoginWithPwd(ed_login_phone.getContent())
                    }
                    tv_login_get_code -> {
                        // Both checks read one snapshot of the flag, so exactly one branch runs
                        // per tap; the dialog's ensure button later calls getCode itself.
                        val userProtocolAgree = mUserProtocolAgree
                        if (userProtocolAgree) {
                            getCode()
                        }
                        if (!userProtocolAgree) {
                            mAgreementDialog.show()
                        }
                    }
                }
            }
        }
        setOnClickListener(
            view_login_back,
            view_login_phone_clear,
            tv_login_protocol_user,
            tv_login_protocol_privacy,
            view_login_back,
            iv_ali_pay,
            iv_we_chat,
            tv_login_pwd,
            tv_login_get_code
        ) { v ->
            onClickListener.onClick(v)
        }
        // The first callback shows the clear button and rechecks the 11-character rule; the second
        // hides it and disables the code button.
        ed_login_phone.afterTextChanged({
            view_login_phone_clear.visibility = View.VISIBLE
            tv_login_get_code.isEnabled = ed_login_phone.getContent().length == 11
        }, {
            view_login_phone_clear.visibility = View.INVISIBLE
            tv_login_get_code.isEnabled = false
        })
        // The clear button stays visible only while the field has focus and holds text.
        ed_login_phone.setOnFocusChangeListener { v, hasFocus ->
            view_login_phone_clear.visibility =
                if (hasFocus && ed_login_phone.text.isNullOrEmpty().not()) View.VISIBLE else View.INVISIBLE

        }
        showInputMethod()

    }

    private fun getCode() {
        mViewModel?.verifyPhoneNum(ed_login_phone.getContent())
    }

    /**
     * Passes the number only if verifyPhoneNum accepts it, otherwise null. Request code 1 shares
     * the result handling in onActivityResult.
     */
    private fun goLoginWithPwd(phone: String, cursorFocus: Boolean = false) {
        LoginWithPwdArgs(
            phone.verifyPhoneNum().thenWithReturn { phone }.elseWithReturn { null },
            cursorFocus
        ).launch(
            this,
            1
        )
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.let { viewModel ->
            viewModel.verifyPhoneNum.observe(this, Observer {
                VerificationCodeArgs(ed_login_phone.getContent(), 1).launch(
                    this,
                    1
                )
            })
            // The sign result leaves through onBackPressed so the isLoginSuStartMain routing
            // applies.
            viewModel.isGetSignString.observe(this, Observer {
                logI("isGetSignString = $it")
                onBackPressed()
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The code and password screens both use request 1, so success from either fetches the
        // mall user sign.
        if (resultCode == Activity.RESULT_OK && requestCode == 1)
            mViewModel?.getMallUserSign()
    }

    /**
     * Also subscribes to the stored consent so an earlier agreement skips the dialog.
     */
    override fun getBundleData() {
        mLoginArgs = LoginArgs.deserializeFrom(intent)
        getUserProtocolAgreeStatus()
    }

    private fun getUserProtocolAgreeStatus() {
        // Every emission overwrites the flag.
        mDisposable = SpHelper.instance.getUserProtocolAgreeState().subscribe {
            mUserProtocolAgree = it
        }
    }

    override fun onBackPressed() {
        // Only an explicit true opens MainActivity and finishes; null arguments or false just
        // finish.
        if (mLoginArgs?.isLoginSuStartMain == true) {
            startActivityFinish(MainActivity::class.java)
        } else {
            finish()
        }
    }

    private fun jumpToProtocol(path: String, titleRes: Int) {
        // Appends the page path to a fixed base address and opens a web screen titled by titleRes.
        WebArgs("https://metro.example/op/$path", titleRes).launch(this)
    }

    private fun changeEditTextHintSize(et: EditText, size: Int) {
        // The hint gets a span sized in dp because the dip flag is true, so size 12 gives a 12dp
        // hint while typed text keeps its own size.
        val ss = SpannableString(et.hint)
        val ass = AbsoluteSizeSpan(size, true)
        ss.setSpan(ass, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        et.hint = SpannedString(ss)
    }
}
