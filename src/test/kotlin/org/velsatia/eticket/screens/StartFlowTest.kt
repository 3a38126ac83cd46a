/*
 * Drives the app's start screens through Robolectric and checks where each one leads. Every test
 * begins from ScreensEnv.freshInstall(), and the cleanup removes cached ads of type 1. Routing is
 * read from the application's queue of started intents, and each read takes that intent off the
 * queue. The shared fixtures are the backend seed, the landing tab and two preference keys. Any
 * test that changes the seed or the landing tab puts the original value back in a finally block,
 * so later tests see the seed as it was.
 */
package org.velsatia.eticket.screens

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.children
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.db.AppDatabase
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import org.velsatia.eticket.mvvm.view.activity.SplashActivity
import org.velsatia.eticket.mvvm.view.activity.WelcomeActivity
import org.velsatia.eticket.until
import org.velsatia.eticket.widget.AgreementDialog
import org.velsatia.eticket.widget.UpdateDialog
import java.io.File

/** The app's start as Android runs it: launcher splash → welcome / start ad / main screen, and its gates. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {

    /**
     * Both tests that use this array grant or deny the two permissions together. The denial test
     * answers for them in this same order.
     */
    private val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    private val app = RuntimeEnvironment.getApplication()

    /**
     * This preference store holds the two flags read below: "welcome_info_view" (set by the
     * welcome pages) and "user_protocol_agree" (set by the agreement dialog).
     */
    private fun extra() = ScreensEnv.extraPrefs()

    @Before
    fun freshInstall() = ScreensEnv.freshInstall()

    /**
     * Waits until the application has started any activity, then returns that activity's simple
     * name. For example, "org.velsatia.eticket.mvvm.view.activity.WelcomeActivity" becomes
     * "WelcomeActivity". The intent is taken off the queue, so calling this twice waits for two
     * separate starts.
     */
    private fun nextScreen(): String {
        var next: Intent? = null
        until { shadowOf(app).nextStartedActivity.also { next = it } != null }
        return next!!.component!!.className.substringAfterLast('.')
    }

    /** Room refuses the main thread: the test's own database work runs on another one. */
    private fun offMain(work: () -> Unit) = Thread(work).apply { start() }.join()

    /**
     * Removes cached ads of type 1 so that no ad is still cached when the next test's splash
     * screen runs.
     */
    @After
    fun clearAds() = offMain { AppDatabase.getInstance(app).adsDao().deleteByType(1) }

    @Test
    fun firstRunOfTheVersionOpensTheWelcomePagesWhichMarkThemViewed() {
        // After freshInstall() the welcome flag is unset, so the splash screen must route to the
        // welcome pages.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals("WelcomeActivity", nextScreen())

        // Simply creating the welcome screen is enough to record "2.2.8" under the flag. No page
        // has to be swiped or skipped.
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        assertEquals("2.2.8", extra().getString("welcome_info_view", null))
    }

    @Test
    fun grantedPermissionsGoToTheStartAdWhenOneIsCachedElseToTheMainScreen() {
        // Marking the welcome pages as seen and granting both permissions means the ad cache alone
        // decides the route.
        extra().edit().putString("welcome_info_view", "2.2.8").commit()
        shadowOf(app).grantPermissions(*perms)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals("MainActivity", nextScreen())
        // a resume after the start asks nothing again and opens no second main screen
        splash.pause().resume()
        // Idling the main looper runs anything the resume posted. Only after that does an empty
        // queue show that no second start happened.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)

        // The ad row below stores this file's path. Deleting the file later is the only change
        // between the AdActivity run and the MainActivity run.
        val image = File(app.filesDir, "ad.png").apply { writeBytes(ByteArray(8)) }
        offMain {
            AppDatabase.getInstance(app).adsDao().insert(Ads(0, 7, "", "", 0, "ad", "1", "1", 3, 1, 1, image.path, 0, "", ""))
        }
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals("AdActivity", nextScreen())

        // A cached ad whose picture is gone is not shown.
        assertTrue(image.delete())
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals("MainActivity", nextScreen())
    }

    @Test
    fun deniedPermissionsShowThePermissionDialogAndGoNowhere() {
        extra().edit().putString("welcome_info_view", "2.2.8").commit()
        shadowOf(app).denyPermissions(*perms)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The system asks; the user refuses.
        var asker: androidx.fragment.app.Fragment? = null
        // Waits for the fragment tagged "RxPermissionsStandIn" to be attached to the splash
        // screen. The test then feeds that fragment the user's answer directly, in place of a
        // system dialog.
        until { splash.supportFragmentManager.findFragmentByTag("RxPermissionsStandIn").also { asker = it } != null }
        // Both results are DENIED, in the same order as perms, which leads the splash screen to
        // its settings-oriented dialog.
        asker!!.onRequestPermissionsResult(42, perms, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        // The check after this one drains every started intent. It only passes when none of them
        // belongs to the app's own package.
        assertEquals(app.getString(R.string.permissions_dialog_content_setting), message.text.toString())
        // Only the system's permission screen was asked for, no screen of the app.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.packageName == app.packageName })
    }

    @Test
    fun aNeverSignedInUserOpensTheMeTabWithoutBeingToldTheLoginExpired() {
        // Nobody signs in after freshInstall(), so the Me tab is opened by a user who never signed
        // in.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_me).performClick()
        // Waits until the name field shows the not-logged-in text. At that point the Me tab has
        // finished loading for an anonymous user.
        until { main.findViewById<TextView>(R.id.tv_name)?.text?.toString() == app.getString(R.string.not_login) }
        assertTrue(SpHelper.instance.getMallSign().isNullOrEmpty()) // no mall sign is asked for no user
        val expired = app.getString(R.string.login_over_time)
        // Scans every dialog shown during the test, not only the latest one. A login-expired
        // message that was shown and then covered by another dialog would still fail this check.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == expired })
    }

    @Test
    fun theAgreementGatesTheLandingTabTheBackendPicks() {
        // The backend is told to pick tab "3". The finally block resets it to "0" so that later
        // tests land on the default tab.
        ScreensEnv.setLandingTab("3")
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            until { ShadowDialog.getLatestDialog()?.isShowing == true }
            val agreement = ShadowDialog.getLatestDialog()
            assertTrue(agreement is AgreementDialog)
            // Accepting the agreement is what stores the flag checked on the next line, and what
            // lets the landing start happen.
            agreement.findViewById<android.view.View>(R.id.tv_dialog_agreement_ensure).performClick()
            assertTrue(extra().getBoolean("user_protocol_agree", false))

            var landing: Intent? = null
            // Drains started intents and skips any that are not for MainActivity. It stops at the
            // first MainActivity intent.
            until {
                val next = shadowOf(app).nextStartedActivity
                if (next?.component?.className?.endsWith("MainActivity") == true) landing = next
                landing != null
            }
            // The default of -1 makes the test fail if the "index" extra is missing, instead of
            // matching by accident.
            assertEquals(3, landing!!.getIntExtra("index", -1))
        } finally {
            ScreensEnv.setLandingTab("0")
        }
    }

    @Test
    fun aTabSwitchKeepsTheRideQrButtonCentredAndTheWalletTabLoadsItsPageFromTheBackend() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val qr = main.findViewById<View>(R.id.iv_qr_code)
        main.findViewById<View>(R.id.nav_member).performClick()
        // Converts 52dp to pixels. At a density of 2.0 this is 104 px, the width the button
        // settles at after the tab switch.
        val size = (52 * main.resources.displayMetrics.density).toInt()
        until({ qr.left to qr.width }) { qr.width == size }
        // The button's centre must sit at the parent's mid-width, within 1 px. For example, with a
        // 360 px parent and a 104 px button at left 128, the centre is (128+232)/2 = 180. The next
        // check needs a negative top, meaning the button rises above the bar. It also needs every
        // ancestor up to android.R.id.content to have clipChildren off, because any ancestor that
        // clips would cut off the part above the bar.
        assertEquals((qr.parent as View).width / 2f, (qr.left + qr.right) / 2f, 1f)
        // it rises above the bar, and no parent cuts it
        assertTrue(qr.top < 0 && generateSequence(qr.parent as ViewGroup) { it.parent as? ViewGroup }
            .takeWhile { it.id != android.R.id.content }.none { it.clipChildren })

        // the wallet tab's page (its retry loads it again, after the tab's own refresh call)
        main.findViewById<View>(R.id.iv_refresh).performClick()
        val url = shadowOf(main.findViewById<WebView>(R.id.wv)).lastLoadedUrl
        assertTrue(url, url.startsWith(ScreensEnv.backend.url()))
        // Opens a real HTTP connection to the loaded URL. A 200 response shows that the local
        // backend serves the wallet page.
        assertEquals(200, (java.net.URL(url).openConnection() as java.net.HttpURLConnection).responseCode)

        // the Mall tab's page, from the backend too
        main.findViewById<View>(R.id.nav_mall).performClick()
        // The Mall tab loads its WebView after the click, so the test waits until a URL has been
        // recorded.
        until { shadowOf(main.findViewById<WebView>(R.id.wv_mall)).lastLoadedUrl != null }
        val mall = shadowOf(main.findViewById<WebView>(R.id.wv_mall)).lastLoadedUrl
        assertEquals(200, (java.net.URL(mall).openConnection() as java.net.HttpURLConnection).responseCode)

        // the centre tab's label shows below the button and turns gold on its tab
        main.findViewById<View>(R.id.nav_qr_code).performClick()
        val label = main.findViewById<ViewGroup>(R.id.nav_qr_code).children.filterIsInstance<TextView>().single()
        until { label.isShown && label.height > 0 }
        val labelAt = IntArray(2).also { label.getLocationInWindow(it) }
        val qrAt = IntArray(2).also { qr.getLocationInWindow(it) }
        assertEquals(main.getString(R.string.nav_qr_code), label.text.toString())
        // Window y plus baseline minus text size approximates the top of the label's letters. For
        // example, 600 + 30 - 24 = 606, which must be at or below a button bottom of, say, 600.
        assertTrue(labelAt[1] + label.baseline - label.textSize >= qrAt[1] + qr.height) // its letters
        assertEquals(main.getColor(R.color.yellowBB9860), label.currentTextColor)
    }

    @Test
    fun aNewerVersionIsDownloadedAndHandedToTheInstallerByContentUri() {
        // Edits the seed's version object in place. The version becomes 229 and isRenewal becomes
        // true. The finally block restores 228 and false.
        val version = ScreensEnv.field(ScreensEnv.seed(), "version") as JsonObject
        version.addProperty("version", 229)
        version.addProperty("isRenewal", true)
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            var update: UpdateDialog? = null
            // Other dialogs may be shown too, so the test looks through all shown dialogs for the
            // UpdateDialog instead of taking the latest one.
            until { ShadowDialog.getShownDialogs().filterIsInstance<UpdateDialog>().firstOrNull().also { update = it } != null }
            update!!.findViewById<View>(R.id.tv_dialog_update_ensure).performClick()
            var install: Intent? = null
            // Drains any non-VIEW intents until the installer's ACTION_VIEW intent arrives.
            until { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.also { install = it } != null }
            // The package file is handed over as a content URI from the app's provider, with the
            // package-archive MIME type, not as a file path.
            assertEquals("content", install!!.data!!.scheme)
            assertEquals("velsatia.my.provider", install!!.data!!.authority)
            assertEquals("application/vnd.android.package-archive", install!!.type)
            // the download's progress is posted on a channel the app created at start
            val channel = "org.velsatia.eticket" + app.getString(R.string.notification_channel_download_id)
            // The channel id is the package name followed by the string resource's id.
            assertTrue(app.getSystemService(NotificationManager::class.java).getNotificationChannel(channel) != null)
        } finally {
            version.addProperty("version", 228)
            version.addProperty("isRenewal", false)
        }
    }
}
