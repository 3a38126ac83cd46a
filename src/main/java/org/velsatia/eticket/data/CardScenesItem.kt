/*
 * One scene entry; string codes default to empty, but extInfo must be supplied.
 */
package org.velsatia.eticket.data

data class CardScenesItem(
    val subCodeName: String = "",
    val sceneCode: String = "",
    val subSceneCode: String = "",
    val cardType: String = "",
    val extInfo: ExtInfo
)
