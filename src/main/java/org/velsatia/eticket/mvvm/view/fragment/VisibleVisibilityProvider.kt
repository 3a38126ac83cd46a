package org.velsatia.eticket.mvvm.view.fragment

import android.view.View

object VisibleVisibilityProvider : () -> Int {
    /**
     * Fixed supplier: returns View.VISIBLE on every call, regardless of any state.
     */
    override fun invoke(): Int {
        return View.VISIBLE
    }
}
