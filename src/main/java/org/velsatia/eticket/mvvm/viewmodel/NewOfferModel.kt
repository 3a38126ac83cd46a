/*
 * Factory function that builds a new OfferModel each time it is invoked.
 */
package org.velsatia.eticket.mvvm.viewmodel

import org.velsatia.eticket.mvvm.model.OfferModel

internal object NewOfferModel : () -> OfferModel {
    override fun invoke() = OfferModel()
}
