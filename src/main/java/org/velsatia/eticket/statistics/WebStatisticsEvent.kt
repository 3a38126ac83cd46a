package org.velsatia.eticket.statistics

/** An event sent by an H5 page (JSON): type, the chain of sub-events, event id and stay time, all as strings. */
data class WebStatisticsEvent(
    val eventType: String,
    val eventArray: ArrayList<WebStatisticsEventMap>,
    val eventID: String,
    val stay: String
)

data class WebStatisticsEventMap(
    val eventDesc: String?,
    val eventKey: String
)
