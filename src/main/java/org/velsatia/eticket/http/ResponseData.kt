/*
 * Generic backend envelope. content may be null and message defaults to empty. Code 0 (STATUS_SU)
 * is the success value that MConsumer checks.
 */
package org.velsatia.eticket.http

data class ResponseData<D>(var content: D?, var code: Int, var message: String = "") {
    companion object {
        const val STATUS_SU = 0
        const val STATUS_OVER_TIME = 1 // 时间限制
        const val STATUS_MUTIL_LOGIN = 1004 //多机登陆
    }
}
