package org.velsatia.eticket.liveeventbus

import androidx.lifecycle.MutableLiveData

/**
 * App-wide events by key ("shouldRefresh", "get_qr_code_force", "getInStationOrGetOut"): every
 * caller of with(key) gets the same LiveData, so a value posted under a key reaches that key's
 * observers.
 */
class LiveEventBus private constructor() {

    private val bus = HashMap<String, MutableLiveData<Any>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> =
        bus.getOrPut(key) { MutableLiveData() } as MutableLiveData<T>

    fun with(key: String): MutableLiveData<Any> = with(key, Any::class.java)

    companion object {
        private val INSTANCE = LiveEventBus()

        @JvmStatic
        fun get(): LiveEventBus = INSTANCE
    }
}
