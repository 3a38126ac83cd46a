/*
 * Exposes the fragment's mAliPayAccountDoesNotMatch dialog field as a mutable Kotlin property
 * reference, so it can be read or replaced without touching the fragment directly.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

class AliPayAccountDoesNotMatchDialogRef(fragment: TravelQrCodeFragment) :
    MutablePropertyReference0Impl(fragment, TravelQrCodeFragment::class.java
        , "mAliPayAccountDoesNotMatch", "getMAliPayAccountDoesNotMatch()Landroid/app/Dialog;"
        , 0) {
    override fun get(): Dialog? {
        return (receiver as TravelQrCodeFragment).mAliPayAccountDoesNotMatch
    }

    /**
     * A non-null value that is not a Dialog throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as TravelQrCodeFragment).mAliPayAccountDoesNotMatch = value as Dialog?
    }
}
