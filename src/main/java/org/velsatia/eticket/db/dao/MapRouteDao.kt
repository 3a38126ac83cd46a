/*
 * Room access to the LINE table: a row count, newest-first pages by time as a Flowable, and two
 * ways to clear it.
 */
package org.velsatia.eticket.db.dao

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.Flowable as l_2
import org.velsatia.eticket.data.MapRoute

@Dao
interface MapRouteDao : BaseDao<MapRoute> {

    @Query(value = "SELECT COUNT(*) FROM LINE")
    fun getRouteSize(): Int

    @Query(value = "SELECT * FROM LINE ORDER BY time DESC LIMIT :pageSize OFFSET (:page * :pageSize)")
    fun getRouteByPage(page: Int, pageSize: Int = 20): l_2<List<MapRoute>>

    /**
     * Returns the number of rows removed; deleteAll runs the same statement without a count.
     */
    @Query(value = "DELETE FROM LINE")
    fun cleanAllRoute(): Int

    @Query(value = "DELETE FROM LINE")
    fun deleteAll()
}
