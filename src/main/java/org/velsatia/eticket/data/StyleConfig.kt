/*
 * Three string settings, each defaulting to empty.
 */
package org.velsatia.eticket.data

data class StyleConfig(
    val codelogo: String = "",
    val imageUrl: String = "",
    val logoUrl: String = ""
)
