/*
 * Emits the expiry time read from a Base64 code seed and then completes, but emits nothing if the
 * emitter is already disposed.
 */
package org.velsatia.eticket.mvvm.viewmodel

import android.util.Base64
import io.reactivex.ObservableEmitter as ad
import io.reactivex.ObservableOnSubscribe as ae
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.toInt

/**
 * 从码种子中取过期时间
 * @param mSeed 码种子
 */
internal class ExpiredTimeOnSubscribe(private val mSeed: String) : ae<Int> {
    override fun subscribe(emitter: ad<Int>) {
        if (!emitter.isDisposed) {
            val decoded = Base64.decode(mSeed, Base64.NO_WRAP)
            // 过期时间位于下标191~194的4个字节
            val result = byteArrayOf(decoded[191], decoded[192], decoded[193], decoded[194]).toInt()
            logI("码种子中对过期时间:$result")
            emitter.onNext(result)
            emitter.onComplete()
        }
    }
}
