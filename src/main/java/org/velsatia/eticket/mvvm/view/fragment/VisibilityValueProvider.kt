package org.velsatia.eticket.mvvm.view.fragment

class VisibilityValueProvider(
    private val index: Int,
    private val v: Int,
    private val anotherVisibility: Int
) : () -> Int {
    /**
     * Always returns v; the other constructor values do not affect the result.
     */
    override fun invoke(): Int {
        return v
    }
}
