/*
 * Checks how push payloads are routed to screens, and checks two background services against the
 * test backend. The routing tests call PushMessageReceiver and then read the intents it started
 * from the Robolectric application shadow. The service tests build each IntentService with
 * Robolectric, run its work once, and look for the result in Room or through the HTTP API. Push
 * delivery, posting and the services can finish later than the call, so most checks poll with
 * until instead of asserting at once.
 */
package org.velsatia.eticket.pay

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.args.MainArgs
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.db.AppDatabase
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import org.velsatia.eticket.mvvm.view.activity.MyJourneyDetailActivity
import org.velsatia.eticket.mvvm.view.activity.RideSuccessPushActivity
import org.velsatia.eticket.mvvm.view.activity.ScanFaceRideActivity
import org.velsatia.eticket.mvvm.view.activity.TravelActivity
import org.velsatia.eticket.mvvm.view.activity.WebActivity
import org.velsatia.eticket.receiver.PushMessageReceiver
import org.velsatia.eticket.service.AdDownloadService
import org.velsatia.eticket.service.ViewTimesService
import java.io.File
import org.velsatia.eticket.until

/** Push routing, custom messages, the splash-ad download and the view-time upload. */
@RunWith(RobolectricTestRunner::class)
class PushAndServicesTest {
    /**
     * The getter reads the application again on every use, so each test gets the application
     * Robolectric created for that test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun eachPushTypeOpensItsScreen() {
        // One payload serves every push type: it carries the url, orderId and station name that
        // the different target screens read.
        val url = "https://h5.example/op/page/#/news?id=3"
        val data = """{"url":"$url","orderId":"5","inStationName":"A"}"""
        // Only the push types listed here are checked; types 5 and 6 have no entry.
        val screens = mapOf(1 to RideSuccessPushActivity::class.java, 2 to RideSuccessPushActivity::class.java,
            3 to MyJourneyDetailActivity::class.java, 4 to ScanFaceRideActivity::class.java, 7 to MainActivity::class.java,
            8 to TravelActivity::class.java, 9 to MainActivity::class.java, 10 to MainActivity::class.java,
            11 to MainActivity::class.java, 12 to WebActivity::class.java, 13 to MainActivity::class.java)
        // The expected MainArgs tab for each type that lands on MainActivity; for example, push
        // type 9 must open tab index 2.
        val tabs = mapOf(7 to 0, 9 to 2, 10 to 3, 11 to 4, 13 to 1)
        for ((type, screen) in screens) {
            // Each call starts one activity, and nextStartedActivity removes the oldest queued
            // intent, so each pass of the loop reads the intent from its own call.
            PushMessageReceiver.handldeNotification(app, mapOf("pushType" to "$type", "data" to data))
            val intent = shadowOf(app).nextStartedActivity
            assertEquals("push $type", screen.name, intent.component?.className)
            // Push types with no entry in tabs skip the tab check.
            tabs[type]?.let { assertEquals("push $type", it, MainArgs.deserializeFrom(intent).index) }
            // For type 12 the parsed data reaches WebActivity as a serializable map extra, and its
            // url must arrive unchanged.
            if (type == 12) assertEquals(url, (intent.getSerializableExtra("data") as Map<*, *>)["url"])
        }
        // no push type: the home screen
        PushMessageReceiver.handldeNotification(app, mapOf("data" to data))
        // A payload without pushType still starts MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun ridePushOpensAtOnceOnTheQrPageAndSystemPushRoutesFromHome() {
        // Evaluated only so that TestBackend is initialised; the value itself is discarded.
        TestBackend.url
        val ride = NotificationMessage().apply {
            // Two levels of nesting: "extra" holds a JSON string, and inside it "data" is a JSON
            // string again, hence the double escaping.
            notificationExtras = """{"extra":"{\"pushType\":\"1\",\"data\":\"{}\"}"}"""
        }
        // While the ride-QR page is not showing, a ride push starts nothing, so the queue of
        // started activities stays empty.
        EApplication.instance.setQrCodePageShow(false)
        PushMessageReceiver().onNotifyMessageArrived(app, ride)
        assertEquals(null, shadowOf(app).nextStartedActivity)
        EApplication.instance.setQrCodePageShow(true) // as the ride-QR page does on resume
        PushMessageReceiver().onNotifyMessageArrived(app, ride)
        // The flag is cleared before the assertion, so it is false again whatever the check below
        // does.
        EApplication.instance.setQrCodePageShow(false)
        assertEquals(RideSuccessPushActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // a vendor-channel push opens the home screen with its payload under "extra"
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtra("extra", hashMapOf("pushType" to "8"))).setup()
        // Each poll drains every queued intent and skips any other screen that MainActivity may
        // start first, until one of them targets TravelActivity.
        until { generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == TravelActivity::class.java.name } }
    }

    @Test
    fun customMessagePostsANotification() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // pushType 3 with the order data nested as a JSON string, the same shape the notification
        // pushes use.
        PushMessageReceiver().onMessage(app, CustomMessage().apply {
            messageId = "m1"
            title = "出站成功"
            message = "感谢您的乘坐"
            extra = """{"pushType":"3","data":"{\"orderId\":\"5\"}"}"""
        })
        // a second push before the first one's data is read keeps its own notification
        PushMessageReceiver().onMessage(app, CustomMessage().apply {
            messageId = "m2"
            title = "进站成功"
            message = "祝您旅途愉快"
            extra = """{"pushType":"3","data":"{\"orderId\":\"6\"}"}"""
        })
        // Posting can happen off the calling thread, so the test waits until both notifications
        // exist.
        until { shadowOf(manager).allNotifications.size == 2 }
        // Sorting by a Boolean puts false first, so the notification with the other title comes
        // first whatever order they were posted in.
        val posted = shadowOf(manager).allNotifications.sortedBy { shadowOf(it).contentTitle == "进站成功" }
        assertEquals(2, posted.size)
        assertEquals("出站成功", shadowOf(posted[0]).contentTitle)
        // The notification's channel must be registered with the manager, or the system would drop
        // the notification.
        assertTrue(manager.notificationChannels.any { it.id == posted[0].channelId })
    }

    @Test
    fun adDownloadKeepsOneSplashAdAndItsImage() {
        TestBackend.url
        val dao = AppDatabase.getInstance(app).adsDao()
        // A stored ad with id 99 whose local image exists, so the test can see it replaced and its
        // file deleted.
        val old = File(app.filesDir, "old_splash.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        onWorker { dao.insert(Ads(0, 99, "https://images.example/old.png", "", 0, "old", "image", "1", 3, 1, 1, old.path, 0, "", "")) }

        val service = Robolectric.buildIntentService(AdDownloadService::class.java).create().get()
        // onHandleIntent is protected, so it is reached by reflection.
        val handle = AdDownloadService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java).apply { isAccessible = true }
        // The trailing true is needed because invoke returns null for a void method, and a Single
        // cannot emit null.
        onWorker { handle.invoke(service, Intent(app, AdDownloadService::class.java)); true } // as on the IntentService's worker thread
        // Waits for exactly one ad of type 1, one that is not id 99 and whose downloaded file
        // exists on disk.
        until { onWorker { dao.getAdsByType(1) }.let { it.size == 1 && it[0].id != 99 && File(it[0].localPath ?: "").exists() } }

        // single() fails if a second ad was kept beside the new one.
        val kept = onWorker { dao.getAdsByType(1) }.single()
        assertTrue(File(kept.localPath!!).length() > 0)
        assertFalse(old.exists())
    }

    @Test
    fun viewTimeIsUploaded() {
        TestBackend.url
        // Each call fetches the ad list again; the !! and first() throw if the list or ad 3 is
        // missing.
        val views = { onWorker { HttpRepository.instance.getApiClass().getAds(1, "1080x1920", -1).blockingFirst() }.content!!.list!!.first { it.id == 3 }.viewCount }
        val before = views()
        ViewTimesService.startStatisticsService(app, 3, ViewTimesService.VIEW_TYPE_AD, 5)
        // startStatisticsService only starts the service; the captured intent must carry the 5
        // passed as viewTime.
        val started = shadowOf(app).nextStartedService
        assertEquals(5, started.getIntExtra("viewTime", 0))
        // handleIntent runs onHandleIntent synchronously on the test thread with the captured
        // intent.
        Robolectric.buildIntentService(ViewTimesService::class.java, started).create().handleIntent()
        // One upload counts as exactly one more view of ad 3.
        until { views() == before + 1 }
    }
}
