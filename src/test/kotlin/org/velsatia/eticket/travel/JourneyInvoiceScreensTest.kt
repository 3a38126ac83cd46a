/*
 * Runs journey, points and invoice screens for a signed-in user against TestBackend. Before each
 * test, TravelEnv.logIn() signs in the demo user, and after it UserManager logs out. Rides are
 * created on the backend first. The screens are then built and driven by clicks and by handing
 * activity results back. A screen opened by a click is built from the intent that was recorded for
 * it, through launchStarted. One test signs in a second user of its own, so that its orders do not
 * change the totals seen by the other invoice test.
 */
package org.velsatia.eticket.travel

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.account.signIn
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.mvvm.view.activity.InvoiceHistoryActivity
import org.velsatia.eticket.mvvm.view.activity.InvoiceTitleActivity
import org.velsatia.eticket.mvvm.view.activity.InvoiceListActivity
import org.velsatia.eticket.mvvm.view.activity.InvoiceSuccessActivity
import org.velsatia.eticket.mvvm.view.activity.MyIntegralActivity
import org.velsatia.eticket.mvvm.view.activity.MyJourneyActivity
import org.velsatia.eticket.mvvm.view.activity.MyJourneyDetailActivity
import org.velsatia.eticket.data.Journey
import org.velsatia.eticket.data.Station
import org.velsatia.eticket.until

/** Journeys, points and invoices of the seed user against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class JourneyInvoiceScreensTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() = TravelEnv.logIn()

    @After
    fun logOut() = UserManager.instance.logOut()

    /**
     * Returns 0 when no adapter is set yet, so the waits below can poll before the screen has
     * bound its list.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    /**
     * Takes the next intent started from this activity and builds the target class through setup()
     * with that same intent. The caller must have triggered a start first.
     */
    private fun launchStarted(from: Activity): Activity {
        val started = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(started.component!!.className).asSubclass(Activity::class.java), started)
            .setup().get()
    }

    @Test
    fun journeysArePagedAndAnOpenJourneyIsCompleted() {
        // Twelve finished rides are more than one page. The first page holds 10, so two rows must
        // come from the next page.
        repeat(12) { TravelEnv.backend.ride(TravelEnv.PHONE, "0101", "0103") }
        val list = Robolectric.buildActivity(MyJourneyActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rlv_content)
        until { rv.count() == 10 }
        // Scrolling far past the end reaches the last row, which makes the list ask for the next
        // page.
        rv.scrollBy(0, 100_000) // the list's end loads the next page
        until { rv.count() > 10 }

        // Passing no exit station leaves the journey open, so the detail screen offers the station
        // fill.
        val id = TravelEnv.backend.ride(TravelEnv.PHONE, "0101", null)
        // Type 3 plus a "data" map holding the orderId as a string opens the detail screen by
        // order instead of by a Journey object.
        val detail = Robolectric.buildActivity(MyJourneyDetailActivity::class.java, Intent()
            .putExtra("type", 3).putExtra("data", hashMapOf("orderId" to id.toString()))).setup().get()
        val fill = detail.findViewById<TextView>(R.id.tv_detail_station_fill)
        until { fill.visibility == View.VISIBLE }
        fill.performClick()
        // Answers the station picker with station 105, as if the user chose it. That completes the
        // journey and makes the pay button appear.
        val picker = shadowOf(detail).nextStartedActivityForResult
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("station",
            Station(105, "0105", "五号站", "01", "1号线", StationProfiles = null)))
        val pay = detail.findViewById<View>(R.id.tv_detail_pay)
        until { pay.visibility == View.VISIBLE }
        pay.performClick()
        // Payment asks for confirmation in an AlertDialog. The positive button confirms, and the
        // screen then finishes with RESULT_OK.
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { detail.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
    }

    @Test
    fun aJourneyWithoutStationsTakesTheEntryThenTheExit() {
        // With payStatus 0 and no stations, the first picked station fills the entry and the
        // second fills the exit.
        val detail = Robolectric.buildActivity(MyJourneyDetailActivity::class.java,
            Intent().putExtra("journey_detail", Journey(id = 1, payStatus = 0))).setup().get()
        for (station in listOf(Station(105, "0105", "五号站", "01", "1号线", StationProfiles = null),
                Station(106, "0106", "六号站", "01", "1号线", StationProfiles = null))) {
            detail.findViewById<View>(R.id.tv_detail_station_fill).performClick()
            shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("station", station))
        }
        assertEquals("五号站", detail.findViewById<TextView>(R.id.tv_detail_start_station).text.toString())
        assertEquals("六号站", detail.findViewById<TextView>(R.id.tv_detail_end_station).text.toString())
    }

    @Test
    fun dailyCheckInCountsOnceAndShowsDone() {
        val act = Robolectric.buildActivity(MyIntegralActivity::class.java).setup().get()
        val rows = act.findViewById<ViewGroup>(R.id.container_my_integral)
        // The row is looked up again on every call because the screen may rebuild its rows after
        // the check-in.
        val checkRow = { (0 until rows.childCount).map { rows.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.type_item_my_integral).text == "每日签到" } }
        until { checkRow() != null }
        val score = act.findViewById<TextView>(R.id.tv_my_integral)
        // The points text must parse as a whole number. A non-numeric text would throw here.
        val before = score.text.toString().toInt()
        checkRow()!!.findViewById<View>(R.id.tv_click_receive).performClick()
        until { checkRow()?.findViewById<View>(R.id.tv_finished_my_integral)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, checkRow()!!.findViewById<View>(R.id.tv_click_receive).visibility)
        // One check-in adds exactly 5 points, so a score of 120 must become 125.
        until { score.text.toString().toInt() == before + 5 }
    }

    @Test
    fun invoiceIsAppliedForTheChosenOrdersAfterTheEmailCheckThenSentFromHistory() {
        SpHelper.instance.saveInvocieMustKnow(true)
        val list = Robolectric.buildActivity(InvoiceListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rlv_content)
        until { rv.count() > 0 }
        // Selecting all orders fills the total price. Without that, the next button has nothing to
        // invoice.
        list.findViewById<View>(R.id.tv_invoice_list_all).performClick()
        assertTrue(list.findViewById<TextView>(R.id.tv_invoice_price).text.isNotEmpty())
        list.findViewById<View>(R.id.tv_invoice_list_next).performClick()

        val title = launchStarted(list)
        title.findViewById<View>(R.id.cb_invoice_title_private).performClick()
        title.findViewById<EditText>(R.id.et_invoice_title).setText("张三")
        val email = title.findViewById<EditText>(R.id.et_invoice_title_email)
        // "me@" fails the email check and brings up a dialog. The dialog is dismissed, and the
        // form is sent again with a valid address.
        email.setText("me@")
        title.findViewById<View>(R.id.tv_invoice_detail_send).performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        email.setText("me@example.com")
        title.findViewById<View>(R.id.tv_invoice_detail_send).performClick()
        // Waits for the start to be recorded without taking it, then takes it for the assertion.
        until { shadowOf(title).peekNextStartedActivity() != null }
        assertEquals(InvoiceSuccessActivity::class.java.name, shadowOf(title).nextStartedActivity.component!!.className)

        val history = Robolectric.buildActivity(InvoiceHistoryActivity::class.java).setup().get()
        val hrv = history.findViewById<RecyclerView>(R.id.rlv_content)
        until { hrv.count() > 0 }
        // RecyclerView only creates view holders during layout. Without this measure and layout
        // pass, findViewHolderForAdapterPosition(0) would return null.
        hrv.measure(0, 0); hrv.layout(0, 0, 1000, 2000)
        hrv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = launchStarted(history)
        detail.findViewById<View>(R.id.tv_invoice_send_email).performClick()
        val send = launchStarted(detail)
        send.findViewById<EditText>(R.id.et_email).setText("me@example.com")
        send.findViewById<View>(R.id.tv_send).performClick()
        // The send-state icon appears only after the backend has answered the resend request.
        until { send.findViewById<View>(R.id.ic_send_state).visibility == View.VISIBLE }
    }

    @Test
    fun chosenOrdersOverTheSumLimitAreRefusedAndOneOfThemGoesThrough() {
        val phone = signIn() // a user of its own, so its orders stay out of the other invoice test
        // With each ride over 500, the two together pass 999.99. For example, 2 × 520 = 1040.
        repeat(2) { // 0111 lies far away: each ride costs over 500, two over 999.99
            val id = TravelEnv.backend.ride(phone, "0110", "0111")
            // The order number comes from the journey detail. Reading responseCode is what
            // actually sends the settle POST that marks the order paid.
            val orderNo = HttpRepository.instance.getApiClass().getJourneyDetail(id).blockingFirst().content!!["order"]!!.orderNo
            (URL("${TestBackend.url}stub/pay/settle?orderNo=$orderNo&paid=true").openConnection() as HttpURLConnection)
                .apply { requestMethod = "POST" }.responseCode
        }
        SpHelper.instance.saveInvocieMustKnow(true)
        val list = Robolectric.buildActivity(InvoiceListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rlv_content)
        // Exactly the two paid orders of this new user are listed.
        until { rv.count() == 2 }
        list.findViewById<View>(R.id.tv_invoice_list_all).performClick()
        list.findViewById<View>(R.id.tv_invoice_list_next).performClick()
        // Over the limit, the screen shows the overrun toast and starts nothing.
        assertEquals(app.getString(R.string.invoice_overrun), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(list).nextStartedActivity)

        until { true } // the list redraws its rows as chosen
        // Lays the list out again so that the first row's holder exists to be clicked.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        // Unchoosing one order leaves a single ride over 500, which is below the limit, so the
        // next step opens the title screen.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // unchoose one order
        list.findViewById<View>(R.id.tv_invoice_list_next).performClick()
        assertEquals(InvoiceTitleActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }
}
