/*
 * Singleton function that always returns the svg_ic_please_login drawable resource id.
 */
package org.velsatia.eticket.mvvm.view.fragment

import org.velsatia.eticket.R

object PleaseLoginImageResProvider : () -> Int {
    override fun invoke(): Int {
        return R.drawable.svg_ic_please_login
    }
}
