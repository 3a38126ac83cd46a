package org.velsatia.eticket.mvvm.viewmodel

/**
 * Function with no arguments that always returns the constant integer 0 when invoked.
 */
internal object WxMiniProgramReqZero : () -> Int {
    override fun invoke() = 0
}
