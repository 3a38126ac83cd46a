/*
 * Carries button labels, an action URL, an error code, a type, tips and the cleanCard flag.
 */
package org.velsatia.eticket.data

data class Indicator(
        val defaultButton: String = "",
        val cleanCard: Boolean = false,
        val actionButton: String = "",
        val actionUrl: String = "",
        val errorCode: String = "",
        val type: String = "",
        val tips: String = ""
)
