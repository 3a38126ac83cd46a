/*
 * Stores the on-screen keyboard height in an IntRef shared with the keyboard show/hide listener.
 */
package org.velsatia.eticket.mvvm.view.activity

import kotlin.jvm.internal.Ref
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.utilities.SoftKeyboardUtils

class SoftHeightListener(private val webBottomHeight: Ref.IntRef) : SoftKeyboardUtils.OnGetSoftHeightListener {
    override fun onShowed(height: Int) {
        // The stored height is later read as the WebView's bottom margin when the keyboard
        // appears.
        webBottomHeight.element = height
        "height = $height".logI("SoftKeyboardUtils")
    }
}
