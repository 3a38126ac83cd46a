/*
 * Room access to the qr_code_seed table, standalone rather than via BaseDao: a replace-on-conflict
 * insert, an update, a Flowable of all rows and a full delete.
 */
package org.velsatia.eticket.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Flowable as l_2
import org.velsatia.eticket.data.QrCodeSeed

@Dao
interface QrCodeSeedDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(qrCodeSeed: QrCodeSeed): Long

    /**
     * Returns rows changed, which is 0 when no row shares the seed's primary key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(qrCodeSeed: QrCodeSeed): Int

    @Query("SELECT * FROM qr_code_seed")
    fun getQrCodeSeed(): l_2<List<QrCodeSeed>>

    @Query("DELETE FROM qr_code_seed")
    fun deleteAll()
}
