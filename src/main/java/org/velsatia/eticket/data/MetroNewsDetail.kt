/*
 * One news item's fields, each defaulted so no-argument construction works.
 */
package org.velsatia.eticket.data

data class MetroNewsDetail(
    val id: Int = 0,
    val title: String = "",
    val cover: String = "",
    val content: String = ""
)
