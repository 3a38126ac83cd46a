/*
 * Exposes the fragment's mAliPayInside8000Dialog field as a mutable property reference, so callers
 * read and replace that dialog through it.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

class AliPayInside8000DialogRef(fragment: TravelQrCodeFragment) :
    MutablePropertyReference0Impl(fragment, TravelQrCodeFragment::class.java
        , "mAliPayInside8000Dialog", "getMAliPayInside8000Dialog()Landroid/app/Dialog;", 0) {
    override fun get(): Dialog? {
        return (receiver as TravelQrCodeFragment).mAliPayInside8000Dialog
    }

    /**
     * A non-null value that is not a Dialog throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as TravelQrCodeFragment).mAliPayInside8000Dialog = value as Dialog?
    }
}
