/*
 * Runs a password sign-in screen that also holds a second panel, cl_input_phone, where a phone
 * number is entered to reset a forgotten password. initWidget wires the clicks and text watchers.
 * Sign-in and the phone check run only once the stored user-protocol agreement flag is set;
 * otherwise the agreement dialog runs first and then replays the pending action. The view model
 * answers through the observers set in subscribeUi. A verification-code screen follows, and
 * onActivityResult turns its code into a reset-password launch, using mCodeHandleType to pick
 * which phone field supplies the number.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_login_pwd.*

import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.LoginWithPwdArgs
import org.velsatia.eticket.args.ResetPwdArgs
import org.velsatia.eticket.args.VerificationCodeArgs
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.extentions.verifyPhoneNum
import org.velsatia.eticket.mvvm.viewmodel.LoginViewModel
import org.velsatia.eticket.widget.AgreementDialog
import org.velsatia.eticket.widget.afterTextChanged

class LoginWithPwdActivity : ImmersiveActivity<LoginViewModel>() {
    private lateinit var mArgs: LoginWithPwdArgs
    private var mDisposable: Disposable? = null
    private var mPwdVisible = false
    /**
     * Filled from SpHelper in getBundleData and set to true once the agreement dialog is
     * confirmed; it gates both tv_login and tv_next.
     */
    private var mUserProtocolAgree = false
    /**
     * Both phone fields must hold exactly this many characters before their buttons enable.
     */
    private val mMaxLength = 13
    /**
     * Records which action tapped tv_login or tv_next while the protocol was unagreed, so the
     * agreement dialog's confirm listener can run it; -1 means none is pending.
     */
    private var mHandleType = -1
    private val mAfterProtocolHandleTypeLogin = 1
    private val mAfterProtocolHandleTypeCheckPhoneNum = 2
    /**
     * Set just before a verification-code screen is launched, so onActivityResult knows whether
     * the code belongs to the not-set-password flow (et_login_phone) or the forget-password flow
     * (et_phone_num).
     */
    private var mCodeHandleType = -1
    private val mCheckPhoneNum = 1
    private val mResetPwd = 2

    override fun providerViewModel(): Class<LoginViewModel> {
        return LoginViewModel::class.java
    }

    override fun providerLayoutId(): Int {
        return R.layout.activity_login_pwd
    }

    override fun isSetInnerLayoutFullScreen(): Boolean {
        return true
    }

    /**
     * The subscription writes mUserProtocolAgree asynchronously and is kept in mDisposable.
     */
    private fun getUserProtocolAgreeStatus() {
        mDisposable =
            SpHelper.instance.getUserProtocolAgreeState().subscribe { mUserProtocolAgree = it }
    }

    override fun getBundleData() {
        mArgs = LoginWithPwdArgs.deserializeFrom(intent)
        getUserProtocolAgreeStatus()

        mArgs ?: throw Exception("LoginWithPwdActivity must start use LoginWithPwdArgs")
    }

    private fun showNotSetPwdDialog() {
        // The dialog is shown before getButton is called, so the negative button already exists
        // when its text colour is set.
        mNotSetPwdDialog.show()
        mNotSetPwdDialog.getButton(DialogInterface.BUTTON_NEGATIVE).run {
            setTextColor(ContextCompat.getColor(this@LoginWithPwdActivity, R.color.black))
        }
    }

    override fun initWidget() {
        setTextWatcher()
        // Prefills the phone field only when the launch args carry a non-empty number.
        if (!mArgs.phone.isNullOrEmpty()) {
            et_login_phone.setText(mArgs.phone)
        }
        // One listener serves every clickable view and branches on identity; the array passed to
        // setOnClickListener below decides which views reach it.
        View.OnClickListener {
            when {
                it == view_login_back -> finish()
                it == tv_login_with_verification_code -> {
                    sendStatistics("login_with_code")
                    backToLogin()
                }
                it == tv_forget_pwd -> {
                    sendStatistics("login_forget_pwd")
                    showInputPhoneNumLayout()
                }
                it == tv_login -> {
                    if (mUserProtocolAgree) {
                        hiddenInputMethod()
                        login()
                    }
                    if (!mUserProtocolAgree) {
                        mHandleType = mAfterProtocolHandleTypeLogin
                        mAgreementDialog.show()
                    }
                }
                it == iv_pwd_visibility_swatch -> {
                    // Whichever block runs sets the icon and the input mode and returns the new
                    // flag: the block returning false hides the password, the one returning true
                    // shows it, so each tap flips mPwdVisible.
                    mPwdVisible = mPwdVisible.thenWithReturn {
                            iv_pwd_visibility_swatch.setImageResource(R.drawable.svg_pwd_invisible)
                            showOrHiddenPwd(et_pwd, false)
                            false
                        }.elseWithReturn {
                        iv_pwd_visibility_swatch.setImageResource(R.drawable.svg_pwd_visiable)
                        showOrHiddenPwd(et_pwd, true)
                        true
                    }
                }
                // Both protocol links pass only a relative path; jumpToProtocol adds the fixed
                // base and opens it in the web screen.
                it == tv_login_protocol_user -> jumpToProtocol(
                    "page/#/agreement",
                    R.string.protocol_user_simple
                )
                it == tv_login_protocol_privacy -> jumpToProtocol(
                    "page/#/privacyagreement",
                    R.string.protocol_privacy_simple
                )
                it == tv_next -> {
                    if (mUserProtocolAgree) {
                        checkPhoneNum()
                    }
                    if (!mUserProtocolAgree) {
                        mHandleType = mAfterProtocolHandleTypeCheckPhoneNum
                        mAgreementDialog.show()
                    }
                }
                it == view_login_phone_clear_two -> {
                    et_phone_num.text?.clear()
                    view_login_phone_clear_two.visibility = View.INVISIBLE
                }
                it == view_login_phone_clear -> {
                    et_login_phone.text?.clear()
                    view_login_phone_clear.visibility = View.INVISIBLE
                }
                it == iv_clear -> {
                    et_pwd.text?.clear()
                    iv_clear.visibility = View.INVISIBLE
                }
            }
        }.run {
            setOnClickListener(
                arrayOf<View>(
                    view_login_phone_clear,

                    view_login_back,
                    iv_pwd_visibility_swatch,
                    tv_login,
                    tv_login_protocol_user,
                    tv_login_protocol_privacy,
                    tv_login_with_verification_code,
                    tv_forget_pwd,
                    tv_next,
                    iv_clear,
                    view_login_phone_clear_two
                ), this
            )
        }

        // Exactly one field takes focus, chosen by the launch args, before the keyboard is shown.
        if (mArgs.cursorFocusPwd) {
            et_pwd.isFocusable = true
            et_pwd.requestFocus()
        }
        if (!mArgs.cursorFocusPwd) {
            et_login_phone.isFocusable = true
            et_login_phone.requestFocus()
        }

        showInputMethod()
    }

    /**
     * Reused by the back key, the verification-code link and the not-registered dialog. For
     * example, a phone that passes verifyPhoneNum plus any non-empty password calls loginAgain; an
     * invalid phone or an empty password leaves the screen through the default back handling.
     */
    private fun backToLogin() {
        val phoneNum = et_login_phone.getContent()

        val pwdPass =
            if (phoneNum.verifyPhoneNum()) et_pwd.text.toString().isNotEmpty() else false

        if (pwdPass) {
            loginAgain(phoneNum)
        }

        if (!pwdPass) {
            super.onBackPressed()
        }
    }

    /**
     * The answer arrives later through phoneNumExit in subscribeUi, not as a return value.
     */
    private fun checkPhoneNum() {
        mViewModel?.checkPhoneNum(et_phone_num.getContent())
    }

    /**
     * The outcome code arrives through loginPwdResult in subscribeUi.
     */
    private fun login() {
        mViewModel?.loginWithPwd(et_login_phone.getContent(), et_pwd.text.toString())
    }

    /**
     * Each afterTextChanged call takes two lambdas; the second one always hides the clear icon and
     * disables the related button.
     */
    private fun setTextWatcher() {
        et_login_phone.afterTextChanged({
            view_login_phone_clear.visibility = VISIBLE
            val pwdInputSuc = et_pwd.text.toString().isNotEmpty()
            // From the phone field the button needs 13 characters and any non-empty password.
            tv_login.isEnabled = (it!!.length == mMaxLength && pwdInputSuc)
        }, {
            tv_login.isEnabled = false
            view_login_phone_clear.visibility = INVISIBLE
        })
        et_pwd.afterTextChanged({
            iv_clear.visibility = VISIBLE
            val phoneInputSuc = et_login_phone.text.toString().length == mMaxLength
            // From the password field the button needs a 13-character phone and at least 6
            // password characters.
            tv_login.isEnabled = phoneInputSuc && it!!.length >= 6
        }, {
            iv_clear.visibility = INVISIBLE
            tv_login.isEnabled = false
        })
        et_phone_num.afterTextChanged({
            view_login_phone_clear_two.visibility = VISIBLE
            tv_next.isEnabled = it!!.length == 13
        }, {
            tv_next.isEnabled = false
            view_login_phone_clear_two.visibility = INVISIBLE
        })
    }

    /**
     * While the reset-phone panel is visible, back returns to the password panel instead of
     * leaving the activity.
     */
    override fun onBackPressed() {
        val isInputPhoneNumPage = cl_input_phone.visibility == VISIBLE
        if (isInputPhoneNumPage) {
            logI("back =========1111")
            showLoginWithPwd()
        }

        if (!isInputPhoneNumPage) {
            logI("back =========2222")
            backToLogin()
        }
    }

    private fun showInputPhoneNumLayout() {
        cl_login_pwd.visibility = GONE
        cl_input_phone.visibility = VISIBLE
        // A signed-in user gets the number from the launch args; otherwise the number already
        // typed on the password panel is carried over.
        et_phone_num.setText(
            UserManager.instance.hasLogin().thenWithReturn<CharSequence?> {
                    mArgs.phone
                }.elseWithReturn {
                et_login_phone.text
            }
        )
        showInputMethod()
    }

    private fun showLoginWithPwd() {
        cl_login_pwd.visibility = VISIBLE
        cl_input_phone.visibility = GONE
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Re-enables tv_next when focus returns with a valid number already in et_phone_num, since
        // the text watcher only runs when the text changes.
        if (hasFocus && et_phone_num.getContent().verifyPhoneNum()) {
            tv_next.isEnabled = true
        }

    }

    /**
     * Built on first use, so setUserProtocolHasShow is recorded the first time the dialog is
     * needed, not at startup. The listeners refer to mAgreementDialog itself, which works because
     * they only run after the lazy value exists.
     */
    private val mAgreementDialog: AgreementDialog by lazy {
        SpHelper.instance.setUserProtocolHasShow()

        AgreementDialog(this).setEnsureListener(View.OnClickListener {
            mAgreementDialog.dismiss()
            mUserProtocolAgree = true
            SpHelper.instance.setUserProtocolAgree()

            // Replays the action that opened the dialog; with mHandleType still -1 nothing runs.
            when (mHandleType) {
                mAfterProtocolHandleTypeLogin -> login()
                mAfterProtocolHandleTypeCheckPhoneNum -> checkPhoneNum()
            }
        })
            .setCancelListener(View.OnClickListener { mAgreementDialog.dismiss() })
    }

    private fun jumpToProtocol(path: String, titleRes: Int) {
        val url = "https://portal.example/op/$path"
        WebArgs(url, titleRes).launch(this)
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.run {
            // true means the number exists and opens the verification-code screen for it; false
            // shows the not-registered dialog.
            phoneNumExit.observe(this@LoginWithPwdActivity, Observer {
                if (it) {
                    mCodeHandleType = mCheckPhoneNum
                    VerificationCodeArgs(
                        et_phone_num.getContent(), 6,
                        R.string.verify_with_reset_pwd
                    ).launch(this@LoginWithPwdActivity)
                }

                if (!it) {
                    mNotRegisterDialog.show()
                }
            })

            loginPwdResult.observe(this@LoginWithPwdActivity, Observer {
                // 0 returns RESULT_OK to the caller and closes; 20009 and 20012 open their
                // dialogs; any other value leaves the screen unchanged.
                when (it) {
                    0 -> {
                        setResult(RESULT_OK)
                        finish()
                    }
                    20009 -> mNotRegisterDialog.show()
                    20012 -> showNotSetPwdDialog()
                }
            })
        }
    }

    private val mNotRegisterDialog: Dialog by lazy {
        createNormalDialog(this,
            -1,
            R.string.not_register,
            R.string.go_login,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // Confirming runs the same check as back: it tries loginAgain when phone and
                // password are filled, otherwise it leaves the screen.
                backToLogin()
            }, R.string.cancel,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }, false, false
        )
    }

    private val mNotSetPwdDialog: AlertDialog by lazy {
        createNormalDialog(this,
            -1,
            R.string.not_set_pwd_notice,
            R.string.go_set,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // Marks this as the not-set-password path so onActivityResult reads
                // et_login_phone, the same field used for this launch.
                mCodeHandleType = mResetPwd
                VerificationCodeArgs(et_login_phone.getContent(), 6).launch(this@LoginWithPwdActivity)
            }, R.string.cancel,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }, false, false
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result with request code 4 is handled; every other result is ignored.
        if (resultCode == RESULT_OK && requestCode == 4) {
            val code = data?.getStringExtra("code")
            logI("密码登录界面验证码:$code", "login")
            // A missing extra or an empty string both count as an invalid code and only show a
            // toast.
            val codeError = code.isNullOrEmpty()
            if (codeError) {
                showCustomizeToast(R.string.error_code)
            }

            if (!codeError) {
                // For example, a code started from the not-set-password dialog pairs with
                // et_login_phone, while one started after the phone check pairs with et_phone_num.
                val phoneNum = (mCodeHandleType == mResetPwd).thenWithReturn {
                        et_login_phone.getContent()
                    }.elseWithReturn {
                    et_phone_num.getContent()
                }
                ResetPwdArgs(phoneNum, code!!).launch(this@LoginWithPwdActivity)
            }
        }
    }
}
