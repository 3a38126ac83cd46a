/*
 * Room queries over the ads table keyed by showPosition, read once as a plain list or as an
 * Observable, plus a delete for one position.
 */
package org.velsatia.eticket.db.dao

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.Observable as ab
import org.velsatia.eticket.data.Ads

@Dao
interface AdsDao : BaseDao<Ads> {


    @Query(value = "SELECT * FROM ads WHERE showPosition=:type")
    fun getAdsByType(type: Int): List<Ads>


    @Query(value = "SELECT * FROM ads WHERE showPosition=:type")
    fun getAdsByTypeRx(type: Int): ab<List<Ads>>


    @Query(value = "DELETE FROM ads WHERE showPosition=:type")
    fun deleteByType(type: Int)

}
