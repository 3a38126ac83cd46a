/*
 * Lets a fragment forward pause, resume and back presses to its activity.
 */
package org.velsatia.eticket.mvvm.view.activity

/**
 * Describe: fragment onPause&onResume方法转发给依附的activity
 */
interface Fragment2ActivityLifecycle {
    fun onMPause()

    fun onMResume()

    fun onMBackPress(): Boolean
}
