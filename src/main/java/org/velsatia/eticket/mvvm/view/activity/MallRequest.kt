/*
 * Holds a request's callback name, an extra string and a key-value data payload.
 */
package org.velsatia.eticket.mvvm.view.activity

import java.util.HashMap

data class MallRequest(
    val callback: String? = "",
    val extra: String? = "",
    val data: HashMap<String, Any>? = null
)
