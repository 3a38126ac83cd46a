/*
 * Insert methods shared by the DAOs, typed by the entity T.
 */
package org.velsatia.eticket.db.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy

interface BaseDao<T> {
    /**
     * Default conflict strategy aborts, so a duplicate key throws instead of replacing.
     */
    @Insert
    fun insert(vararg entities: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: List<T>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: T): Long
}
