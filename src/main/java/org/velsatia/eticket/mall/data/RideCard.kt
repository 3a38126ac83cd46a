/*
 * Pairs a route string and its MetroCard with a mutable score and tips text.
 */
package org.velsatia.eticket.mall.data

data class RideCard(
    val route: String,
    val card: MetroCard,
    var score: Float,
    var tips: String
)
