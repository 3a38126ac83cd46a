/*
 * Implementers build only intent(). The default methods start that intent plainly, start it for a
 * result from an activity or fragment, or start it and finish the caller.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

interface ActivityArgs {
    fun launch(activity: Activity, requestCode: Int) =
        activity.startActivityForResult(intent(activity), requestCode)

    fun launch(activity: Context) = activity.startActivity(intent(activity))
    fun launchWithFinish(activity: Activity) {
        activity.startActivity(intent(activity))
        activity.finish()
    }
    /**
     * The fragment must be attached, since the !! on fragment.activity throws when it is detached.
     */
    fun launch(fragment: Fragment, requestCode: Int) = fragment.startActivityForResult(
        intent(fragment.activity!!), requestCode
    )

    fun intent(activity: Context): Intent
}
