/*
 * Room entity for the poi table, with one row per point holding its coordinates, title and other
 * fields.
 */
package org.velsatia.eticket.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * poiId is both the primary key and uniquely indexed.
 */
@Entity(tableName = "poi", indices = [Index(value = ["poiId"], unique = true)])
data class MyPoiItem(
    @PrimaryKey
    var poiId: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var title: String = "",
    var typeCode: String = "",
    var snippet: String = "",
    var time: Long = 0L,
    var start: Int = 0
)
