/*
 * Zero-argument function returning the image resource id fixed at construction.
 */
package org.velsatia.eticket.mvvm.view.fragment

class ErrorImageResIdProvider(private val imgResId: Int) : () -> Int {
    override fun invoke(): Int {
        return imgResId
    }
}
