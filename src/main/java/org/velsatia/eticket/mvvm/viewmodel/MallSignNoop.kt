/*
 * Function with no arguments whose invoke does nothing and returns Unit.
 */
package org.velsatia.eticket.mvvm.viewmodel

internal object MallSignNoop : () -> Unit {
    override fun invoke() {
    }
}
