/*
 * Same shape as CardDetail, except that its scenes list holds CardScenesItem8002 entries and it
 * keeps the generated toString.
 */
package org.velsatia.eticket.data

data class CardDetail8002(
    val cardModels: List<CardModelsItem?>?,
    val gmtModified: String = "",
    val styleConfig: StyleConfig,
    val cardType: String = "",
    val cardScenes: List<CardScenesItem8002?>?,
    val functionType: String = "",
    val gmtCreate: String = "",
    val cardTitle: String = "",
    val extInfo: ExtInfo
)
