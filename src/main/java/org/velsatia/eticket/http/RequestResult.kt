/*
 * Request callback contract: server-reported errors go to onError with a code, and transport
 * failures go to onHttpError.
 */
package org.velsatia.eticket.http

interface RequestResult<T> {
    fun onSuccess(data: T)
    fun onError(errorCode: Int, errorMsg: String?)
    fun onComplete()
    fun onHttpError(t: Throwable)
}
