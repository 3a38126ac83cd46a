/*
 * Robolectric checks of rules that need no screen: the String validators for phone, password and
 * e-mail, and the MD5 used for passwords. They also cover QrCodeSeed's code limit and expiry
 * window and parseExpireTime's reading of an expiry from a Base64 blob. The last test covers
 * SpHelper's invoice and mall-sign preferences. The Before and After pair makes the RxJava io and
 * Android main schedulers run work inline on the calling thread and then restores them.
 */
package org.velsatia.eticket.core

import android.util.Base64
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.data.QrCodeSeed
import org.velsatia.eticket.extentions.toMD5
import org.velsatia.eticket.extentions.verifyEmail
import org.velsatia.eticket.extentions.verifyPhoneNum
import org.velsatia.eticket.extentions.verifyPwd

/** The input rules, the MD5 the passwords are sent as, the QR seed's limit and expiry, and the prefs. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    @Before
    fun syncSchedulers() {
        // trampoline runs each task on the current thread, so anything scheduled during a test
        // finishes before the call returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun resetSchedulers() {
        // Without the resets, the inline schedulers would stay installed for whatever runs next in
        // the same process.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun inputRulesAndMd5() {
        assertTrue("13812345678".verifyPhoneNum())
        // An 11-digit number with a second digit of 2 is refused; one digit short is refused as
        // well.
        assertFalse("12812345678".verifyPhoneNum())
        assertFalse("1381234567".verifyPhoneNum())
        // A password needs both letters and digits: "abc123" passes, while all-digit and
        // all-letter strings fail, and so does "ab12", which is too short despite having both.
        assertTrue("abc123".verifyPwd())
        assertFalse("123456".verifyPwd())
        assertFalse("abcdef".verifyPwd())
        assertFalse("ab12".verifyPwd())
        assertTrue("rider.one@metro-mail.cn".verifyEmail())
        assertFalse("rider@metro".verifyEmail())
        assertEquals("e10adc3949ba59abbe56e057f20f883e", "123456".toMD5())
    }

    @Test
    fun seedCodesRunOutAndExpire() {
        // Current time in whole seconds, the unit used for qr_code_expire_date.
        val now = (System.currentTimeMillis() / 1000).toInt()
        val seed = QrCodeSeed(0, "k", "s", qr_code_expire_date = now + 3600)
        // A seed built without a limit starts at 10.
        assertEquals(10, seed.qrCodeLimit)
        assertTrue(seed.canGenerateCode())
        seed.qrCodeLimit = 0
        assertFalse(seed.canGenerateCode())
        // Past expiry is tolerated for a short while: 50 s after it codes still work, 101 s after
        // they don't.
        assertFalse(QrCodeSeed(0, "k", "s", 10, now - 101).canGenerateCode())
        assertTrue(QrCodeSeed(0, "k", "s", 10, now - 50).canGenerateCode())
        // An expiry more than maxExpireTime ahead of now, here by 60 s, is also refused.
        assertFalse(QrCodeSeed(0, "k", "s", 10, now + QrCodeSeed.maxExpireTime + 60).canGenerateCode())

        // 200 zero bytes with the expiry written as a big-endian int at offsets 191 to 194.
        // parseExpireTime must read exactly that value back from the Base64 text, encoded without
        // line breaks.
        val bytes = ByteArray(200).also { ByteBuffer.wrap(it, 191, 4).putInt(now + 7200) }
        assertEquals(now + 7200, QrCodeSeed.parseExpireTime(Base64.encodeToString(bytes, Base64.NO_WRAP)))
    }

    @Test
    fun prefsKeepInvoiceAndMallSigns() {
        val sp = SpHelper.getInstance()
        // The address is not passed, and is read back below as an empty string.
        sp.saveInvoice("Metro Ltd", "91410100", email = "bill@metro-mail.cn")
        var saved: List<String?> = emptyList()
        // The callback receives seven values; only title, tax number, address and e-mail are
        // checked.
        sp.getInvoice { title, tax, address, _, _, _, email -> saved = listOf(title, tax, address, email) }
        assertEquals(listOf("Metro Ltd", "91410100", "", "bill@metro-mail.cn"), saved)

        sp.saveMallSign("sign-a")
        sp.saveMallUserSign("user-sign-b")
        assertEquals("sign-a", sp.getMallSign())
        // removeMallSign clears only the mall sign, which then reads as ""; the user sign is kept.
        sp.removeMallSign()
        assertEquals("", sp.getMallSign())
        assertEquals("user-sign-b", sp.getMallUserSign())
    }
}
