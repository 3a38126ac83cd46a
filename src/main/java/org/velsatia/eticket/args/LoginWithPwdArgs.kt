/*
 * Carries an optional phone number and a cursorFocusPwd flag to LoginWithPwdActivity, using the
 * same extra keys in intent() and deserializeFrom so a round trip returns equal values.
 */
package org.velsatia.eticket.args

import android.content.Context
import android.content.Intent
import org.velsatia.eticket.mvvm.view.activity.ActivityArgs
import org.velsatia.eticket.mvvm.view.activity.LoginWithPwdActivity

class LoginWithPwdArgs(
    val phone: String? = null,
    val cursorFocusPwd: Boolean = false
) : ActivityArgs {

    companion object {
        fun deserializeFrom(intent: Intent): LoginWithPwdArgs {
            // A missing phone reads back as null and a missing flag as false, matching the
            // constructor defaults.
            return LoginWithPwdArgs(
                intent.getStringExtra("phone"),
                intent.getBooleanExtra("cursorFocusPwd", false)
            )
        }
    }

    override fun intent(activity: Context): Intent {
        return Intent(activity, LoginWithPwdActivity::class.java).apply {
            putExtra("phone", phone)
            putExtra("cursorFocusPwd", cursorFocusPwd)
        }
    }
}
