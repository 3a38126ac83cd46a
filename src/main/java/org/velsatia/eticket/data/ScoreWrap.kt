/*
 * Wrapper that nests a single Score under a score field.
 */
package org.velsatia.eticket.data

data class ScoreWrap(val score: Score) {
    override fun toString(): String {
        return "ScoreWrap(score=$score)"
    }
}
