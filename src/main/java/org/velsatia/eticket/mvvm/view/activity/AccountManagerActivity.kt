/*
 * Account settings screen with three items: change password, change phone number and delete
 * account. One shared click listener logs a click event for each item and sends statistics for the
 * first two before it navigates. Changing the password takes two steps. First it opens a
 * verification code screen for the logged-in phone. When a result with request code 4 and
 * RESULT_OK comes back, the returned code and the same phone open the password reset screen. Both
 * phone numbers come from UserManager.instance.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import kotlinx.android.synthetic.main.activity_account_manager.*
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.ResetPwdArgs
import org.velsatia.eticket.args.VerificationCodeArgs
import org.velsatia.eticket.extentions.formatPhoneWithSpace
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

class AccountManagerActivity : BaseActivity<BaseViewModel>() {
    override fun providerToolbar(): Toolbar? = findViewById(R.id.top_toolbar)

    override fun providerLayoutId(): Int = R.layout.activity_account_manager

    override fun providerTitle(): Int = R.string.account_manager

    override fun setHomeAsUpEnabled(): Boolean = true

    override fun initWidget() {
        val onClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v) {
                    item_modify_pwd -> {
                        uploadClickEvent("账户管理_修改密码_click", "reset_pwd_click")

                        sendStatistics("reset_pwd_click")

                        // Requires a logged-in user with a phone, because the !! throws
                        // NullPointerException otherwise; the 5 and the title resource are passed
                        // to VerificationCodeArgs unchanged.
                        var phone = UserManager.instance.loginInfo?.phone!!
                        VerificationCodeArgs(phone, 5, R.string.verify_with_reset_pwd).launch(this@AccountManagerActivity)

                    }
                    item_modify_phone -> {
                        uploadClickEvent("账户管理_修改手机号_click", "change_phone_click")

                        sendStatistics("change_phone_click")

                        startActivity(ModifyPhoneNumActivity::class.java)
                    }
                    item_logout_account -> {
                        uploadClickEvent("账户管理_注销账号_click", "logout_account")
                        startActivity(LogOutAccountActivity::class.java)
                    }

                }
            }

        }

        // All three items share one listener, which picks its branch by comparing the clicked view
        // against each item.
        setOnClickListener(item_modify_pwd, item_modify_phone, item_logout_account) { v -> onClickListener.onClick(v) }
        item_modify_phone.rightText = UserManager.instance.user?.mobile?.formatPhoneWithSpace()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful results with request code 4 are handled; every other result is dropped
        // here.
        if (Activity.RESULT_OK == resultCode && 4 == requestCode) {
            var verifyCode = data?.getStringExtra("code")

            // A missing or empty code only shows an error toast and ends the flow.
            if (verifyCode.isNullOrEmpty()) {
                showCustomizeToast(R.string.error_code)
            }

            if (!verifyCode.isNullOrEmpty()) {
                var phone = UserManager.instance.loginInfo?.phone

                ResetPwdArgs(phone!!, verifyCode!!).launch(this)
            }

        }
    }
}
