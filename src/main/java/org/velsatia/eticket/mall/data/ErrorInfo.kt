/*
 * Holds an error's route, message, numeric code and an optional, reassignable frozen card.
 */
package org.velsatia.eticket.mall.data

data class ErrorInfo(
    val route: String = "",
    var frozenCard: FrozenCard? = null,
    val message: String = "",
    val errorCode: Int = 0
) {
}
