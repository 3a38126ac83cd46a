/*
 * Logs the value returned from a JavaScript evaluation under the "deliverySign2H5" tag. A null
 * value becomes the text "null" through toString.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.webkit.ValueCallback
import org.velsatia.eticket.extentions.logI

object DeliverySign2H5Callback : ValueCallback<String>{
    override fun onReceiveValue(p0: String?) {
        p0.toString().logI("deliverySign2H5")
    }

}
