/*
 * Wraps one extras string, which defaults to empty when it is omitted.
 */
package org.velsatia.eticket.data

data class JpushBean(val extras : String = "")
