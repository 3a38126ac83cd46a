/*
 * Works like MConsumer, except that a ResponseData counts as success only when its code is 250.
 * onComplete always runs before either outcome.
 */
package org.velsatia.eticket.http

import io.reactivex.functions.Consumer

abstract class MWeChatConsumer<T> : Consumer<T> {
    abstract fun onComplete()
    abstract fun onSuccess(data: T)
    abstract fun onError(errorCode: Int, errorMsg: String?)


    override fun accept(t: T) {
        onComplete()
        if (t is ResponseData<*>) {
            if (t.code != 250) {
                onError((t as ResponseData<*>).code, t.message)
                return
            }
        }
        onSuccess(t)
    }
}
