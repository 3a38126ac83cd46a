/*
 * Record with a station id that implements java.io.Serializable. Nullable text fields default to
 * empty and ids default to zero. building has no default, so every constructor call must pass it,
 * even as null.
 */
package org.velsatia.eticket.data

import java.io.Serializable

data class ExportInformation(
    val createdAt: String? = "",
    val street: String? = "",
    val transit: String? = "",
    val name: String? = "",
    val id: Int = 0,
    val building: String?,
    val stationId: Int = 0,
    val updatedAt: String? = "",
    val toilet: String? = "",
    val elevator: String? = ""
):Serializable
