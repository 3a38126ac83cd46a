/*
 * Mutable record for one metro card's colors, images, name, id, tag, two scores and a selection
 * flag; every field has a default, so it can be built with no arguments.
 */
package org.velsatia.eticket.mall.data

data class MetroCard(
    var backgroundColor: String = "",
    var backgroundImage: String = "",
    var cardBackgroundColor: String = "",
    var cardBackgroundImage: String = "",
    var cardName: String = "",
    var freeScore: Float = 0.toFloat(),
    var id: Int = 0,
    var qrCodeImage: String = "",
    var cardTag: String = "",
    var redeemScore: Float = 0.toFloat(),
    var selected:Boolean = false) {
}
