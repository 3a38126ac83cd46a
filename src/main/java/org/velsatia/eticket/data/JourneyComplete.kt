/*
 * Wraps one message string, which is empty when none is given.
 */
package org.velsatia.eticket.data

data class JourneyComplete(val msg : String = "")
