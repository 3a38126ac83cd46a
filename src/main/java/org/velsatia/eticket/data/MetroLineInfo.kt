/*
 * Describes a metro line by name, line number and station list, and is Serializable so instances
 * can go through Java serialization.
 */
package org.velsatia.eticket.data

import java.io.Serializable
import java.util.ArrayList

data class MetroLineInfo(
    var name: String,
    var lineNo: String,
    var stations: ArrayList<Station>
) : Serializable {

    // Field-based hash, consistent with the field-based equals below
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + lineNo.hashCode()
        result = 31 * result + stations.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rejects null and any subclass instance, so equality holds only
        // between exact MetroLineInfo objects.
        if (javaClass != other?.javaClass) return false

        other as MetroLineInfo

        if (name != other.name) return false
        if (lineNo != other.lineNo) return false
        // ArrayList equality compares elements pairwise in order, so it relies on Station's own
        // equals.
        if (stations != other.stations) return false

        return true
    }
}
