/*
 * Throwable consumer that discards every error it receives and does nothing with it.
 */
package org.velsatia.eticket.mvvm.viewmodel

import io.reactivex.functions.Consumer as g

// 忽略错误
internal object AliPayGenerateErrorIgnorer : g<Throwable> {
    override fun accept(e: Throwable?) {
    }
}
