/*
 * Function with no arguments whose invocation does nothing and returns Unit.
 */
package org.velsatia.eticket.mvvm.viewmodel

internal object FaceAstrictNoop : () -> Unit {
    override fun invoke() {
    }
}
