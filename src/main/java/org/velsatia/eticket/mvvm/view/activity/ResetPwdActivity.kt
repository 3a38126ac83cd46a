/*
 * Screen where the user types a new password twice and submits it through PwdViewModel, using the
 * phone number, SMS code and flags carried in ResetPwdArgs. The new-user flag swaps the texts,
 * hides back and shows a skip button. Confirm is enabled only while both fields hold 6 to 16
 * characters. A reset result then either shows the completed panel, or (when not logged in) signs
 * in with the new password, fetches the mall sign and opens MainActivity. Once the completed panel
 * is shown, back leads to MainActivity instead of closing the screen.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import kotlinx.android.synthetic.main.activity_reset_pwd.*
import kotlinx.android.synthetic.main.activity_reset_pwd.view.*

import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.ResetPwdArgs
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.extentions.startActivityFinish
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.extentions.visible
import org.velsatia.eticket.mvvm.viewmodel.PwdViewModel

/**
 * 重置密码
 */

class ResetPwdActivity : BaseActivity<PwdViewModel>() {

    // 输入框密码输入框是否可见
    private var mFirstPwdVisibility = false
    private var mSecondPwdVisibility = false

    /**
     * Set only by resetPwdSu; onBackPressed reads it to decide where back goes.
     */
    private var mHasResetSu = false

    // 重设密码中 接收参数
    private lateinit var mArgs: ResetPwdArgs

    override fun providerLayoutId() = R.layout.activity_reset_pwd

    override fun providerViewModel() = PwdViewModel::class.java

    /**
     * The first element is the account-management label only when fromAccount is true, and empty
     * otherwise; the second is always "reset_new_pwd".
     */
    override fun uploadStayTime(): Pair<String, String> = Pair(
        mArgs.fromAccount.thenWithReturn { "账户管理_修改密码_重置密码验证_输入新密码" }.elseWithReturn { "" },
        "reset_new_pwd"
    )

    override fun getBundleData() {
        // Fails fast when the intent carries no ResetPwdArgs, so later code never sees a missing
        // mArgs.
        mArgs = ResetPwdArgs.deserializeFrom(intent) ?: throw RuntimeException("ResetPwdActivity start must use ResetPwdArgs")
    }

    /**
     * The flag does not change between the two checks, so exactly one branch runs: after a reset
     * it opens MainActivity, and before a reset it does the default back.
     */
    override fun onBackPressed() {
        if (mHasResetSu) {
            startActivity(MainActivity::class.java)
        }
        if (!mHasResetSu) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opens the soft keyboard as the screen appears.
        showInputMethod()
    }

    override fun initWidget() {
        // New users are setting a first password, so they get a skip option, no back button and
        // different texts.
        if (mArgs.isNewUser) {
            tv_skip.visible()
            iv_back.visibility = View.INVISIBLE
            tv_set_pwd_tips.text = getString(R.string.set_password_success)
            et_pwd_first.hint = getString(R.string.please_input_pwd)
            et_pwd_second.hint = getString(R.string.please_input_pwd_again)
            tv_new_pwd.text = getString(R.string.new_user_set_password)
        }
        // One listener for every clickable view; it matches the clicked view against each one.
        val v = View.OnClickListener {
            when (it) {
                tv_skip -> {
                    // Skipped at sign-up: the main screen offers to set it later.
                    SpHelper.instance.saveHomeHasSetPwd()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                iv_back -> onBackPressed()

                tv_confirm -> {
                    hideInputMethod(et_pwd_second)
                    // Sends both raw entries plus the SMS data; the result arrives through
                    // resetPwdResult in subscribeUi.
                    mViewModel?.resetPwd(
                        et_pwd_first.text.toString(), et_pwd_second.text.toString(),
                        mArgs.phoneNum, mArgs.smsCode, mArgs.isNewUser
                    )
                }

                // New users return OK to the caller; other users go through loginAgain with their
                // phone number.
                tv_completed -> {
                    if (mArgs.isNewUser) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    if (!mArgs.isNewUser) {
                        loginAgain(mArgs.phoneNum, true)
                    }
                }

                il_pwd_first_handle.iv_clear -> {
                    et_pwd_first.text?.clear()
                    il_pwd_first_handle.iv_clear.visibility = View.INVISIBLE
                }

                il_pwd_second_handle.iv_clear -> {
                    et_pwd_second.text?.clear()
                    il_pwd_second_handle.iv_clear.visibility = View.INVISIBLE
                }

                il_pwd_first_handle.iv_pwd_visibility_swatch -> {
                    // Toggles the field: if it was shown, it hides the text and stores false; if
                    // it was hidden, it shows the text and stores true.
                    mFirstPwdVisibility = mFirstPwdVisibility.thenWithReturn {
                        il_pwd_first_handle.iv_pwd_visibility_swatch.setImageResource(R.drawable.svg_pwd_invisible)
                        showOrHiddenPwd(et_pwd_first, false)
                        false
                    }.elseWithReturn {
                        il_pwd_first_handle.iv_pwd_visibility_swatch.setImageResource(R.drawable.svg_pwd_visiable)
                        showOrHiddenPwd(et_pwd_first, true)
                        true
                    }
                }

                il_pwd_second_handle.iv_pwd_visibility_swatch -> {
                    mSecondPwdVisibility = mSecondPwdVisibility.thenWithReturn {
                        il_pwd_second_handle.iv_pwd_visibility_swatch.setImageResource(R.drawable.svg_pwd_invisible)
                        showOrHiddenPwd(et_pwd_second, false)
                        false
                    }.elseWithReturn {
                        il_pwd_second_handle.iv_pwd_visibility_swatch.setImageResource(R.drawable.svg_pwd_visiable)
                        showOrHiddenPwd(et_pwd_second, true)
                        true
                    }
                }
            }
        }
        setOnClickListener(
            iv_back, tv_confirm, tv_completed,
            il_pwd_first_handle.iv_clear, il_pwd_first_handle.iv_pwd_visibility_swatch,
            il_pwd_second_handle.iv_clear, il_pwd_second_handle.iv_pwd_visibility_swatch,
            tv_skip,
            listener = v
        )

        // Reports a click event only for the account-management flow with a logged-in user, each
        // time the field gains focus.
        et_pwd_first.setOnFocusChangeListener { _, hasFocus ->
            if (mArgs.fromAccount && hasFocus && UserManager.getInstance().hasLogin()) {
                uploadClickEvent(
                    "账户管理_修改密码_重置密码验证_输入新密码_click",
                    "reset_new_pwd_click"
                )
            }
        }
        et_pwd_first.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // An empty field hides its clear icon and always disables confirm. Otherwise
                    // confirm depends on both lengths, so with 8 characters here and 5 in the
                    // second field it stays off, and it turns on once the second field reaches 6.
                    il_pwd_first_handle.iv_clear.visibility = (s.isNullOrEmpty() == true).thenWithReturn {
                        tv_confirm.isEnabled = false
                        View.INVISIBLE
                    }.elseWithReturn {
                        // 两次输入的密码长度都在 6~16 位时才可确认
                        val length = s!!.length
                        tv_confirm.isEnabled =
                            et_pwd_second.text.toString().length in 6..16 && length in 6..16
                        View.VISIBLE
                    }
                }
            }
        )

        et_pwd_second.setOnFocusChangeListener { _, hasFocus ->
            if (mArgs.fromAccount && hasFocus && UserManager.getInstance().hasLogin()) {
                uploadClickEvent(
                    "账户管理_修改密码_重置密码验证_输入新密码_click",
                    "reset_new_pwd_click"
                )
            }
        }
        // Mirror of the first watcher, so whichever field changes last sets the confirm state from
        // both lengths.
        et_pwd_second.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    il_pwd_second_handle.iv_clear.visibility = (s.isNullOrEmpty() == true).thenWithReturn {
                        tv_confirm.isEnabled = false
                        View.INVISIBLE
                    }.elseWithReturn {
                        // 两次输入的密码长度都在 6~16 位时才可确认
                        val length = s!!.length
                        tv_confirm.isEnabled =
                            et_pwd_first.text.toString().length in 6..16 && length in 6..16
                        View.VISIBLE
                    }
                }
            }
        )
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.resetPwdResult?.observe(this) {
            // A zero code with a logged-in user just shows the completed panel; any other code
            // also goes straight to that panel.
            if (it == 0) {
                if (UserManager.getInstance().hasLogin()) {
                    resetPwdSu()
                }

                if (!UserManager.getInstance().hasLogin()) {
                    // 普通直接调用登录
                    mViewModel?.loginWithPwd(mArgs.phoneNum, et_pwd_first.text.toString(), false)
                }
            } else {
                resetPwdSu()
            }
        }

        mViewModel?.loginPwdResult?.observe(this) {
            // After a successful login it asks for the mall user sign, whose emission drives
            // navigation below; a failed login only shows a toast and stays here.
            if (it == 0) {
                showMToast(R.string.su_set_pwd)
                mViewModel?.getMallUserSign()
            } else {
                showMToast(R.string.error_login)
            }
        }

        mViewModel?.isGetSignString?.observe(this) {
            // Any emission, whatever its value, opens MainActivity and finishes this screen.
            startActivityFinish(MainActivity::class.java)
        }
    }

    /**
     * Marks the reset as done for onBackPressed and swaps the input form for the completed panel.
     */
    private fun resetPwdSu() {
        mHasResetSu = true
        ll_completed.visibility = View.VISIBLE
        cl_reset_pwd.visibility = View.GONE
    }
}
