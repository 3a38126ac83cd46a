/*
 * Throwable consumer that ignores every error passed to it and does nothing.
 */
package org.velsatia.eticket.mvvm.viewmodel

import io.reactivex.functions.Consumer as g

// 忽略错误
internal object Handle8002ErrorIgnorer : g<Throwable> {
    override fun accept(e: Throwable?) {
    }
}
