package org.velsatia.eticket.mvvm.view.activity

/**
 * File-level keys, so any activity in this package can share them.
 */
const val STATION = "station"
const val STATION_NAME = "station_name"
