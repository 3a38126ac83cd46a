/*
 * Wraps one Indicator; the data class supplies equality, hashing and text form.
 */
package org.velsatia.eticket.data

data class AliPayInsideError8000(
    val indicator: org.velsatia.eticket.data.Indicator
)
