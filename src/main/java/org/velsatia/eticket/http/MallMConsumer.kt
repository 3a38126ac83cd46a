/*
 * Rx consumer for MallResponseData results. It calls onComplete first, then sends any nonzero code
 * with msg to onError. Everything else is logged and passed to onSuccess, including values of
 * other types.
 */
package org.velsatia.eticket.http

import io.reactivex.functions.Consumer
import org.velsatia.eticket.extentions.logI
import org.bridato.zyh.http.MallResponseData

abstract class MallMConsumer<T> : Consumer<T> {
    abstract fun onComplete()
    abstract fun onSuccess(data: T)
    abstract fun onError(errorCode: Int, errorMsg: String?)


    override fun accept(t: T) {
        onComplete()
        if (t is MallResponseData<*>) {
            if (t.code != 0) {
                logI("mallCode = ${t.code}")
                onError(t.code, t.msg)
                return
            }
        }
        logI("mallCode2 = $t")
        onSuccess(t)
    }
}
