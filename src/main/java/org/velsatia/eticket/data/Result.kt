/*
 * Plain result holder pairing a result text with its code, both defaulting to empty.
 */
package org.velsatia.eticket.data

data class Result(val result: String = "", val resultCode: String = "") {
    override fun toString(): String {
        return "Result(result='$result', resultCode='$resultCode')"
    }
}
