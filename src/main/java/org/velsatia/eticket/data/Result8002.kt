/*
 * Response value pairing a wallet jump link with card details; only the link has a default.
 */
package org.velsatia.eticket.data

data class Result8002(val jumpWalletUrl: String = "", val cardDetail: CardDetail8002) {
    override fun toString(): String {
        return "Result8002(jumpWalletUrl=$jumpWalletUrl, cardDetail=$cardDetail)"
    }
}
