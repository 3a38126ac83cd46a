/*
 * Wraps one card id, with no default, so callers must always supply it.
 */
package org.velsatia.eticket.mall.data

data class FreeDayExchangeBody(
    val cardId: Int,
)
