/*
 * Process-wide singleton created lazily by getInstance under double-checked locking; the class
 * holds no state.
 */
package org.velsatia.eticket.db.repository

class AppRepository private constructor() {
    companion object {

        @Volatile
        private var instance: AppRepository? = null

        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: AppRepository().also { instance = it }
            }

    }
}
