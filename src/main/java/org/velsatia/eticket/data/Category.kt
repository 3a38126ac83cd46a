/*
 * Pairs a type string with a category string, both defaulting to empty.
 */
package org.velsatia.eticket.data

data class Category(
    val type: String = "",
    val category: String = ""
)
