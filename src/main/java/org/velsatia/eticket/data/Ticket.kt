/*
 * One ticket's stations, integer price and mileage, and string timestamps.
 */
package org.velsatia.eticket.data

data class Ticket(
    val id: Int,
    val inStationName: String,
    val outStationName: String,
    val price: Int,
    val mileage: Int,
    val createdAt: String,
    val updatedAt: String
)
