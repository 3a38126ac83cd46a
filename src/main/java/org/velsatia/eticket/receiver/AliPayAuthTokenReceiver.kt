/*
 * Listens for broadcasts and logs each one that has an action, then clears the stored AliPay info
 * through UserManager only when the action is the login-token-invalid action.
 */
package org.velsatia.eticket.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.extentions.logI

class AliPayAuthTokenReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or null action skips everything, including the log line.
        intent?.action?.let {
            "AliPayAuthTokenReceiver 收到auth token 过期广播".logI()
            when (it) {
                "com.alipay.android.phone.inside.LOGIN_TOKEN_INVALID" -> {
                    UserManager.getInstance().cleanAliPayInfo()
                }
                else -> {}
            }
        }
    }
}
