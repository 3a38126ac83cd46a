package org.velsatia.eticket.mvvm.view.fragment

/**
 * Key names for map-related values; whoever writes and reads them must use the same strings.
 */
const val MAP_LONGITUDE:String = "longitude"
const val MAP_LATITUDE:String = "latitude"
const val MAP_CITY_CODE:String = "cityCode" //城市编码
const val MAP_ADDRESS:String = "address"
const val MAP_ZOOM:String = "zoom"

const val WEB_SCHEDULE:String = "page/#/schedule"
