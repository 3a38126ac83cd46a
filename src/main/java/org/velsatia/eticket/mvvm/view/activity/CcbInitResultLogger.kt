/*
 * Logs the result string of the SDK initialisation call under the "ccb" tag; a null result is
 * logged as the text "null".
 */
package org.velsatia.eticket.mvvm.view.activity

import org.velsatia.eticket.extentions.logI

object CcbInitResultLogger : (String?) -> Unit {
    override fun invoke(p1: String?) {
        ("CCBWallet.instance().initSDK result:" + p1).logI("ccb")
    }
}
