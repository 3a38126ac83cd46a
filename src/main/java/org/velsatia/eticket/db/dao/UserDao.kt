/*
 * Room access to USER_INFO: all rows as a Flowable, an asynchronous replace-on-conflict insert,
 * and a full delete.
 */
package org.velsatia.eticket.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable as l_2
import io.reactivex.Single as s
import org.velsatia.eticket.data.UserInfo

@Dao
interface UserDao : BaseDao<UserInfo> {

    @Query("SELECT * FROM USER_INFO")
    fun getUser(): l_2<List<UserInfo>>

    /**
     * The Single defers the write until subscribed; its Long is the inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(userInfo: UserInfo): s<Long>

    @Query(value = "DELETE FROM USER_INFO")
    fun deleteAll()
}
