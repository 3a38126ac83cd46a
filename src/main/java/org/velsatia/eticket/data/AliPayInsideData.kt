/*
 * Holds a payment result plus optional status fields, which default to empty.
 */
package org.velsatia.eticket.data

data class AliPayInsideData (
    val result: String,
    val op : String = "",
    val code: String = "",
    val memo: String ="",
    val resultCode: String = ""
) {
    /**
     * Quotes every field except result in the text form.
     */
    override fun toString(): String {
        return "AliPayInsideData(result=$result, op='$op', code='$code', memo='$memo', resultCode='$resultCode')"
    }
}
