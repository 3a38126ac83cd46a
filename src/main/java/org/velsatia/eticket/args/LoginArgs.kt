/*
 * Builds and parses LoginActivity's Intent, picking task flags from two booleans and passing phone
 * and goPwd as extras.
 */
package org.velsatia.eticket.args

import android.content.Context
import android.content.Intent
import org.velsatia.eticket.mvvm.view.activity.ActivityArgs
import org.velsatia.eticket.mvvm.view.activity.LoginActivity

class LoginArgs(
    val isLoginSuStartMain: Boolean,
    val phoneNum: String? = null,
    val goPwd: Boolean = false,
    val isMallLogin : Boolean = false
) : ActivityArgs {

    companion object {
        /**
         * isMallLogin is never read back, so it is false after a round trip. is_need_return falls
         * back to false because intent() writes it only when true.
         */
        fun deserializeFrom(intent: Intent): LoginArgs {
            return LoginArgs(
                intent.getBooleanExtra("is_need_return", false),
                intent.getStringExtra("phone"),
                intent.getBooleanExtra("goPwd", false))
        }
    }

    override fun intent(activity: Context): Intent {
        return Intent(activity, LoginActivity::class.java).apply {
            if (isMallLogin) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (isLoginSuStartMain) {
                //clearTask 来保证本activity总是作为task的根btask (0x00008000)
                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // setFlags above replaced any earlier flags, including the mall branch's NEW_TASK,
                // so NEW_TASK is added back here to start the cleared task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("is_need_return", isLoginSuStartMain)
            }
            putExtra("phone", phoneNum)
            putExtra("goPwd", goPwd)

        }
    }
}
