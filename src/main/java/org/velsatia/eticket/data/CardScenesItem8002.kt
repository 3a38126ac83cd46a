/*
 * Holds one card scene entry; the string codes default to empty, but extInfo has no default and
 * must always be supplied.
 */
package org.velsatia.eticket.data

data class CardScenesItem8002(
    val subCodeName: String = "",
    val sceneCode: String = "",
    val subSceneCode: String = "",
    val cardType: String = "",
    val extInfo: ExtInfo8002
)
