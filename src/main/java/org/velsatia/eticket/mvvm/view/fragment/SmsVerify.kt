/*
 * Mutable, Serializable data holder for three string values, each defaulting to empty.
 */
package org.velsatia.eticket.mvvm.view.fragment

import java.io.Serializable

data class SmsVerify (
    var token:String = "",
    var sessionId:String = "",
    var sig:String = ""
    ):Serializable
