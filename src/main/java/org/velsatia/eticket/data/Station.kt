/*
 * Serializable station record with line, facility and timestamp fields plus a nullable list of
 * export entries; equality and hashing cover every field, while toString shows only the number,
 * name and line fields.
 */
package org.velsatia.eticket.data

import java.io.Serializable

data class Station(var id: Int, var stationNo: String = "", var stationName: String = "",
                   var lineNo: String = "", var lineName: String = "", var eStationName: String = "",
                   var toilet: String = "", var elevator: String = "", var createdAt: String = "",
                   var updatedAt: String = "", var StationProfiles: ArrayList<ExportInformation>?) : Serializable {
    override fun toString(): String {
        return "Station(stationNo='$stationNo', stationName='$stationName', lineNo='$lineNo', lineName='$lineName')"
    }

    /**
     * Compares field by field; the class check rejects null and subclasses, and the profile lists
     * are compared element by element, with two nulls counting as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Station

        if (id != other.id) return false
        if (stationNo != other.stationNo) return false
        if (stationName != other.stationName) return false
        if (lineNo != other.lineNo) return false
        if (lineName != other.lineName) return false
        if (eStationName != other.eStationName) return false
        if (toilet != other.toilet) return false
        if (elevator != other.elevator) return false
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        if (StationProfiles != other.StationProfiles) return false

        return true
    }

    // Hash code built from the same fields that equals compares
    override fun hashCode(): Int {
        // Objects.hash accepts the null profile list; any change to the fields equals compares
        // must be mirrored here so equal stations keep equal hashes.
        return java.util.Objects.hash(id, stationNo, stationName, lineNo, lineName, eStationName,
                toilet, elevator, createdAt, updatedAt, StationProfiles)
    }
}
