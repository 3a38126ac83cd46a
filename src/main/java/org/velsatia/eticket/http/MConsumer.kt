/*
 * Rx consumer that unwraps ResponseData results. onComplete runs first; then onError gets the code
 * and message when the code isn't STATUS_SU, otherwise onSuccess runs, as it does for any other
 * type.
 */
package org.velsatia.eticket.http

import io.reactivex.functions.Consumer

abstract class MConsumer<T> : Consumer<T> {
    abstract fun onComplete()
    abstract fun onSuccess(data: T)
    abstract fun onError(errorCode: Int, errorMsg: String?)


    override fun accept(t: T) {
        onComplete()
        if (t is ResponseData<*>) {
            if (t.code != ResponseData.STATUS_SU) {
                onError((t as ResponseData<*>).code, t.message)
                return
            }
        }
        onSuccess(t)
    }
}
