/*
 * One card's balance, creation time and number, as strings defaulting to empty.
 */
package org.velsatia.eticket.data

data class CardModelsItem(
    val cardBalance: String = "",
    val gmtCreate: String = "",
    val cardNo: String = ""
)
