/*
 * Pairs a card code, empty by default, with its CardDetail and CardConfig.
 */
package org.velsatia.eticket.data

data class AliPayInsideQrCode(
    val cardCode: String = "",
    val cardDetail: org.velsatia.eticket.data.CardDetail,
    val cardConfig: org.velsatia.eticket.data.CardConfig
) {
    /**
     * Only cardCode is quoted; the nested objects print their own text.
     */
    override fun toString(): String {
        return "AliPayInsideQrCode(cardCode='$cardCode', cardDetail=$cardDetail, cardConfig=$cardConfig)"
    }
}
