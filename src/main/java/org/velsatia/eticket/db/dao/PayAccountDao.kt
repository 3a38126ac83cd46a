/*
 * Room reads every pay_account row as a Flowable and clears the table; inserts come from BaseDao.
 */
package org.velsatia.eticket.db.dao

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.Flowable as l_2
import org.velsatia.eticket.data.PayAccount

@Dao
interface PayAccountDao : BaseDao<PayAccount> {
    @Query("SELECT * FROM pay_account")
    fun getAllPayAccount(): l_2<List<PayAccount>>

    @Query("DELETE FROM pay_account")
    fun deleteAll()
}
