/*
 * Receives the result of a JavaScript evaluation and only logs it with logI.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.webkit.ValueCallback

import org.velsatia.eticket.extentions.logI

object SyxLoginCallBackOne : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        logI("js result = $value")
    }
}
