/*
 * Factory function that builds a new DragonPayHelper on every call, with nothing cached.
 */
package org.velsatia.eticket.mvvm.view.fragment

import org.velsatia.eticket.dragonpay.DragonPayHelper

object DragonPayHelperProvider : () -> DragonPayHelper {
    override fun invoke(): DragonPayHelper {
        return DragonPayHelper()
    }
}
