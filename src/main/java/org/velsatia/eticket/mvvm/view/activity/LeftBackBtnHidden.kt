/*
 * Always yields View.GONE, which showLeftBackBtn uses to hide the floating back button.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.view.View

import kotlin.jvm.functions.Function0

object LeftBackBtnHidden : Function0<Int> {
    override fun invoke(): Int = View.GONE
}
