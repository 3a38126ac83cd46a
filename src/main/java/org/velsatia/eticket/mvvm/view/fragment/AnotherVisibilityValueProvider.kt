/*
 * Zero-argument function that returns the anotherVisibility constructor value on each call.
 */
package org.velsatia.eticket.mvvm.view.fragment

class AnotherVisibilityValueProvider(
    private val index: Int,
    private val v: Int,
    private val anotherVisibility: Int
) : () -> Int {
    override fun invoke(): Int {
        return anotherVisibility
    }
}
