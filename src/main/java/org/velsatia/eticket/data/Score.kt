/*
 * Score record whose fields all have defaults, so it can be built with no arguments.
 */
package org.velsatia.eticket.data

data class Score(val id: Int = 0, val userId: String = "", val name: String = "",
                 val value: Int = 0, val type: Boolean = false) {
    override fun toString(): String {
        return "Score(id=$id, userId=$userId, name=$name, value=$value, type=$type)"
    }
}
