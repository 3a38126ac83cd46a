/*
 * Robolectric tests that drive the home tab, the notice, message and article lists, the web
 * screen's JavaScript bridge and the feedback form through real activities, with every HTTP call
 * answered by the backend that ScreensEnv runs. Each test starts from ScreensEnv.freshInstall().
 * Tests that grow or empty a seed list through seedList and seedMore save a copy first and put it
 * back in a finally block, because the seed lists are mutable and the backend serves whatever they
 * hold. Results arrive asynchronously and are awaited with until. Paging is triggered by
 * loadNextPage's synthetic pull-up gesture, and firstRowOpensItsPage holds the
 * tap-a-row-then-open-WebActivity check shared by the notice and message tests.
 */
package org.velsatia.eticket.content

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.data.Station
import org.velsatia.eticket.deliver
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.mvvm.view.activity.FeedBackActivity
import org.velsatia.eticket.mvvm.view.activity.LoginActivity
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import org.velsatia.eticket.mvvm.view.activity.MessageActivity
import org.velsatia.eticket.mvvm.view.activity.NoticeListActivity
import org.velsatia.eticket.mvvm.view.activity.RecommendInfoMoreActivity
import org.velsatia.eticket.mvvm.view.activity.RecommendInfoMoreArgs
import org.velsatia.eticket.mvvm.view.activity.WebActivity
import org.velsatia.eticket.mvvm.view.fragment.ShareDialog
import org.velsatia.eticket.screens.ScreensEnv
import org.velsatia.eticket.until
import org.velsatia.eticket.widget.AdViewPager
import org.velsatia.eticket.widget.UPMarqueeView
import org.velsatia.eticket.widget.webview.SyxJsInteraction
import java.io.File
import java.net.URL

/** Home content, article and notice pages, a web page's JS bridge and feedback, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ContentTest {

    /**
     * Application context, used to build the WebArgs and RecommendInfoMoreArgs intents and to read
     * expected strings.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so no test depends on the login, prefs or seed edits left by an
     * earlier one.
     */
    @Before
    fun freshInstall() = ScreensEnv.freshInstall()

    /**
     * The cast is unchecked, so a wrong name or element type fails only where the list is used.
     * The tests rely on edits to this list showing up in what the backend returns, for example
     * clearing the notices gives an empty notice screen.
     */
    @Suppress("UNCHECKED_CAST")
    private fun seedList(name: String) = ScreensEnv.field(ScreensEnv.seed(), name) as MutableList<JsonObject>

    /** Adds copies of the seed's first entry of that list (new ids and titles), for paging. */
    private fun seedMore(name: String, n: Int, edit: (JsonObject) -> Unit = {}) {
        // list[0] must exist; an empty seed list throws IndexOutOfBoundsException here. For
        // example, seedMore("notices", 7) appends ids 100 to 106 titled "notices 0" to "notices
        // 6". edit runs after id and title are set, so it can override either.
        val list = seedList(name)
        repeat(n) { i ->
            list.add(list[0].deepCopy().apply { addProperty("id", 100 + i); addProperty("title", "$name $i"); edit(this) })
        }
    }

    /**
     * A missing adapter counts as 0 items, so until can poll before the list's adapter is
     * attached.
     */
    private fun items(rv: RecyclerView) = rv.adapter?.itemCount ?: 0

    /** The user scrolls the list to its end and pulls up for the next page. */
    private fun loadNextPage(srl: SmartRefreshLayout, rv: RecyclerView) {
        // Scrolls far past any content length so the list rests at its end, which the load-more
        // pull needs.
        rv.scrollBy(0, 100_000)
        // All three touch events share this timestamp as both down time and event time.
        val t = SystemClock.uptimeMillis()
        // Down at y=600, move and up at y=100: a 500 px upward drag, which the refresh layout
        // takes as a pull-up to load the next page.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 600f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f))
            srl.onTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
    }

    @Test
    fun homeTabShowsWeatherAdsNoticesShortcutsAndArticles() {
        // setup() takes the activity through create, start and resume, so the home fragment starts
        // its requests.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Any seeded condition text is accepted, since which weather entry the home tab picks is
        // not fixed here.
        val weathers = seedList("weather").map { it.get("cond_txt").asString }
        until { weathers.any { main.findViewById<TextView>(R.id.tv_weather_home).text.contains(it) } }
        until { items(main.findViewById(R.id.rlv_home_info)) > 0 }
        // The shortcut grid is expected to hold exactly 12 entries.
        assertEquals(12, items(main.findViewById(R.id.rlv_center_layout)))
        // each shortcut shows its icon and its name
        val grid = main.findViewById<RecyclerView>(R.id.rlv_center_layout)
        until { grid.childCount > 0 }
        // The first cell's vit_tab container must hold exactly two children.
        assertEquals(2, grid.getChildAt(0).findViewById<ViewGroup>(R.id.vit_tab).childCount)
        until { (main.findViewById<AdViewPager>(R.id.vp_ads_home).adapter?.count ?: 0) > 0 }
        // the pager's scroll timer stops when the pager leaves its window
        val home = main.findViewById<AdViewPager>(R.id.vp_ads_home)
        // mTimer is private, so it is read by reflection. It is non-null once the ads have loaded
        // and the timer runs, and removing the pager from its parent detaches it from the window,
        // which must null it.
        val timer = AdViewPager::class.java.getDeclaredField("mTimer").apply { isAccessible = true }
        until { timer.get(home) != null }
        (home.parent as ViewGroup).removeView(home)
        assertNull(timer.get(home))
        // a single ad has no dots and shows on its own
        val pager = AdViewPager(main)
        // A pager built directly with a one-ad list, outside any loaded screen.
        pager.initVpContent(main, arrayListOf(Ads(0, 5, name = "ad", type = "1", sequence = "1")), true,
            LinearLayout(main), "home_ads_banner")
        // For a single ad the pager is expected to sit at item 1.
        assertEquals(1, pager.currentItem)
        val notices = main.findViewById<UPMarqueeView>(R.id.up_notice)
        until { notices.childCount > 0 }
        // The notice expected first: higher top first (negated for ascending sort), then later
        // createdAt first as a string comparison. For example, a top=1 notice beats any top=0 one
        // whatever its date.
        val topTitle = seedList("notices").sortedWith(compareBy<JsonObject> { -it.get("top").asInt }
            .thenByDescending { it.get("createdAt").asString }).first().get("title").asString
        assertEquals(topTitle, notices.getChildAt(0).findViewById<TextView>(R.id.item_home_notice_content1).text.toString())
    }

    @Test
    fun theHomeTabToastsEachFailedRefresh() = ScreensEnv.offline {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until { ShadowToast.shownToastCount() == 1 }
        main.findViewById<SmartRefreshLayout>(R.id.srl_refresh).autoRefresh()
        until { ShadowToast.shownToastCount() == 2 } // the fragment's reused toast, shown again
    }

    @Test
    fun noticeListPagesAndShowsTheEmptyView() {
        // The seed list is changed below, so a copy is kept and restored in finally whatever the
        // outcome.
        val notices = seedList("notices")
        val saved = ArrayList(notices)
        seedMore("notices", 7)
        try {
            val list = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
            val rv = list.findViewById<RecyclerView>(R.id.rlv_content)
            // The first page holds 10 rows. After seedMore adds 7, the list holds 12 notices in
            // all, so the next page brings the last 2.
            until({ items(rv) }) { items(rv) == 10 }
            loadNextPage(list.findViewById(R.id.srl_activity_list), rv)
            until({ items(rv) }) { items(rv) == 12 }

            // Clears the seed the backend serves, so a newly built screen gets no notices at all.
            notices.clear()
            val empty = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
            until { empty.findViewById<View>(R.id.vs_empty).visibility == View.VISIBLE }
            assertEquals(0, items(empty.findViewById(R.id.rlv_content)))
        } finally {
            notices.clear()
            notices.addAll(saved)
        }
    }

    /** Taps the list's first row (on its view clickId, else the row) and checks the web screen loads a page with its title. */
    private fun firstRowOpensItsPage(list: Activity, titleId: Int, clickId: Int? = null) {
        // The list whose first row is tapped; until waits for its adapter to report at least one
        // item.
        val rv = list.findViewById<RecyclerView>(R.id.rlv_content)
        until { items(rv) > 0 }
        // Robolectric does no real layout, so the list is measured and laid out by hand. Without
        // this, findViewHolderForAdapterPosition(0) returns null and the !! throws.
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 4000)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        (clickId?.let { row.findViewById<View>(it) } ?: row).performClick()
        // Builds WebActivity from the intent the row's click started, so it gets the same extras
        // the app passed.
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val url = shadowOf(web.findViewById<WebView>(R.id.wb_content)).lastLoadedUrl
        // Fetches the loaded URL from the backend and checks that the page body contains the
        // tapped row's title; the URL is the failure message.
        assertTrue(url, URL(url).readText().contains(row.findViewById<TextView>(titleId).text))
    }

    @Test
    fun aTappedNoticeOpensItsPage() =
        firstRowOpensItsPage(Robolectric.buildActivity(NoticeListActivity::class.java).setup().get(), R.id.item_notice_title)

    @Test
    fun aTappedMessageOpensItsPage() = firstRowOpensItsPage(Robolectric.buildActivity(MessageActivity::class.java).setup().get(),
        R.id.tv_message_title, R.id.vm_content_bg)

    @Test
    fun aPageAskingToSaveAPictureWithoutItsDataGetsTheFailureToast() {
        // Opens the article page with id=1 directly through WebArgs, without going through a list.
        val web = Robolectric.buildActivity(WebActivity::class.java,
            WebArgs(ScreensEnv.backend.url() + "op/page/article?id=1").intent(app)).setup().get()
        (shadowOf(web.findViewById<WebView>(R.id.wb_content)).getJavascriptInterface("android") as SyxJsInteraction)
            .saveImageToLocal("{}")
        assertEquals(app.getString(R.string.save_photo_failure), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPageSharingWithoutAnImageOpensTheShareSheetWhichKeepsItsLinkWhenRecreated() {
        // The controller is kept, not just the activity, so the screen can be recreated below.
        val web = Robolectric.buildActivity(WebActivity::class.java,
            WebArgs(ScreensEnv.backend.url() + "op/page/article?id=1").intent(app)).setup()
        (shadowOf(web.get().findViewById<WebView>(R.id.wb_content)).getJavascriptInterface("android") as SyxJsInteraction)
            .sgMallShareContent("{\"title\":\"好文\",\"text\":\"一读\",\"shareUrl\":\"https://example.org/a\"}")
        // Runs the work the bridge call posted, so the share dialog is added before recreation.
        shadowOf(Looper.getMainLooper()).idle()
        // recreate tears down and rebuilds the activity; the "share" fragment comes back from
        // saved state.
        web.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // The restored dialog's private mShareUrl is read by reflection and must still hold the
        // link passed in the JSON.
        val sheet = web.get().supportFragmentManager.findFragmentByTag("share") as ShareDialog
        assertEquals("https://example.org/a",
            ShareDialog::class.java.getDeclaredField("mShareUrl").apply { isAccessible = true }.get(sheet))
    }

    @Test
    fun articlesShowTheNetworkErrorThenPageAndOneOpensItsWebPageWhoseBridgeAsksForLogin() {
        val articles = seedList("articles")
        val saved = ArrayList(articles)
        // Twelve copies in category "paging" with type "0", which RecommendInfoMoreArgs(1,
        // "paging", true) asks for; 10 arrive on the first page and 2 on the next.
        seedMore("articles", 12) { it.addProperty("category", "paging"); it.addProperty("type", "0") }
        try {
            lateinit var more: RecommendInfoMoreActivity
            // The screen is created while the backend is unreachable, so its first load fails and
            // network_error_fragment_list is shown. The retry tap below runs after the block, with
            // the backend reachable again.
            ScreensEnv.offline {
                more = Robolectric.buildActivity(RecommendInfoMoreActivity::class.java, RecommendInfoMoreArgs(1, "paging", true).intent(app))
                    .setup().get()
                until { more.findViewById<View>(R.id.network_error_fragment_list).visibility == View.VISIBLE }
            }
            // Tapping the error image retries the load; success must fill the list and hide the
            // error view.
            more.findViewById<View>(R.id.network_error_image).performClick()
            val rv = more.findViewById<RecyclerView>(R.id.rlv_content)
            until({ items(rv) }) { items(rv) == 10 }
            assertEquals(View.GONE, more.findViewById<View>(R.id.network_error_fragment_list).visibility)
            loadNextPage(more.findViewById(R.id.srl_fragment_list), rv)
            until({ items(rv) }) { items(rv) == 12 }

            // Same manual measure and layout as in firstRowOpensItsPage, so the first row's view
            // holder exists.
            rv.measure(0, 0)
            rv.layout(0, 0, 1000, 4000)
            rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val open = shadowOf(more).nextStartedActivity
            val web = Robolectric.buildActivity(WebActivity::class.java, open).setup().get()
            val page = shadowOf(web.findViewById<WebView>(R.id.wb_content))
            // Only the article page prefix is checked; which article id the first row carries is
            // left open.
            assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.startsWith(ScreensEnv.backend.url() + "op/page/article?id="))

            (page.getJavascriptInterface("android") as SyxJsInteraction).zzmCallLoginPage()
            val login = shadowOf(web).nextStartedActivityForResult
            assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
            assertEquals(2001, login.requestCode)
        } finally {
            articles.clear()
            articles.addAll(saved)
        }
    }

    @Test
    fun feedbackIsSentWithItsPicturesUploadedToQiniu() {
        val phone = "13900000071"
        // Signs in through the API the same way the app does: request a code, then log in with the
        // code the backend recorded for this phone.
        val api = HttpRepository.instance.getApiClass()
        api.getCode(phone, "captcha-token", "sig", "session").blockingFirst()
        val info = api.login(phone, ScreensEnv.backend.smsCode(phone)).blockingFirst().content!!
        UserManager.instance.updateUserInfo(info)
        // updateUserInfo stores the session asynchronously, so the test waits until loginInfo
        // carries the new token.
        until { UserManager.instance.loginInfo?.app_token == info.app_token }

        val feedback = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        feedback.findViewById<EditText>(R.id.et_phone_num).setText(phone)
        feedback.findViewById<EditText>(R.id.et_reason).setText("站内指示牌不清楚")
        // Hands the screen a picked Station as the result of request 0. Its name must later appear
        // as the opinion's stationName.
        deliver(feedback, 0, Activity.RESULT_OK, Intent().putExtra("station", Station(1, "0101", "东站", "01", "1号线", StationProfiles = null)))
        // Writes two small 40x30 PNG files to the cache and delivers each one as the result of
        // request 1, so the feedback has two pictures.
        for (i in 1..2) {
            val picture = File(app.cacheDir, "feedback$i.png")
            picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            deliver(feedback, 1, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        }
        val commit = feedback.findViewById<TextView>(R.id.tv_commit)
        // The commit button must be enabled once phone, reason, station and pictures are set.
        assertTrue(commit.isEnabled)
        commit.performClick()
        // Waits for the completed view; the latest toast text is the report shown if it never
        // appears.
        until({ ShadowToast.getTextOfLatestToast() }) { feedback.findViewById<View>(R.id.ll_completed).visibility == View.VISIBLE }

        // Reads the backend's private store by reflection: the user saved under this phone, then
        // the last opinion that user sent.
        val user = (ScreensEnv.field(ScreensEnv.store(), "usersByPhone") as Map<*, *>)[phone]!!
        @Suppress("UNCHECKED_CAST")
        val opinion = (ScreensEnv.field(user, "opinions") as List<Map<String, Any>>).last()
        assertEquals("站内指示牌不清楚", opinion["content"])
        assertEquals("东站", opinion["stationName"])
        // cover holds the picture URLs joined by commas, one per picture, so exactly 2 are
        // expected.
        val covers = opinion["cover"].toString().split(",")
        assertEquals(2, covers.size)
        val uploads = ScreensEnv.field(ScreensEnv.store(), "uploads") as Map<*, *>
        // Every cover URL must end with a key of the backend's uploads map, which shows each
        // picture was uploaded before the opinion was sent.
        assertTrue(covers.all { url -> uploads.keys.any { url.endsWith(it.toString()) } })
    }
}
