/*
 * Wraps a single MetroNewsDetail in the info field, with no default.
 */
package org.velsatia.eticket.data

data class MetroNewsInfo(
    val info: MetroNewsDetail
)
