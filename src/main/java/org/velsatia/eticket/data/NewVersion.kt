/*
 * Holds two nullable Version values, appVersion and grayVersion, plus isGray, which defaults to
 * false.
 */
package org.velsatia.eticket.data

data class NewVersion(
    val appVersion: Version?,
    val grayVersion: Version?,
    val isGray: Boolean = false
)
