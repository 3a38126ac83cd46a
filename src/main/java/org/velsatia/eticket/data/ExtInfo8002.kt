/*
 * Holds authorisation and card URLs plus settings for result and QR-result polling, all as
 * strings.
 */
package org.velsatia.eticket.data

/**
 * Defaults on every property let it be built with no arguments.
 */
data class ExtInfo8002(
    val userAuthUrl: String = "",
    val showResultPollingSec: String = "",
    val cardDetailUrl: String = "",
    val showQRResult: String = "",
    val showQRResultPollingMaxSec: String = "",
    val cardApplyUrl: String = "",
    val showResult: String = "",
    val showResultPollingMaxSec: String = "",
    val showQRResultPollingSec: String = ""
)
