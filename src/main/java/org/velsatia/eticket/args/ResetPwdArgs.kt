/*
 * Carries a phone number and SMS code into ResetPwdActivity, with two flags that mark the kind of
 * visit. intent() writes the four fields as extras, and deserializeFrom reads them back on the
 * receiving side. Both methods must use the same keys, so renaming a key in only one of them
 * breaks the round trip.
 */
package org.velsatia.eticket.args

import android.content.Context
import android.content.Intent
import org.velsatia.eticket.mvvm.view.activity.ActivityArgs
import org.velsatia.eticket.mvvm.view.activity.ResetPwdActivity

class ResetPwdArgs(
    val phoneNum: String,
    val smsCode: String,
    val fromAccount: Boolean = false,
    val isNewUser: Boolean = false
) : ActivityArgs {

    companion object {

        private const val optionType = "optionType"

        /**
         * After an SMS login of a new user (isFromLogin), the screen asks for a first password.
         */
        operator fun invoke(phoneNum: String, smsCode: String, isFromLogin: Boolean) =
            ResetPwdArgs(phoneNum, smsCode, isNewUser = isFromLogin)

        /**
         * A missing phone number or code extra makes the !! throw a NullPointerException, while
         * missing flags fall back to false.
         */
        fun deserializeFrom(intent: Intent): ResetPwdArgs {
            val phoneNum = intent.getStringExtra("phoneNum")
            val code = intent.getStringExtra("code")
            val fromAccount = intent.getBooleanExtra("fromAccount", false)
            val isNewUser = intent.getBooleanExtra("isNewUser", false)
            return ResetPwdArgs(phoneNum!!, code!!, fromAccount, isNewUser)
        }
    }

    override fun intent(activity: Context): Intent {
        val intent = Intent(activity, ResetPwdActivity::class.java)
        intent.putExtra("phoneNum", phoneNum)
        intent.putExtra("code", smsCode)
        intent.putExtra("fromAccount", fromAccount)
        intent.putExtra("isNewUser", isNewUser)
        return intent
    }
}
