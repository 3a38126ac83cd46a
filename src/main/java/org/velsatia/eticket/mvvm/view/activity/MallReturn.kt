/*
 * Response holder: integer code, optional string-keyed data map, and a message defaulting to
 * "success".
 */
package org.velsatia.eticket.mvvm.view.activity

data class MallReturn(
    var code: Int = 0,
    var data: HashMap<String, Any>? = null,
    var msg: String = "success"
)
