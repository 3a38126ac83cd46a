/*
 * Wraps exactly one Ticket under the property info.
 */
package org.velsatia.eticket.data

data class TicketInfo(
    val info: Ticket,
)
