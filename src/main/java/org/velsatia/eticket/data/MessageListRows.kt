/*
 * Holds one message entry; every field has a default, so it can be built with no arguments.
 */
package org.velsatia.eticket.data

data class MessageListRows(
    val id: Int = 0,
    val title: String = "",
    val description: String = "",
    val status: Int = 0,
    val creator: String = "",
    val createdAt: String = "",
    val publicAt: String = "",
    val updatedAt: String = "",
    val content: MessageListContent? = null
)
