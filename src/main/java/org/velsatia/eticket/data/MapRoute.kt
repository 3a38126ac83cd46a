package org.velsatia.eticket.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows only one row for each start and end title pair.
 */
@Entity(tableName = "line", indices = [Index(value = ["startTitle", "endTitle"], unique = true)])
data class MapRoute(
        var time: Long = 0L,
        var startTitle: String = "",
        var startLat: Double = 0.0,
        var startLon: Double = 0.0,
        var endTitle: String = "",
        var endLat: Double = 0.0,
        var endLon: Double = 0.0,
        var cityCode: String = "",
        @PrimaryKey(autoGenerate = true)
        var id: Int = 0
)
