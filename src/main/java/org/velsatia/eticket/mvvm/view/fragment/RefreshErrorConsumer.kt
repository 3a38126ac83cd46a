/*
 * RxJava onError consumer that ignores every Throwable it receives.
 */
package org.velsatia.eticket.mvvm.view.fragment

import io.reactivex.functions.Consumer

object RefreshErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
