/*
 * A ValueCallback for JavaScript results that ignores the value it receives.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.webkit.ValueCallback

object MallLoginCallback3 : ValueCallback<String> {
    override fun onReceiveValue(p0: String?) {
    }

}
