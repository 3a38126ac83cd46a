/*
 * Holds a wallet result as seven fields, all strings except the integer type; toString prints each
 * field by name with its value.
 */
package org.velsatia.eticket.data

data class WalletReturnData(
    val Crdt_No: String,
    val Cst_Nm: String,
    val Svc_ID: String,
    val Cptl_AccNo: String,
    val Open_ID: String,
    val IsOpenFacePay: String,
    val type: Int
) {
    override fun toString(): String {
        return "WalletReturnData(Crdt_No='$Crdt_No', Cst_Nm='$Cst_Nm', Svc_ID='$Svc_ID', Cptl_AccNo='$Cptl_AccNo', Open_ID='$Open_ID', IsOpenFacePay='$IsOpenFacePay', type=$type)"
    }
}
