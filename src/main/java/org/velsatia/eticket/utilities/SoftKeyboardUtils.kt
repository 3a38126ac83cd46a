package org.velsatia.eticket.utilities

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Watches an activity's visible frame to tell when the soft keyboard shows or hides, and how tall
 * it is (the part of the window it covers).
 */
object SoftKeyboardUtils {

    interface OnGetSoftHeightListener {
        fun onShowed(height: Int)
    }

    interface OnSoftKeyWordShowListener {
        fun hasShow(isShow: Boolean)
    }

    fun observeSoftKeyboard(activity: Activity, heightListener: OnGetSoftHeightListener, showListener: OnSoftKeyWordShowListener) {
        val decorView = activity.window.decorView
        var wasShown = false
        decorView.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            decorView.getWindowVisibleDisplayFrame(rect)
            val covered = decorView.rootView.height - rect.bottom
            // More than a fifth of the window covered counts as the keyboard (a nav bar is less).
            val shown = covered > decorView.rootView.height / 5
            if (shown) heightListener.onShowed(covered)
            if (shown != wasShown) {
                wasShown = shown
                showListener.hasShow(shown)
            }
        })
    }
}
