/*
 * Holds a Result8002 with op, code and memo strings, all empty by default.
 */
package org.velsatia.eticket.data

data class AliPayInsideQrCode8002(
    val result: org.velsatia.eticket.data.Result8002,
    val code: String = "",
    val memo: String="",
    val op: String = ""
)
