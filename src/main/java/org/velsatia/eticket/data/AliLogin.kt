/*
 * Holds a login response: existence flag, code, app token and user.
 */
package org.velsatia.eticket.data

data class AliLogin(
    var isExist: Boolean = false,
    var code: String = "",
    var app_token: String = "",
    var user: User,
)
