/*
 * Describes a frozen card's images, background color, name, tag and freeze time; every field is
 * mutable and defaulted.
 */
package org.velsatia.eticket.mall.data

data class FrozenCard(
    var backgroundImage: String = "",
    var cardBackgroundColor: String = "#00000000",
    var cardBackgroundImage: String = "",
    var name: String = "",
    var cardTag: String = "",
    var freezeTime: Long = 0L
)
