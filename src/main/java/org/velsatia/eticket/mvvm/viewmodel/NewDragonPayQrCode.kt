/*
 * Factory function that creates a fresh DragonPayQrCode instance each time it is invoked.
 */
package org.velsatia.eticket.mvvm.viewmodel

import org.velsatia.eticket.dragonpay.DragonPayQrCode

internal object NewDragonPayQrCode : () -> DragonPayQrCode {
    override fun invoke() = DragonPayQrCode()
}
