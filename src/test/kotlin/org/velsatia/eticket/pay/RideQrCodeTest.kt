/*
 * Tests the ride-QR page for each pay method the test backend supports, in a shared order. Each
 * test first signs in a fresh user with chosen pay accounts, then hosts TravelQrCodeFragment in
 * PayHost. It then polls both the page's views and the QR seed table in Room. To force a seed to
 * be used up or expired, the tests edit that table directly and then trigger a manual refresh;
 * such refreshes must be at least 3 s apart.
 */
package org.velsatia.eticket.pay

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.velsatia.eticket.R
import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.data.QrCodeSeed
import org.velsatia.eticket.db.AppDatabase
import org.velsatia.eticket.mvvm.view.fragment.TravelQrCodeFragment
import org.velsatia.eticket.until

/** The ride-QR page (MainActivity's third tab) for each pay method the stand-ins let run. */
@RunWith(RobolectricTestRunner::class)
class RideQrCodeTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each read queries the seed table on an io thread, and blockingFirst takes the table as it is
     * at that moment.
     */
    private val seeds get() = onWorker { AppDatabase.getInstance(app).qrCodeSeedDao().getQrCodeSeed().blockingFirst() }

    private fun openQrPage(): TravelQrCodeFragment {
        val host = Robolectric.buildActivity(PayHost::class.java).setup().get()
        val page = TravelQrCodeFragment.newInstance()
        // commitNow attaches the fragment and builds its view before this method returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        Thread.sleep(500) // MainActivity resumes its tab at the first window focus, after the stored seeds were read
        idle()
        // Called by hand because PayHost is a plain activity, not the MainActivity that resumes
        // the tab itself.
        page.onMResume()
        return page
    }

    private fun TravelQrCodeFragment.shows(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    private fun TravelQrCodeFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun TravelQrCodeFragment.refreshAfterThrottle() {
        // 4.1 s clears the 3-second minimum with some margin.
        Thread.sleep(4_100) // manual refreshes are at least 3 whole seconds apart
        idle() // the page has seen the stored seed change
        requireView().findViewById<View>(R.id.tv_refresh).performClick()
    }

    @Test
    fun seedCodeServesTenUsesThenExpiresAndRefreshes() {
        signInNewUser("5002")
        val page = openQrPage()
        // Showing the first code uses one of ten uses, so the limit reads 9; the manual refresh
        // below brings it to 8.
        until { page.shows(R.id.ll_qr_code) && seeds.singleOrNull()?.qrCodeLimit == 9 }
        val first = seeds.single()
        // The stored expiry must equal the time parsed from the seed string itself.
        assertEquals(QrCodeSeed.parseExpireTime(first.seed!!), first.qr_code_expire_date)
        assertEquals(page.getString(R.string.pay_method_we_chat), page.text(R.id.tv_payment_method))

        page.requireView().findViewById<View>(R.id.tv_refresh).performClick() // the first manual refresh runs at once
        until { seeds.single().qrCodeLimit == 8 }

        // the tenth code of a seed uses it up; the next refresh fetches a new seed
        onWorker { AppDatabase.getInstance(app).qrCodeSeedDao().update(seeds.single().apply { qrCodeLimit = 1 }) }
        page.refreshAfterThrottle()
        until { seeds.isEmpty() }
        page.refreshAfterThrottle()
        until { seeds.singleOrNull()?.let { it.seed != first.seed && it.qrCodeLimit == 9 } == true }

        // an expired seed is dropped for a new one
        val second = seeds.single()
        // The expiry is set 101 s in the past, one second beyond the grace period.
        onWorker { AppDatabase.getInstance(app).qrCodeSeedDao().update(second.apply { qr_code_expire_date = (System.currentTimeMillis() / 1000).toInt() - 101 }) } // past its 100 s grace
        page.refreshAfterThrottle()
        until { seeds.singleOrNull()?.let { it.seed != second.seed && it.qrCodeLimit == 9 } == true }
        assertTrue(page.shows(R.id.ll_qr_code))
    }

    @Test
    fun unionPayAndWalletCodesComeFromTheirSeeds() {
        // Each pass signs in a new user, which replaces the previous user's seeds and accounts,
        // and opens a new page.
        for ((method, label) in listOf("5100" to R.string.pay_method_cloud_pay, "6000" to R.string.pay_method_wallet)) {
            signInNewUser(method)
            val page = openQrPage()
            until { page.shows(R.id.ll_qr_code) && seeds.singleOrNull()?.qrCodeLimit == 9 }
            assertEquals(page.getString(label), page.text(R.id.tv_payment_method))
        }
    }

    @Test
    fun noPayAccountShowsTheNoMethodLayout() {
        signInNewUser()
        val page = openQrPage()
        // With no pay account, the error layout shows and its button offers binding.
        until { page.shows(R.id.ll_error) }
        assertEquals(page.getString(R.string.no_default_pay_method), page.text(R.id.tv_error_msg))
        assertEquals(page.getString(R.string.go_binding), page.text(R.id.tv_error_btn))
    }

    @Test
    fun arrearsShowTheReplenishLayout() {
        // Each pay method has its own arrears notice text.
        val notices = mapOf("5002" to R.string.go_we_chat_replenishment_notice, "6000" to R.string.wallet_payment_reminder,
            "5100" to R.string.flash_pay_replenishment_notice, "5003" to R.string.payment_reminder)
        for ((method, notice) in notices) {
            val phone = signInNewUser(method)
            TestBackend.server.ride(phone, "0101", "0103") // charged, not yet deducted
            val page = openQrPage()
            until { page.shows(R.id.ll_error) }
            assertEquals(method, page.getString(notice), page.text(R.id.tv_error_msg))
            // While arrears are unpaid, no seed is stored.
            assertTrue(seeds.isEmpty())
        }
    }

    @Test
    fun bankAndAlipayCodesGoThroughTheirStandIns() {
        signInNewUser("5003")
        val dragon = openQrPage()
        until { dragon.shows(R.id.ll_qr_code) }
        assertEquals(dragon.getString(R.string.pay_method_dragon_pay), dragon.text(R.id.tv_payment_method))

        // Alipay Inside: no Alipay authorisation in the app, so it asks for one instead of a code
        signInNewUser("5001")
        val ali = openQrPage()
        // Waits for both the authorisation dialog and the retry layout, because they may appear in
        // either order.
        until { ShadowDialog.getLatestDialog()?.isShowing == true && ali.shows(R.id.ll_retry) }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(ali.getString(R.string.error_ali_pay_authorization), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // No ride code is shown while the authorisation is missing.
        assertNotEquals(View.VISIBLE, ali.requireView().findViewById<View>(R.id.ll_qr_code).visibility)
    }
}
