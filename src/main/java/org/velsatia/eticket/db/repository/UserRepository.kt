/*
 * Singleton that hands out the USER_INFO Flowable from UserDao unchanged; the DAO passed on the
 * first getInstance call is the one kept for all later calls.
 */
package org.velsatia.eticket.db.repository

import io.reactivex.Flowable as l_2
import org.velsatia.eticket.data.UserInfo
import org.velsatia.eticket.db.dao.UserDao

class UserRepository private constructor(private val userDao: UserDao) {
    companion object {

        @Volatile
        private var instance: UserRepository? = null

        fun getInstance(userDao: UserDao) =
            instance ?: synchronized(this) {
                instance ?: UserRepository(userDao).also { instance = it }
            }

    }

    fun getUser(): l_2<List<UserInfo>> = userDao.getUser()
}
