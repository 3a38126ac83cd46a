/*
 * Holds a protocol's name, context, version and read flag, each immutable and defaulting to empty
 * or false.
 */
package org.velsatia.eticket.mall.data

data class MallProtocol(
    val name: String = "",
    val context: String = "",
    val isRead: Boolean = false,
    val version: String = "",
)
