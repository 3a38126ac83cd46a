/*
 * Holds card URLs, description text and settings for result polling, all kept as strings in
 * read-only properties.
 */
package org.velsatia.eticket.data

/**
 * Every property has a default, so callers may pass any subset by name.
 */
data class ExtInfo(
    val cardHistoryRecordUrl: String = "",
    val userCenterIconUrl: String = "",
    val showResultPollingSec: String = "",
    val cardDetailUrl: String = "",
    val cardApplyUrl: String = "",
    val cardDescText: String = "",
    val showOrderResultPollingSec: String = "",
    val showOrderResultPollingMaxSec: String = "",
    val showResultPollingMaxSec: String = "",
    val cardHistoryRecordIconUrl: String = "",
    val showOrderResult: String = "",
    val showResult: String = ""
)
