/*
 * Drives the captain's home screen end to end under Robolectric against the test server. It covers
 * a location fix, an order broadcast that opens an offer dialog, and the drag that accepts or
 * refuses it. It then follows the dialogs that carry an order through navigation, arrival, start,
 * payment and rating. Each step is checked both in the UI and in the order status the server
 * holds, with waitUntil wherever either side changes asynchronously. The helpers share the
 * lateinit main activity, which must be set first, in most tests through homeWithFix. Several
 * tests pause, stop or destroy screens to check how late answers and repeated offers are handled.
 */
package com.brareto.sa

import android.app.Dialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import com.brareto.sa.Models.OrderDetailsModel
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.Pereferences.SharedPrefManager
import com.brareto.sa.Ui.Activity.MainActivity
import com.brareto.sa.Ui.Activity.TripDetailsActivity
import com.brareto.sa.Ui.Fragment.HomeFragment
import com.brareto.sa.Uitls.Constant
import com.nex3z.notificationbadge.NotificationBadge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home screen's location updates, order offers and the trip to its end. */
class HomeTest : AppTest() {

    /**
     * Set by a test before home() or driveToClient() is used; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    /**
     * Returns the newest showing dialog that contains the given view, waiting until one appears.
     * lastOrNull picks the latest match, so when an older dialog with the same view is still up,
     * the one just opened wins. The resource entry name only labels the wait.
     */
    private fun dialogWith(id: Int): Dialog {
        var found: Dialog? = null
        waitUntil("dialog with ${app.resources.getResourceEntryName(id)}") {
            found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
            found != null
        }
        return found!!
    }

    private fun home(id: Int): View = main.findViewById(id)

    /**
     * Polls the server, not the UI, so a pass shows the request reached the backend; the statuses
     * are the server's own strings, such as captain_accept or finished.
     */
    private fun awaitStatus(order: Int, status: String) = waitUntil("order $order $status") { server.orderStatus(order) == status }

    /** Drags the offer's moving button up (accept) or down (refuse). */
    private fun drag(offer: Dialog, up: Boolean) {
        val button = offer.findViewById<View>(R.id.butt_acceptOrder)
        // Both events share one down time, and the move comes 50 ms later and 300 pixels above or
        // below the touch point. For example, up gives y = 10 - 300 = -290 and down gives 310. No
        // ACTION_UP is sent, and the outcome is read from the server afterwards.
        val t = SystemClock.uptimeMillis()
        val y = if (up) -300f else 300f
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10f, 10f + y, 0))
    }

    private fun offer(order: Int): Dialog {
        // The broadcast is limited to the app's own package and carries the order id as a string;
        // the offer is the dialog holding the accept button.
        app.sendBroadcast(Intent("order").setPackage(app.packageName).putExtra("orderId", order.toString()))
        return dialogWith(R.id.butt_acceptOrder)
    }

    /** From an accepted order to the start-order dialog: navigation, then the arrival. */
    private fun driveToClient(order: Int) {
        // Accepting moves the home screen to the after-accept panel, and navigation is tapped from
        // there.
        waitUntil("after accept panel") { home(R.id.layout_afterAccept).visibility == View.VISIBLE }
        home(R.id.butt_startNavigation).performClick()
        var maps: Intent? = null
        // Polled until an intent is started; that intent must target the Google Maps package.
        waitUntil("map navigation") { maps = nextStarted(); maps != null }
        assertEquals("com.google.android.apps.maps", maps!!.`package`)
        // Starting navigation alone moves the order to captain_in_road, before any arrival is
        // confirmed.
        assertEquals("captain_in_road", server.orderStatus(order))
        // The arrival dialog asks for confirmation, which the server records as captain_arrived.
        dialogWith(R.id.butt_confirmArrival).findViewById<View>(R.id.butt_confirmArrival).performClick()
        awaitStatus(order, "captain_arrived")
    }

    @Test
    fun locationFixReachesSocketAndServerAndSetsTheBadge() {
        main = homeWithFix(24.75, 46.70)
        // The fix has to appear among the socket's updatelocation events for captain 7.
        waitUntil("socket location") {
            server.socketEvents().any { it["event"].asString == "updatelocation" && it["captain_id"].asString == "\"7\"".trim('"') || it["captain_id"]?.asString == "7" }
        }
        val badge = main.findViewById<NotificationBadge>(R.id.badge)
        // The badge shows the near-order count, which is 12 for this server's data, the same value
        // the notification test reads from notifCount.
        waitUntil("badge") { badge.textView.text.toString() == "12" }
    }

    @Test
    fun anOrderInProgressResumesAtItsStep() {
        signIn()
        // Accepting through the API before the home screen exists leaves an order in progress that
        // the screen must pick up when it starts.
        val token = Constant.Bearer + SharedPrefManager(app).userData.token
        assertTrue(RetroWeb.getClient.acceptOrder(token, "en", 101).execute().body()!!.isValue)
        main = homeWithFix()
        val address = main.findViewById<TextView>(R.id.txt_addressArrive)
        // The resumed order's arrival address shows once the accept step is restored, and the
        // captain is stored as unavailable meanwhile.
        waitUntil("resumed accept step") { address.text.toString() == "King Fahd Road" }
        assertEquals("false", SharedPrefManager(app).getUserAvailable())
        home(R.id.butt_startNavigation).performClick()
        awaitStatus(101, "captain_in_road")
        // Reaching the arrival dialog shows that the resumed order goes on through the normal
        // flow.
        dialogWith(R.id.butt_confirmArrival)
    }

    @Test
    fun cashTripFromOfferToRating() {
        main = homeWithFix()
        val offer = offer(101)
        // Order 101 is a cash trip, so the offer shows the cash label, the trip label and the talk
        // layout.
        assertEquals(main.getString(R.string.cash), offer.findViewById<TextView>(R.id.txt_payType).text.toString())
        assertEquals(main.getString(R.string.trip), offer.findViewById<TextView>(R.id.tv_trip_type).text.toString())
        assertEquals(View.VISIBLE, offer.findViewById<View>(R.id.layout_noun_talk).visibility)
        drag(offer, up = true)
        awaitStatus(101, "captain_accept")
        driveToClient(101)

        // A trip needs two taps to start: first the wait-time dialog, then the confirmation
        // holding txt_ready. Both dialogs use a butt_startOrder button.
        dialogWith(R.id.dialogTime).findViewById<View>(R.id.butt_startOrder).performClick()
        dialogWith(R.id.txt_ready).findViewById<View>(R.id.butt_startOrder).performClick()
        awaitStatus(101, "start_journey")
        waitUntil("finish panel") { home(R.id.layout_finishOrder).visibility == View.VISIBLE }
        // layout_panner is hidden while the finish panel shows.
        assertEquals(View.GONE, home(R.id.layout_panner).visibility)
        home(R.id.butt_finishOrder).performClick()
        // Finishing asks again in a dialog found by its refuse button. Because the trip is cash,
        // the order stops at captain_finished_no_payment until an amount is collected.
        dialogWith(R.id.butt_refuse).findViewById<View>(R.id.butt_finishOrder).performClick()
        awaitStatus(101, "captain_finished_no_payment")

        val collect = dialogWith(R.id.butt_send)
        val amount = collect.findViewById<EditText>(R.id.txt_collectedAmount)
        collect.findViewById<View>(R.id.butt_send).performClick()
        // An empty amount is refused with a field error on the amount box.
        assertEquals(main.getString(R.string.enter_collect_amount), amount.error)
        // The required amount is the first word of the total label. For example, "25 SAR" gives
        // "25", and that exact text is typed back later.
        val required = collect.findViewById<TextView>(R.id.txt_totalAmount).text.toString().substringBefore(" ")
        amount.setText("1")
        collect.findViewById<View>(R.id.butt_send).performClick()
        // An amount of 1 is below the total, so the server's refusal message shows as a toast.
        waitUntil("amount refused") { ShadowToast.getTextOfLatestToast() == "المبلغ أقل من المطلوب" }
        amount.setText(required)
        collect.findViewById<View>(R.id.butt_send).performClick()
        awaitStatus(101, "finished")

        val rating = dialogWith(R.id.layout_amountDetails)
        // The rating dialog echoes the collected amount. A rating of 4 is stored by the server
        // under key 55, home restarts, and the captain is available again.
        assertEquals(required, rating.findViewById<TextView>(R.id.txt_amountClient).text.toString())
        rating.findViewById<AppCompatRatingBar>(R.id.rateClient).rating = 4f
        rating.findViewById<View>(R.id.butt_confirmFinish).performClick()
        assertEquals(MainActivity::class.java.name, awaitStarted())
        assertEquals(4f, server.ratings()[55])
        assertEquals("true", SharedPrefManager(app).getUserAvailable())
    }

    @Test
    fun refusingAnOfferPutsItBackAndRestartsHome() {
        main = homeWithFix()
        // Dragging down refuses the offer: the app restarts MainActivity and the server puts the
        // order back to pending.
        drag(offer(101), up = false)
        assertEquals(MainActivity::class.java.name, awaitStarted())
        assertEquals("pending", server.orderStatus(101))
    }

    @Test
    fun foodOrderIsReceivedThenFinishedAndRated() {
        main = homeWithFix()
        val offer = offer(102)
        // Order 102 is food, so after accepting, the guide text reads as on the way to the
        // restaurant.
        assertEquals(main.getString(R.string.food), offer.findViewById<TextView>(R.id.tv_trip_type).text.toString())
        drag(offer, up = true)
        awaitStatus(102, "captain_accept")
        waitUntil("restaurant guide") { main.findViewById<TextView>(R.id.tv_guide).text.toString() == main.getString(R.string.inway_to_rest) }
        driveToClient(102)
        val start = dialogWith(R.id.dialogTime)
        // For food, the start dialog hides the wait time and labels its button for receiving the
        // order. Unlike the trip, no second confirmation follows.
        assertEquals(View.GONE, start.findViewById<View>(R.id.wait_time_lay).visibility)
        assertEquals(main.getString(R.string.recieve_order), start.findViewById<Button>(R.id.butt_startOrder).text.toString())
        start.findViewById<View>(R.id.butt_startOrder).performClick()
        awaitStatus(102, "start_journey")
        waitUntil("finish panel") { home(R.id.layout_finishOrder).visibility == View.VISIBLE }
        home(R.id.butt_finishOrder).performClick()
        // paid by card: the order ends when it is finished
        awaitStatus(102, "finished")
        dialogWith(R.id.rateClient).findViewById<View>(R.id.butt_confirmFinish).performClick()
        assertEquals(MainActivity::class.java.name, awaitStarted())
        assertTrue(server.ratings().containsKey(56))
        val token = Constant.Bearer + SharedPrefManager(app).userData.token
        // Both the profile and the near-order endpoints must show the captain free and idle once
        // the order ends.
        assertEquals("true", RetroWeb.getClient.getMyProfile(token, "en").execute().body()!!.data!!.available)
        assertEquals("pending", RetroWeb.getClient.captainNearOrder(token, "en", 24.7, 46.7).execute().body()!!.data.captainStatus)
    }

    @Test
    fun externalOrderFinishesThroughItsOwnEndpointAndGoesHome() {
        main = homeWithFix()
        val offer = offer(103)
        // Order 103 shows the type the server gives, here Documents, and its ready confirmation
        // ends with the place name from the order.
        assertEquals("Documents", offer.findViewById<TextView>(R.id.tv_trip_type).text.toString())
        drag(offer, up = true)
        awaitStatus(103, "captain_accept")
        driveToClient(103)
        dialogWith(R.id.dialogTime).findViewById<View>(R.id.butt_startOrder).performClick()
        val confirm = dialogWith(R.id.txt_ready)
        assertTrue(confirm.findViewById<TextView>(R.id.txt_ready).text.endsWith("Store Desk"))
        confirm.findViewById<View>(R.id.butt_startOrder).performClick()
        awaitStatus(103, "start_journey")
        waitUntil("finish panel") { home(R.id.layout_finishOrder).visibility == View.VISIBLE }
        home(R.id.butt_orderDetails).performClick()
        // The order details button starts TripDetailsActivity with the order id as an int extra.
        val details = nextStarted()!!
        assertEquals(TripDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(103, details.getIntExtra("id", 0))
        // No collect dialog appears here: one tap finishes the order, and home restarts.
        home(R.id.butt_finishOrder).performClick()
        awaitStatus(103, "finished")
        assertEquals(MainActivity::class.java.name, awaitStarted())
    }

    @Test
    fun anArrivalAnsweredAfterTheHomeScreenIsGoneIsLeftAlone() {
        signIn()
        val token = Constant.Bearer + SharedPrefManager(app).userData.token
        // Accept and way-to-client go through the API, so the home screen opens straight on the
        // arrival dialog.
        RetroWeb.getClient.acceptOrder(token, "en", 101).execute()
        RetroWeb.getClient.wayToClient(token, "en", 101).execute()
        main = homeWithFix()
        dialogWith(R.id.butt_confirmArrival).findViewById<View>(R.id.butt_confirmArrival).performClick()
        launched.last().pause().stop().destroy() // left before the answer came
        // The server still records the arrival. settle lets the late response run against the
        // destroyed screen, and the test passes only if nothing throws.
        awaitStatus(101, "captain_arrived")
        settle()
    }

    @Test
    fun anOrderOpenedFromItsNotificationWaitsForAFixAndIsOfferedOnce() {
        signIn()
        // The trip action with trip_id is the intent an order notification opens.
        val trip = Intent(app, MainActivity::class.java).setAction("trip").putExtra("trip_id", 102)
        launch(MainActivity::class.java, trip) // before the first fix
        settle()
        fix(24.7136, 46.6753)
        // notifCount is static on HomeFragment, so reaching 12 shows that the delayed fix reached
        // the home screen.
        waitUntil("near orders") { HomeFragment.notifCount.value == 12 }

        val first = launched.last()
        // The first home screen is stopped before the second launch and resumed after it, so both
        // screens see the same trip intent.
        first.pause().stop()
        launch(MainActivity::class.java, trip) // on top of the home screen
        dialogWith(R.id.butt_acceptOrder)
        launched.last().pause()
        first.restart().resume() // back to the home screen below
        launched.last().stop()
        // Three rounds of settling with pauses give a delayed offer time to appear.
        // getShownDialogs keeps every dialog shown in the test, so a count of one means the
        // resumed screen did not offer the order again.
        repeat(3) { settle(); Thread.sleep(200) }
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.butt_acceptOrder) != null })
    }

    @Test
    fun aRouteThatFailsIsToldAndTheOfferStillComes() {
        // The directions request fails. The offer still opens, because offer() waits for its
        // dialog, and the failure shows as a connection error toast.
        server.fail("maps/api/directions/json")
        main = homeWithFix()
        offer(101)
        waitUntil("route's error") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.error_connection) }
    }

    @Test
    fun aScheduledOrderIsBookedForLaterAndTheCaptainStaysFree() {
        main = homeWithFix()
        val offer = offer(104)
        // Order 104 is scheduled, so the offer shows its booking time in tv_later.
        assertEquals(View.VISIBLE, offer.findViewById<View>(R.id.tv_later).visibility)
        assertEquals("2026-12-20 09:30", offer.findViewById<TextView>(R.id.tv_later).text.toString())
        drag(offer, up = true)
        awaitStatus(104, "captain_accept")
        // Accepting a scheduled order leaves the home screen idle: its address is not shown, and
        // an immediate offer can still be accepted right after.
        settle()
        val address = main.findViewById<TextView>(R.id.txt_addressArrive)
        assertNotEquals("Al Yasmin", address.text.toString())
        drag(offer(101), up = true)
        awaitStatus(101, "captain_accept")
        waitUntil("the immediate order's accept step") { address.text.toString() == "King Fahd Road" }
    }
}
