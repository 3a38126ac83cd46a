/*
 * Holds a numeric push type, text content and a string map of extra data.
 */
package org.velsatia.eticket.data

import java.util.HashMap

data class ExtraBean(
    val pushType: Int = 0,
    val content: String = "",
    val data: HashMap<String, String>
)
