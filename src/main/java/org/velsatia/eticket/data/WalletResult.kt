/*
 * Holds one wallet lookup result, with balances and account numbers kept as raw strings.
 */
package org.velsatia.eticket.data

data class WalletResult(
        val CardNo: String = "",
        val CcyCd: String = "",
        val Svc_ID: String = "",
        val Cptl_AccNo: String = "",
        val Avl_Bal: String = "",
        val Book_Bal: String = ""
) {
    /**
     * Prints all six fields in declaration order.
     */
    override fun toString(): String {
        return "WalletResult(CardNo=$CardNo, CcyCd=$CcyCd, Svc_ID=$Svc_ID, Cptl_AccNo=$Cptl_AccNo, Avl_Bal=$Avl_Bal, Book_Bal=$Book_Bal)"
    }
}
