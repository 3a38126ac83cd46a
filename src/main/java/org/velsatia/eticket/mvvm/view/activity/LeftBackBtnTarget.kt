/*
 * A function object that always returns 0.
 */
package org.velsatia.eticket.mvvm.view.activity

object LeftBackBtnTarget : () -> Int {
    override fun invoke(): Int {
        return 0
    }
}
