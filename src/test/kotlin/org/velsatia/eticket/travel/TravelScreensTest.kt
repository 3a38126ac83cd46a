/*
 * Checks the travel screens against TestBackend and against the Room database. The covered screens
 * are the station list, the fare query, station surroundings, POI history and route history.
 * setUp() reads TravelEnv.backend and turns off the map SDK's networking before each test.
 * Database seeding and reads go through background(). Station picks are answered by handing a
 * result back to the screen that asked for it, instead of opening the picker screen. Lists are
 * checked through their adapter's item count, and some are laid out by hand so that their first
 * row exists.
 */
package org.velsatia.eticket.travel

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.amap.api.maps.MapsInitializer
import com.google.android.material.tabs.TabLayout
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.StationAroundInfoArgs
import org.velsatia.eticket.data.MapRoute
import org.velsatia.eticket.data.MyPoiItem
import org.velsatia.eticket.data.Station
import org.velsatia.eticket.db.AppDatabase
import org.velsatia.eticket.args.StationQueryArgs
import org.velsatia.eticket.mvvm.view.activity.MapPoiActivity
import org.velsatia.eticket.mvvm.view.activity.MapSearchActivity
import org.velsatia.eticket.mvvm.view.activity.StationAroundActivity
import org.velsatia.eticket.mvvm.view.activity.StationQueryActivity
import org.velsatia.eticket.mvvm.view.activity.TicketQueryActivity
import org.velsatia.eticket.until

/** Travel screens against the backend stand-in: stations, fares, station surroundings, POI and route history. */
@RunWith(RobolectricTestRunner::class)
class TravelScreensTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Read through a getter, so each access asks AppDatabase.getInstance for the database.
     */
    private val db get() = AppDatabase.getInstance(app)

    @Before
    fun setUp() {
        // Read only for its getter's effect, before any screen talks to the backend.
        TravelEnv.backend
        MapsInitializer.setNetWorkEnable(false) // the map view must not call out to AMap's servers
    }

    /**
     * Runs the block on a new single-thread executor and waits for its result. A failure in the
     * block comes back from get() wrapped in an ExecutionException.
     */
    private fun <T> background(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    @Test
    fun stationLinesComeNearestFirstForTheStoredLocationWhenLocatingIsDenied() {
        // Beside 北站 (2号线), stored as TravelActivity stores it: latitude first.
        UserManager.instance.setLocation(34.815, 113.606)
        // A location is stored with latitude first, then the screen is opened. The next two steps
        // deny location access and press the dialog's negative button, so the stored location is
        // the only one the screen has.
        val act = Robolectric.buildActivity(StationQueryActivity::class.java,
            StationQueryArgs(false, true).intent(app)).setup().get()
        val asker = act.supportFragmentManager.findFragmentByTag("RxPermissionsStandIn")!!
        asker.onRequestPermissionsResult(42, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        val lines = act.findViewById<RecyclerView>(R.id.station_query_line)
        until { lines.count() > 0 }
        // The rows are laid out by hand so that getChildAt(0) is the first line in sorted order.
        lines.measure(0, 0); lines.layout(0, 0, 400, 2000)
        // The nearest line is listed first, and for the stored location that is 2号线. That line's
        // station list holds 8 entries.
        assertEquals("2号线", lines.getChildAt(0).findViewById<TextView>(R.id.tv_around_line_name).text.toString())
        assertEquals(8, act.findViewById<RecyclerView>(R.id.station_query_station).count())
    }

    @Test
    fun fareBetweenTwoPickedStationsAndARetryRowWhenTheQueryFails() {
        val act = Robolectric.buildActivity(TicketQueryActivity::class.java).setup().get()
        val price = act.findViewById<TextView>(R.id.tv_ticket_query_price)
        pick(act, R.id.tv_ticket_query_start, "西站")
        pick(act, R.id.tv_ticket_query_end, "北站")
        // A successful query shows the price in a format such as "3.00元", which matches
        // \d+\.\d{2}元, and leaves the field disabled.
        until { price.visibility == View.VISIBLE && price.text.endsWith("元") }
        assertTrue(price.text.matches(Regex("\\d+\\.\\d{2}元")))
        assertFalse(price.isEnabled)

        // Picking the start station again as the end makes the query fail. The field then turns
        // into an enabled retry row with the error text.
        pick(act, R.id.tv_ticket_query_end, "西站") // the same station twice is refused
        until { price.isEnabled }
        assertEquals(act.getString(R.string.error_query_ticket), price.text.toString())
    }

    /**
     * Asserts that StationQueryActivity was started for a result, then returns the station's name
     * in "station_name", as that screen would.
     */
    private fun pick(act: Activity, id: Int, station: String) {
        act.findViewById<View>(id).performClick()
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals(StationQueryActivity::class.java.name, started.intent.component!!.className)
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("station_name", station))
    }

    @Test
    fun stationAroundHasOneTabPerExitWithItsFacilities() {
        val station = Station(104, "0104", "市民中心", "01", "1号线", StationProfiles = null)
        val act = Robolectric.buildActivity(StationAroundActivity::class.java,
            StationAroundInfoArgs(station).intent(app)).setup().get()
        val tabs = act.findViewById<TabLayout>(R.id.tab_layout_purchase)
        until { tabs.tabCount > 0 }
        // The station has two exits, so there is one tab per exit.
        assertEquals(2, tabs.tabCount)
        assertEquals("市民中心", act.findViewById<TextView>(R.id.top_title).text.toString())
        val pager = act.findViewById<ViewPager>(R.id.vp_content)
        // The pager builds its page after setup, so the test waits for the page's content view to
        // exist.
        until { pager.findViewById<View>(R.id.layout_content) != null }
        val rows = pager.findViewById<android.view.ViewGroup>(R.id.layout_content)
        until { rows.childCount > 0 }
        val names = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
        assertTrue(names.contains(act.getString(R.string.main_street)))
    }

    @Test
    fun poiHistoryIsReadFromRoomTenAtATime() {
        // The POI table is emptied first so that the counts are exact. Twelve rows share one last
        // argument, and one more row has a different last argument. The list shows 10 and then 12,
        // so that extra row is never counted.
        background {
            db.mapPoiDao().deleteAll()
            (1..12).forEach { db.mapPoiDao().insert(MyPoiItem("poi$it", 34.7, 113.6, "地点$it", "", "", it.toLong(), 1)) }
            db.mapPoiDao().insert(MyPoiItem("start", 34.7, 113.6, "起点记录", "", "", 99L, 0))
        }
        val intent = Intent(app, MapPoiActivity::class.java).putExtra("isEnd", true).putExtra("address", "")
            .putExtra("cityCode", "0371").putExtra("type", "选择目的地").putExtra("eventId", "route_query_end")
        val act = Robolectric.buildActivity(MapPoiActivity::class.java, intent).setup().get()
        // Window focus is delivered by calling the method directly before the history list is
        // checked.
        act.onWindowFocusChanged(true)
        val history = act.findViewById<RecyclerView>(R.id.rv_poi_history)
        val more = act.findViewById<View>(R.id.tv_poi_more)
        // The first read shows 10 rows and makes the more button visible. Clicking it brings in
        // the remaining 2.
        until { history.count() == 10 && more.visibility == View.VISIBLE }

        more.performClick()
        until { history.count() == 12 }
    }

    @Test
    fun routeHistoryListsSavedRoutesAndIsCleared() {
        // The route table is emptied and two routes are saved, so the history shows exactly 2
        // rows.
        background {
            db.mapRouteDao().cleanAllRoute()
            db.mapRouteDao().insert(MapRoute(1L, "西站", 34.75, 113.56, "北站", 34.815, 113.606, "0371"))
            db.mapRouteDao().insert(MapRoute(2L, "大学城", 34.75, 113.581, "花园路", 34.796, 113.606, "0371"))
        }
        val act = Robolectric.buildActivity(MapSearchActivity::class.java, Intent().putExtra("cityCode", "0371")
            .putExtra("address", "")).setup().get()
        act.onWindowFocusChanged(true)
        val history = act.findViewById<RecyclerView>(R.id.rv_map_search_history)
        until { history.count() == 2 }

        // Deleting asks for confirmation. The positive button clears the table and hides the
        // history group.
        act.findViewById<View>(R.id.tv_map_search_delete).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        until { act.findViewById<View>(R.id.group_map_search_history).visibility == View.GONE }
        // Counts the rows in Room again on a background thread, confirming the table itself is
        // empty and not just the screen.
        assertEquals(0, background { db.mapRouteDao().getRouteSize() })
    }
}
