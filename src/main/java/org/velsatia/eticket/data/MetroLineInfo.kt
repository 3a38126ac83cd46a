package org.velsatia.eticket.data

import java.io.Serializable
import java.util.ArrayList

/**
 * Serializable, so the whole line, stations list included, can be written out as one object.
 */
data class MetroLineInfo(
    var name: String,
    var lineNo: String,
    var stations: ArrayList<Station>
) : Serializable {

    // Identity-based hash, unlike the field-based equals below
    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a subclass instance never equals a MetroLineInfo.
        if (javaClass != other?.javaClass) return false

        other as MetroLineInfo

        if (name != other.name) return false
        if (lineNo != other.lineNo) return false
        // List equality is element by element and order-sensitive.
        if (stations != other.stations) return false

        return true
    }
}
