/*
 * Runnable that triggers the activity's back-press handling, reaching the activity through the
 * click listener it was created by.
 */
package org.velsatia.eticket.mvvm.view.activity

class BackPressRunnable(private val callback: WebActivityClickListener) : Runnable {
    override fun run() {
        callback.activity.onBackPressed()
    }
}
