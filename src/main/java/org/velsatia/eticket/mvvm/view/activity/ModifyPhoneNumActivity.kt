/*
 * Runs the change-phone-number flow. The entered number goes to checkPhoneNum, and a checkSu
 * emission launches the verification-code screen with request code 4. The returned 4-character
 * code is then sent with the number to modifyPhoneNum. A modifyPhoneNumSu emission swaps the form
 * for a success layout and sets mHasModifySu, after which both back and the completed button call
 * loginAgain. The current number is shown masked at the top.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_modify_phone_num.*
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.VerificationCodeArgs
import org.velsatia.eticket.extentions.formatPhoneWithSpace
import org.velsatia.eticket.mvvm.viewmodel.ModifyPhoneNumViewModel

/**
 * 修改手机号
 */
class ModifyPhoneNumActivity : BaseActivity<ModifyPhoneNumViewModel>() {


    /**
     * Set only once the change succeeds; from then on back presses call loginAgain instead of
     * leaving the screen normally.
     */
    private var mHasModifySu: Boolean = false

    override fun uploadStayTime(): Pair<String, String> {
        return Pair("账户管理_修改手机号_修改验证", "change_phone")
    }

    override fun providerLayoutId(): Int {
        return R.layout.activity_modify_phone_num
    }

    override fun providerViewModel(): Class<ModifyPhoneNumViewModel>? {
        return ModifyPhoneNumViewModel::class.java
    }

    override fun initWidget() {
        // Characters at indexes 3 to 6 of the stored number are masked, e.g. 12345678901 becomes
        // 123****8901 before formatPhoneWithSpace runs; a null login or phone passes null into the
        // format string.
        tv_phone_num_notice.text = getString(
            R.string.current_phone_num,
            UserManager.getInstance().loginInfo?.phone?.replaceRange(3, 7, "****")
                ?.formatPhoneWithSpace()
        )

        setOnClickListener(iv_back, tv_next, view_login_phone_clear) {
            when (it) {
                iv_back -> {
                    onBackPressed()
                }
                tv_next -> {
                    mViewModel?.checkPhoneNum(et_phone_num.getContent())
                }
                // The clear button empties the field and hides itself; the text watcher below also
                // hides it whenever the field becomes empty.
                view_login_phone_clear -> {
                    et_phone_num.text?.clear()
                    view_login_phone_clear.visibility = View.INVISIBLE
                }

            }
        }
        iv_back.setOnClickListener {
            onBackPressed()
        }
        tv_next.setOnClickListener {
            mViewModel?.checkPhoneNum(et_phone_num.getContent())
        }
        et_phone_num.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty text disables the next button and hides the clear button.
                if (s.isNullOrEmpty()) {
                    tv_next.isEnabled = false
                    view_login_phone_clear.visibility = View.INVISIBLE
                } else {
                    view_login_phone_clear.visibility = View.VISIBLE
                    with(et_phone_num) {
                        // Next is enabled only when the field holds exactly 13 characters.
                        tv_next.isEnabled = s.length == 13 && text.toString().isNotEmpty()
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })
    }

    override fun onBackPressed() {
        // After a successful change the user must log in again, so back calls loginAgain and skips
        // the default back handling.
        if (mHasModifySu) {
            loginAgain()
        }
        if (!mHasModifySu) {
            super.onBackPressed()
        }

    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.apply {
            with(modifyPhoneNumSu) {
                observe(this@ModifyPhoneNumActivity, Observer {
                    cl_modify_phone.visibility = View.GONE
                    il_su.visibility = View.VISIBLE
                    // The success text reads the number still in the field, which is the number
                    // that was sent to modifyPhoneNum.
                    il_su.findViewById<AppCompatTextView>(R.id.item_su).text =
                        getString(R.string.modify_phone_su, et_phone_num.getContent())
                    mHasModifySu = true
                    il_su.findViewById<TextView>(R.id.tv_completed)
                        .setOnClickListener {
                            loginAgain()
                        }

                })
            }
            checkSu.observe(this@ModifyPhoneNumActivity, Observer {
                // The 4 is passed both into the args and as the request code, matching the branch
                // handled in onActivityResult.
                VerificationCodeArgs(et_phone_num.getContent(), 4).launch(
                    this@ModifyPhoneNumActivity,
                    4
                )
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                4 -> {
                    val code = data?.getStringExtra("code")
                    // Only a code of exactly four characters is submitted; other lengths, a
                    // missing extra or a non-OK result are ignored.
                    if (code?.length == 4) {
                        mViewModel?.modifyPhoneNum(et_phone_num.getContent(), code)
                    }
                }
            }
        }
    }
}
