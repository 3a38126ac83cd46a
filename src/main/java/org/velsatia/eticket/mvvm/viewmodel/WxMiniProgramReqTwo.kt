/*
 * Function with no arguments that always returns the constant integer 2 when invoked.
 */
package org.velsatia.eticket.mvvm.viewmodel

internal object WxMiniProgramReqTwo : () -> Int {
    override fun invoke() = 2
}
