/*
 * Room access to the POI table, filtered by its start column: a count, newest-first pages as a
 * Flowable, and deletes.
 */
package org.velsatia.eticket.db.dao

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.Flowable as l_2
import org.velsatia.eticket.data.MyPoiItem

@Dao
interface MapPoiDao : BaseDao<MyPoiItem> {

    @Query(value = "SELECT COUNT(*) FROM POI WHERE start=:type")
    fun getPoiItemSize(type: Int): Int

    /**
     * Page is zero-based, so page 2 with pageSize 20 skips 40 rows and returns rows 41 to 60.
     */
    @Query(value = "SELECT * FROM POI WHERE start=:type ORDER BY time DESC LIMIT :pageSize OFFSET (:page * :pageSize)")
    fun getPoiItemByPage(page: Int, pageSize: Int = 20, type: Int): l_2<List<MyPoiItem>>

    @Query(value = "DELETE FROM POI")
    fun deleteAll()

    /**
     * Returns the number of rows removed.
     */
    @Query(value = "DELETE FROM POI WHERE start=:type")
    fun cleanAllPoiItem(type: Int): Int
}
