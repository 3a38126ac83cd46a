/*
 * A ValueCallback for JavaScript results that ignores the value it receives; the back-arrow click
 * passes it when it calls the page's own back handler.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.webkit.ValueCallback

object ReloadJsCallback : ValueCallback<String> {
    override fun onReceiveValue(p0: String?) {
    }
}
