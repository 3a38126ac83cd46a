/*
 * Singleton function that always yields View.GONE, which hides a view and frees its layout space.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.view.View

object GoneVisibilityProvider : () -> Int {
    override fun invoke(): Int {
        return View.GONE
    }
}
