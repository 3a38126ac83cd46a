/*
 * Carries a phone number, a handling type and a prompt string resource to VerificationCodeActivity
 * through extras. intent() writes them and deserializeFrom reads them back under the same private
 * keys. The handleType constants choose how the code is handled. The @IntRange annotation admits
 * the values 1 through 6, bounded by the LOGIN and NOT_LOGIN_RESET_PWD constants.
 */
package org.velsatia.eticket.args

import android.content.Context
import android.content.Intent
import androidx.annotation.IntRange
import org.velsatia.eticket.R
import org.velsatia.eticket.mvvm.view.activity.ActivityArgs
import org.velsatia.eticket.mvvm.view.activity.VerificationCodeActivity

class VerificationCodeArgs(
    val phoneNum: String,
    @IntRange(from = VERIFICATION_CODE_HANDLE_TYPE_LOGIN.toLong(), to = VERIFICATION_CODE_HANDLE_TYPE_NOT_LOGIN_RESET_PWD.toLong())
    val handleType: Int,
    val textId: Int = R.string.input_verify_code
) : ActivityArgs {

    companion object {

        /**
         * 验证码的处理类型 -- 登陆
         */
        const val VERIFICATION_CODE_HANDLE_TYPE_LOGIN = 1

        /**
         * 登陆后的重置密码
         */
        const val VERIFICATION_CODE_HANDLE_TYPE_LOGIN_RESET_PWD = 5

        /**
         * 未登陆的重置密码
         */
        const val VERIFICATION_CODE_HANDLE_TYPE_NOT_LOGIN_RESET_PWD = 6

        /**
         * 验证码的处理类型 -- 验证验证码
         */
        const val VERIFICATION_CODE_HANDLE_TYPE_VERIFY_CODE = 2

        /**
         * 验证码的处理类型 -- 注册 include 验证
         */
        const val VERIFICATION_CODE_HANDLE_TYPE_NOT_REGISTER = 3

        /**
         * 验证后返回验证码
         */
        const val VERIFICATION_CODE_HANDLE_TYPE_VERIFY_CODE_AND_RETURN_CODE = 4

        private const val phone = "phone"
        private const val optionType = "optionType"
        private const val text = "text"

        /**
         * A missing phone extra makes the !! throw a NullPointerException. A missing type yields
         * 0, and a missing text falls back to R.string.input_verify_code, the same default the
         * constructor uses.
         */
        fun deserializeFrom(intent: Intent): VerificationCodeArgs {
            val phoneNum = intent.getStringExtra(phone)
            val opType = intent.getIntExtra(optionType, 0)
            val textId = intent.getIntExtra(text, R.string.input_verify_code)
            return VerificationCodeArgs(phoneNum!!, opType, textId)
        }
    }

    override fun intent(activity: Context): Intent {
        val intent = Intent(activity, VerificationCodeActivity::class.java)
        intent.putExtra(phone, phoneNum)
        intent.putExtra(optionType, handleType)
        intent.putExtra(text, textId)
        return intent
    }

    /**
     * Only plain spaces are removed, so "12 34 56" becomes "123456", while tabs and other
     * separators remain.
     */
    val phoneNumWithNoSpace: String
        get() = phoneNum.replace(" ", "")

    override fun toString(): String {
        return "VerificationCodeArgs(phoneNum='$phoneNum', handleType=$handleType, textId=$textId)"
    }
}
