/*
 * Factory function that returns a new AliPayInsideHelper on every invocation.
 */
package org.velsatia.eticket.mvvm.viewmodel

import org.velsatia.eticket.alipay.AliPayInsideHelper

internal object NewAliPayInsideHelper : () -> AliPayInsideHelper {
    override fun invoke() = AliPayInsideHelper()
}
