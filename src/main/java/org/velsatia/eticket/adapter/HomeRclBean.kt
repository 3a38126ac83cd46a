package org.velsatia.eticket.adapter

/**
 * Holds the icon and title resource ids for one home tab.
 */
data class HomeRclBean(val imgRes: Int, val textRes: Int)
