/*
 * Logs each failed request's message, then passes the throwable to the implementer's error method.
 */
package org.velsatia.eticket.http

import io.reactivex.functions.Consumer
import org.velsatia.eticket.extentions.logI

interface ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logI("请求失败：${t.message}")
        error(t)
    }

    fun error(t: Throwable)
}
