package org.velsatia.eticket.mvvm.view.activity

/**
 * 跳转link及地图参数的key
 */
const val WEB_SCHEDULE = "page/#/schedule"

/**
 * Keys for the map parameters. Senders and readers must use the same strings.
 */
const val MAP_CITY_CODE = "cityCode"
const val MAP_LATITUDE = "latitude"
const val MAP_LONGITUDE = "longitude"
const val MAP_ZOOM = "zoom"
const val MAP_ADDRESS = "address"
