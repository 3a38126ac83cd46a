/*
 * Turns an encrypted, Base64-encoded user-info string into a string map. Decryption runs inside
 * fromCallable, so the work starts on subscription and transformThread decides the threads.
 * aesDecrypt applies AES in CBC mode with PKCS5 padding, decodes the plaintext as UTF-8 and parses
 * it as JSON. Any exception inside aesDecrypt is logged and turned into a null result.
 */
package org.velsatia.eticket.mvvm.model

import android.util.Base64
import io.reactivex.Observable
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.utilities.JsonUtil
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class DecryptUserInfoModel {
    fun decrypt(certDetail: String): Observable<Map<String, String>?> {
        return Observable.fromCallable {
            aesDecrypt(
                certDetail,
                "AES_KEY_16_CHARS",
                "AES_IV_16_CHARS_"
            )
        }.transformThread()
    }

    /**
     * AES/CBC 解密后将 JSON 解析为 Map，失败时返回 null
     */
    private fun aesDecrypt(input: String, pwd: String, iv: String): Map<String, String>? {
        try {
            // The key's byte length selects the AES variant; a length other than 16, 24 or 32
            // makes init throw, which the catch handles.
            val keyspec = SecretKeySpec(pwd.toByteArray(Charset.forName("ASCII")), "AES")
            val instance = Cipher.getInstance("AES/CBC/PKCS5Padding")
            // CBC needs a 16-byte IV; these bytes use the platform default charset, unlike the
            // key.
            val ivspec = IvParameterSpec(iv.toByteArray())
            instance.init(Cipher.DECRYPT_MODE, keyspec, ivspec)
            val doFinalByte = instance.doFinal(Base64.decode(input, Base64.DEFAULT))
            val result = doFinalByte.toString(Charset.forName("utf-8"))
            return JsonUtil.getInstance().gson().fromJson<Map<String, String>>(result, MutableMap::class.java)
        } catch (e: Exception) {
            logI("解密错误:${e.message}", "decrypt")
        }
        return null
    }
}
