/*
 * Message content made of an integer type plus link and custom strings.
 */
package org.velsatia.eticket.data

data class MessageListContent(
        val type: Int = 0,
        val link: String = "",
        val custom: String = ""
)
