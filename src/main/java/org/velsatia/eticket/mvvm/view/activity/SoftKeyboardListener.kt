/*
 * Moves the WebView above the on-screen keyboard. On show it sets the bottom margin to the
 * keyboard height shared through the IntRef. On hide it resets the margin to 0.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.internal.Ref
import org.velsatia.eticket.R
import org.velsatia.eticket.utilities.SoftKeyboardUtils

class SoftKeyboardListener(private val webBottomHeight: Ref.IntRef, private val activity: WebActivity, private val lp: ConstraintLayout.LayoutParams) : SoftKeyboardUtils.OnSoftKeyWordShowListener {
    override fun hasShow(isShow: Boolean) {
        if (isShow) {
            // The margin uses whatever height was last stored. If the height was not recorded
            // first, the margin is the IntRef's earlier value. A height of 800 gives an 800-pixel
            // bottom margin.
            lp.setMargins(0, 0, 0, webBottomHeight.element)
            var wbContent = activity.findViewById<WebView>(R.id.wb_content)
            // The same LayoutParams object is reassigned so the view picks up the changed margin
            // and lays itself out again.
            wbContent.layoutParams = lp
        }
        if (!isShow) {
            lp.setMargins(0, 0, 0, 0)
            val wbContent = activity.findViewById<WebView>(R.id.wb_content)
            wbContent.layoutParams = lp
        }
    }
}
