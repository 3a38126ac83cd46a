/*
 * Sends an optional nickname to InfoModifyActivity under the NICK_NAME key; intent() writes it and
 * deserializeFrom reads it back.
 */
package org.velsatia.eticket.args

import android.content.Context
import android.content.Intent
import org.velsatia.eticket.mvvm.view.activity.ActivityArgs
import org.velsatia.eticket.mvvm.view.activity.InfoModifyActivity

const val NICK_NAME = "nick_name"

class InfoModifyArgs(var nickname: String?) : ActivityArgs {

    companion object {
        fun deserializeFrom(intent: Intent): InfoModifyArgs {
            // A missing extra gives a null nickname, and a null nickname written by intent() also
            // reads back as null.
            return InfoModifyArgs(intent.getStringExtra(NICK_NAME))
        }
    }

    override fun intent(activity: Context): Intent {
        return Intent(activity, InfoModifyActivity::class.java).apply {
            putExtra(NICK_NAME, nickname)
        }
    }
}
