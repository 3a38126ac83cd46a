/*
 * Holds the result of a phone number check; isRegistered defaults to false and promptMsg to empty.
 */
package org.velsatia.eticket.data

data class CheckPhoneNum(
    val promptMsg: String = "",
    val isRegistered: Boolean = false
)
