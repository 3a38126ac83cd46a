/*
 * Room entity storing a code seed, its key, a remaining generation count and an expiry stamp;
 * canGenerateCode needs a positive count and an unexpired stamp, and parseExpireTime extracts the
 * stamp from the seed itself.
 */
package org.velsatia.eticket.data

import android.util.Base64
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import org.velsatia.eticket.extentions.getCurrentTime
import org.velsatia.eticket.extentions.toInt

@Entity(tableName = "qr_code_seed", indices = [Index(value = ["seed"], unique = true)])
data class QrCodeSeed(@PrimaryKey(autoGenerate = true) var id: Int, var key: String?,
                      var seed: String?, var qrCodeLimit: Int = 10, var qr_code_expire_date: Int = 0) {
    companion object {
        /**
         * One week of seconds (604800) plus 20, giving 604820; a stamp further ahead of now than
         * this counts as expired.
         */
        val maxExpireTime: Int = 60 * 60 * 24 * 7 + 20

        /**
         * 从码种子中取过期时间: the seed is Base64; bytes 191..194 of it hold the expiry (seconds), big-endian.
         */
        fun parseExpireTime(seed: String): Int {
            val decoded = Base64.decode(seed, Base64.NO_WRAP)
            return byteArrayOf(decoded[191], decoded[192], decoded[193], decoded[194]).toInt()
        }
    }

    /**
     * Expired once now passes the stamp by more than 100 (stamp 1000: now 1100 passes, 1101
     * fails), or when the stamp lies more than maxExpireTime ahead of now.
     */
    private fun isExpired(): Boolean {
        val currentTime: Long = this.getCurrentTime()
        return currentTime - this.qr_code_expire_date - 100 > 0
                || this.qr_code_expire_date - currentTime > maxExpireTime

    }


    fun canGenerateCode(): Boolean {
        return this.qrCodeLimit > 0 && !isExpired()
    }

    override fun toString(): String {
        return "QrCodeSeed(id=$id, key=$key, seed=$seed, qrCodeLimit=$qrCodeLimit, qr_code_expire_date=$qr_code_expire_date)"
    }
}
