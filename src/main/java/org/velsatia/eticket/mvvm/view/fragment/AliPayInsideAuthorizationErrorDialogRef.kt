/*
 * Exposes the fragment's mAliPayInsideAuthorizationErrorDialog field as a mutable property
 * reference bound to the fragment passed in.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

class AliPayInsideAuthorizationErrorDialogRef(fragment: TravelQrCodeFragment) :
    MutablePropertyReference0Impl(fragment, TravelQrCodeFragment::class.java
        , "mAliPayInsideAuthorizationErrorDialog", "getMAliPayInsideAuthorizationErrorDialog()"
            + "Landroid/app/Dialog;", 0) {
    override fun get(): Dialog? {
        return (receiver as TravelQrCodeFragment).mAliPayInsideAuthorizationErrorDialog
    }

    /**
     * A non-null value that is not a Dialog throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as TravelQrCodeFragment).mAliPayInsideAuthorizationErrorDialog = value as Dialog?
    }
}
