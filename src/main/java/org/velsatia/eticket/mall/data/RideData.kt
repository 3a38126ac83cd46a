/*
 * Bundles the day-count card, current card, card list and error info; each may be null.
 */
package org.velsatia.eticket.mall.data

import java.util.ArrayList

data class RideData(
    val days: RideCard?,
    val currentCard: UserCard?,
    val cardList: ArrayList<RideCard>?,
    val errorInfo: ErrorInfo?
)
