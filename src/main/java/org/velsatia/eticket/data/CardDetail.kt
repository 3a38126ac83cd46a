/*
 * Immutable card record; string fields default to empty, while both lists and their elements may
 * be null.
 */
package org.velsatia.eticket.data

data class CardDetail(
    val cardModels: List<CardModelsItem?>?,
    val gmtModified: String = "",
    val styleConfig: StyleConfig,
    val cardType: String = "",
    val cardScenes: List<CardScenesItem?>?,
    val functionType: String = "",
    val gmtCreate: String = "",
    val cardTitle: String = "",
    val extInfo: ExtInfo
) {
    /**
     * Overrides the generated text to single-quote string fields, so an empty default prints as ''
     * rather than nothing.
     */
    override fun toString(): String {
        return "CardDetail(cardModels=$cardModels, gmtModified='$gmtModified', styleConfig=$styleConfig, cardType='$cardType', cardScenes=$cardScenes, functionType='$functionType', gmtCreate='$gmtCreate', cardTitle='$cardTitle', extInfo=$extInfo)"
    }
}
