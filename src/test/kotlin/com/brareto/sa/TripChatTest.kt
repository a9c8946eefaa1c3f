/*
 * Drives the notifications, trip details and chat screens under Robolectric against a local test
 * server, checking what each screen shows and what it sends. Each test signs in, launches an
 * activity, then polls with waitUntil until network or socket work reaches the views. It then
 * asserts on views, started intents, toasts or what the server recorded. Server data carries from
 * step to step within a test, so the order of steps matters. Chat tests bring in a second socket
 * client through clientSends so that messages also arrive from outside the app.
 */
package com.brareto.sa

import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.Pereferences.SharedPrefManager
import com.brareto.sa.Ui.Activity.ChatActivity
import com.brareto.sa.Ui.Activity.MainActivity
import com.brareto.sa.Ui.Activity.NotificationsActivity
import com.brareto.sa.Ui.Activity.TripDetailsActivity
import com.brareto.sa.Ui.Fragment.HomeFragment
import com.github.nkzawa.socketio.client.IO
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Notifications, trip details and chat. */
class TripChatTest : AppTest() {

    /**
     * Only the children the RecyclerView has laid out, not every adapter item, so tests wait for
     * this to be non-empty before clicking a row.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    @Test
    fun notificationsPageDeleteAndOpenATrip() {
        signIn()
        val screen = launch(NotificationsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.main_recycler)
        // The first page holds 10 items; scrolling to index 9, the last row, loads the next page
        // and brings the count to 12.
        waitUntil("first page") { list.adapter!!.itemCount == 10 }
        list.scrollToPosition(9)
        waitUntil("second page") { list.adapter!!.itemCount == 12 }

        list.scrollToPosition(0)
        waitUntil("rows") { rows(list).isNotEmpty() }
        // The row leaves the adapter at once (12 to 11) before the server answers; the server's
        // own count is polled afterwards.
        rows(list)[0].findViewById<View>(R.id.butt_deleteNotif).performClick()
        assertEquals(11, list.adapter!!.itemCount)
        waitUntil("server delete") { server.notificationCount() == 11 }

        // A location fix is given before opening a trip; once settled, the app holds it in
        // HomeFragment.currentLatLng, as the third test checks.
        fix(24.7136, 46.6753)
        settle()
        waitUntil("rows") { rows(list).isNotEmpty() }
        // Tapping a notification starts an intent with action "trip" and trip_id 102, and the
        // notifications screen finishes itself.
        rows(list)[0].performClick()
        val trip = nextStarted()!!
        assertEquals("trip", trip.action)
        assertEquals(102, trip.getIntExtra("trip_id", -1))
        assertTrue(screen.isFinishing)

        // Handing that intent to MainActivity must show an offer dialog whose trip type is the
        // food string; order 102 is the food order in the trip-details tests too.
        launch(MainActivity::class.java, trip)
        waitUntil("offer of the notified order") {
            ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<TextView>(R.id.tv_trip_type)?.text == app.getString(R.string.food) }
        }
    }

    @Test
    fun notificationsRefreshEmptyErrorAndRefusedDelete() {
        signIn()
        val screen = launch(NotificationsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.main_recycler)
        waitUntil("first page") { list.adapter!!.itemCount == 10 }
        // Notification 1 is deleted straight through the API, so the row still shown is stale and
        // the app's own delete is refused with the server's message in a toast.
        val token = "Bearer " + SharedPrefManager(app).userData.token
        RetroWeb.getClient.delete_notif(1, token, "en").blockingFirst()
        waitUntil("rows") { list.childCount > 0 }
        list.getChildAt(0).findViewById<View>(R.id.butt_deleteNotif).performClick()
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "الإشعار غير موجود" }

        // With the server's notifications emptied, a refresh must bring up the empty layout.
        loadBackend { it.add("notifications", JsonArray()) }
        signIn()
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // reflection fetches it and calls onRefresh as a swipe would.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(screen.findViewById(R.id.swipe)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil("empty view") { screen.findViewById<View>(R.id.lay_empty).visibility == View.VISIBLE }

        // After server.reset a newly launched screen must fail its load: the no-internet layout
        // shows and the list is GONE.
        server.reset()
        val stale = launch(NotificationsActivity::class.java)
        waitUntil("error view") { stale.findViewById<View>(R.id.lay_no_internet).visibility == View.VISIBLE }
        assertEquals(View.GONE, stale.findViewById<View>(R.id.main_recycler).visibility)
    }

    @Test
    fun notificationsTellFailuresAndLetGoOfTheLocationWhenClosed() {
        signIn()
        // A failed notifications call shows the error layout and leaves the progress INVISIBLE,
        // not GONE.
        server.fail("api/get_notifications")
        val failed = launch(NotificationsActivity::class.java)
        waitUntil("error view") { failed.findViewById<View>(R.id.lay_no_internet).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, failed.findViewById<View>(R.id.load_progress).visibility)

        // an answer that the app can't read
        loadBackend { it.getAsJsonArray("notifications")[0].asJsonObject.add("title", JsonObject()) }
        // A title that is an object instead of text makes the answer unreadable, and the screen
        // shows the same error layout as for a failed call.
        signIn()
        val unread = launch(NotificationsActivity::class.java)
        waitUntil("error view") { unread.findViewById<View>(R.id.lay_no_internet).visibility == View.VISIBLE }

        server.reset()
        signIn()
        val screen = launch(NotificationsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.main_recycler)
        waitUntil("rows") { rows(list).isNotEmpty() }
        // A failing delete endpoint must end in the connection_error toast.
        server.fail("api/deleteNotification")
        rows(list)[0].findViewById<View>(R.id.butt_deleteNotif).performClick()
        waitUntil("delete's error") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.connection_error) }

        // While a screen is open, a fix updates HomeFragment.currentLatLng.
        fix(24.7136, 46.6753)
        settle()
        assertEquals(24.7136, HomeFragment.currentLatLng!!.latitude, 0.0)
        // After closing the screens and clearing the field, 5 seconds of idle let pending
        // main-looper work run; a later fix must leave the field null, so the closed screen no
        // longer listens for locations.
        closeScreens()
        HomeFragment.currentLatLng = null
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        fix(24.8, 46.7)
        settle()
        assertNull(HomeFragment.currentLatLng)
    }

    private fun details(order: Int): TripDetailsActivity {
        val screen = launch(TripDetailsActivity::class.java, Intent(app, TripDetailsActivity::class.java).putExtra("id", order))
        // A non-empty end address is taken as the sign that the order's details have loaded.
        waitUntil("details") { screen.findViewById<TextView>(R.id.end_address).text.isNotEmpty() }
        return screen
    }

    @Test
    fun tripDetailsShowTheOrderCallAndChat() {
        signIn()
        // Order 101 is a plain trip paid in cash, so the restaurant layout stays hidden.
        val screen = details(101)
        assertEquals("Sara Ahmed", screen.findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals(4.5f, screen.findViewById<RatingBar>(R.id.userRating).rating)
        assertEquals(screen.getString(R.string.cash), screen.findViewById<TextView>(R.id.txt_payType).text.toString())
        assertEquals(screen.getString(R.string.trip), screen.findViewById<TextView>(R.id.tv_trip_type).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rest_lay).visibility)
        assertEquals("King Fahd Road", screen.findViewById<TextView>(R.id.start_address).text.toString())
        assertEquals("Gate 3", screen.findViewById<TextView>(R.id.txt_notes).text.toString())
        // The call button dials the customer's number; the chat icon opens ChatActivity on
        // conversation 1.
        screen.findViewById<View>(R.id.butt_call).performClick()
        val dial = nextStarted()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0555000055", dial.dataString)
        screen.findViewById<View>(R.id.chat_iv).performClick()
        val chat = nextStarted()!!
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(1, chat.getIntExtra("conv_id", 0))
    }

    @Test
    fun tripDetailsOfFoodAndExternalOrders() {
        signIn()
        // Order 102 is a food order: the restaurant layout shows, empty notes fall back to the
        // no_notes string, and payment is electronic.
        val food = details(102)
        assertEquals(View.VISIBLE, food.findViewById<View>(R.id.rest_lay).visibility)
        assertEquals("Burger House", food.findViewById<TextView>(R.id.tv_restaurant).text.toString())
        assertEquals(food.getString(R.string.no_notes), food.findViewById<TextView>(R.id.txt_notes).text.toString())
        assertEquals(food.getString(R.string.electronic_payment), food.findViewById<TextView>(R.id.txt_payType).text.toString())

        // Order 103 is external: the name is the store's, the rating bar is hidden, the trip type
        // is the order's own text, and the call button dials the store.
        val external = details(103)
        assertEquals("Store Desk", external.findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals(View.GONE, external.findViewById<View>(R.id.userRating).visibility)
        assertEquals("Documents", external.findViewById<TextView>(R.id.tv_trip_type).text.toString())
        assertEquals(external.getString(R.string.stc_payment), external.findViewById<TextView>(R.id.txt_payType).text.toString())
        external.findViewById<View>(R.id.butt_call).performClick()
        assertEquals("tel:0114000000", nextStarted()!!.dataString)
    }

    /** The client joins the conversation on a socket of its own, sends a message and waits until the app has it. */
    private fun clientSends(conversation: Int, content: String, received: () -> Boolean) {
        // forceNew gives a connection apart from the app's own socket, so the server sees two
        // members.
        val client = IO.socket(server.socketUrl(), IO.Options().apply { forceNew = true })
        client.connect()
        client.emit("adduser", JSONObject().put("conversation", conversation).put("client", "55"))
        // The count runs over every recorded adduser event, the app's join included, so reaching
        // two means this client has joined as well.
        waitUntil("client joined") { server.socketEvents().count { it["event"].asString == "adduser" } >= 2 }
        // The message goes from sender "55" to receiver "7".
        client.emit("sendmessage", JSONObject().put("sender_id", "55").put("receiver_id", "7")
            .put("conversation_id", conversation).put("content", content).put("type", "text"))
        waitUntil("received message", received)
        client.close()
    }

    @Test
    fun chatShowsHistorySendsOverTheSocketAndReceives() {
        signIn()
        val chat = launch(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("conv_id", 1))
        val list = chat.findViewById<RecyclerView>(R.id.recycler_msg)
        // Conversation 1 holds two stored messages.
        waitUntil("history") { list.childCount == 2 }
        val first = list.getChildAt(0) as LinearLayout
        val second = list.getChildAt(1) as LinearLayout
        // Only the horizontal part of the gravity is compared: the other party's message, with its
        // sender's name, sits at START and the user's own at END.
        assertEquals(Gravity.START, first.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)
        assertEquals("Sara Ahmed", first.findViewById<TextView>(R.id.txt_msgName).text.toString())
        assertEquals(Gravity.END, second.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)

        val text = chat.findViewById<EditText>(R.id.editTextMessage)
        // Text of spaces alone is not sent: the count stays at 2.
        text.setText("   ")
        chat.findViewById<View>(R.id.iv_send).performClick()
        assertEquals(2, list.adapter!!.itemCount)

        // Real text is added to the list at once (3), the field is cleared, and the server stores
        // it as the conversation's third message.
        text.setText("Arriving in 2 minutes")
        chat.findViewById<View>(R.id.iv_send).performClick()
        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(text.text.isEmpty())
        waitUntil("stored message") { server.messages(1).size() == 3 }
        assertEquals("Arriving in 2 minutes", server.messages(1)[2].asJsonObject["content"].asString)

        // A message from the other client over the socket must become the fourth row.
        clientSends(1, "I see you") { list.adapter!!.itemCount == 4 }

        // the food order's conversation
        val foodChat = launch(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("conv_id", 2))
        val foodList = foodChat.findViewById<RecyclerView>(R.id.recycler_msg)
        // Conversation 2 has its own history, the first message coming from the food order's
        // customer.
        waitUntil("food order history") { foodList.childCount == 2 }
        assertEquals("Khalid Nasser", foodList.getChildAt(0).findViewById<TextView>(R.id.txt_msgName).text.toString())
    }

    @Test
    fun aChatWhoseConversationIsNotFoundSendsNothingAndStillShowsWhatComes() {
        signIn()
        // Conversation 9 does not exist on the server; settle lets the screen's loading finish.
        val chat = launch(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("conv_id", 9))
        val list = chat.findViewById<RecyclerView>(R.id.recycler_msg)
        settle()
        chat.findViewById<EditText>(R.id.editTextMessage).setText("Hello")
        // The send is dropped and the typed text stays in the field.
        chat.findViewById<View>(R.id.iv_send).performClick()
        assertEquals("Hello", chat.findViewById<EditText>(R.id.editTextMessage).text.toString())
        // A message arriving over the socket still shows, as the only row.
        clientSends(9, "Where are you?") { list.adapter!!.itemCount == 1 }
    }
}
