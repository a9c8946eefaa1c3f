/*
 * Feeds data-only push messages to the Firebase messaging service and GPS fixes to the app, then
 * checks notifications, preferences, started activities and socket events. push creates a fresh
 * service for each message. What each message leaves behind is read from the shadow
 * NotificationManager and from SharedPrefManager. The location tests advance the main looper
 * between fixes so each later fix is taken. They also vary which home screens exist, to check
 * where fixes are delivered.
 */
package com.brareto.sa

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import com.brareto.sa.Fcm.MyFirebaseMessagingService
import com.brareto.sa.Pereferences.SharedPrefManager
import com.brareto.sa.Ui.Activity.MainActivity
import com.brareto.sa.Ui.Activity.SplashActivity
import com.brareto.sa.Ui.Fragment.HomeFragment
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Push messages and background location. */
class PushTest : AppTest() {

    /**
     * Reads every notification currently posted, so the counts below grow as pushes add
     * notifications.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * The pairs become the message's data map, delivered through a newly created service on each
     * call.
     */
    private fun push(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(mapOf(*data)))
    }

    @Test
    fun newOrderPushOpensTheOfferAndNotifies() {
        homeWithFix()
        push("key" to "newOrder", "order_id" to "101", "title_ar" to "طلب جديد", "message_ar" to "طلب بالقرب منك",
            "title_en" to "New order", "message_en" to "An order near you")
        waitUntil("offer") { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.butt_acceptOrder) != null } }
        // The offer opens and exactly one notification is posted, titled from the Arabic fields.
        assertEquals(1, notifications.size)
        assertEquals("طلب جديد", shadowOf(notifications[0]).contentTitle)
    }

    @Test
    fun adminChatCancelAndUnknownPushes() {
        signIn()
        push("key" to "from_admin", "title" to "Admin", "message_ar" to "رسالة", "message_en" to "Message")
        assertEquals("Admin", shadowOf(notifications.single()).contentTitle)
        push("key" to "new_message", "conversation_id" to "1", "title" to "Sara", "message_ar" to "مرحبا", "message_en" to "Hello")
        push("key" to "new_message", "conversation_id" to "2", "title" to "Khalid", "message_ar" to "أين أنت", "message_en" to "Where are you")
        // Chat notifications are told apart from the admin one by their titles.
        val chats = notifications.filter { shadowOf(it).contentTitle != "Admin" }.associateBy { shadowOf(it).contentTitle }
        assertEquals(setOf("Sara", "Khalid"), chats.keys)
        assertEquals("مرحبا", shadowOf(chats["Sara"]).contentText)
        // each opens its own conversation
        assertEquals(mapOf("Sara" to 1, "Khalid" to 2), chats.mapValues { shadowOf(it.value.contentIntent).savedIntent.getIntExtra("conv_id", 0) })
        // cancelOrder sets availability from "false" back to "true" and posts a fourth
        // notification.
        SharedPrefManager(app).setUserAvailable("false")
        push("key" to "cancelOrder", "title_ar" to "إلغاء", "message_ar" to "ألغى العميل الطلب", "title_en" to "Cancelled", "message_en" to "The client cancelled")
        assertEquals("true", SharedPrefManager(app).getUserAvailable())
        assertEquals(4, notifications.size)
        // An unknown key posts nothing, so the count stays at four.
        push("key" to "something_else", "title" to "x")
        assertEquals(4, notifications.size)
        // A new token only has to be handled without throwing.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token-2")
    }

    @Test
    fun exitUserPushLogsOutToTheSplash() {
        signIn()
        push("key" to "exit_user")
        assertFalse(SharedPrefManager(app).loginStatus)
        val next = nextStarted()!!
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so back cannot return to a signed-in
        // screen.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    /**
     * Matches a substring of the lat text, so any value whose text contains "24.8" counts.
     */
    private fun socketLocations(lat: Double) =
        server.socketEvents().filter { it["event"].asString == "updatelocation" && it["lat"].asString.contains("$lat") }

    /** A later GPS fix, once the location request's fastest interval of five seconds has passed. */
    private fun nextFix(lat: Double, lng: Double) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        fix(lat, lng)
    }

    @Test
    fun aGpsFixReachesTheHomeScreenAlsoThroughTheLocationReceiver() {
        homeWithFix()
        nextFix(24.8, 46.7)
        // once from the screen's own location callback, once from the receiver's broadcast
        waitUntil("two socket locations") { socketLocations(24.8).size == 2 }
        // currentLatLng is static on HomeFragment, so the newest fix can be read without a screen.
        assertEquals(24.8, HomeFragment.currentLatLng!!.latitude, 0.0)
    }

    @Test
    fun aHomeScreenResumedTwiceThenReplacedLeavesTheFixesToTheNewOne() {
        homeWithFix()
        val first = launched.last()
        first.pause().resume()
        launch(MainActivity::class.java) // a new task, as after a cancelOrder push
        first.pause().stop().destroy()
        // sendLocal is cleared before the fix, and the new screen must still set currentLatLng.
        HomeFragment.sendLocal = false
        nextFix(24.9, 46.8)
        settle()
        assertEquals(24.9, HomeFragment.currentLatLng!!.latitude, 0.0)
    }

    @Test
    fun withNoHomeScreenAGpsFixGoesToTheSocketOnlyWhenSignedIn() {
        homeWithFix()
        // With no screens open, the fix still reaches the socket, tagged with captain 7.
        closeScreens()
        nextFix(24.9, 46.8)
        waitUntil("socket location") { socketLocations(24.9).any { it["captain_id"].asString.contains("7") } }

        SharedPrefManager(app).loginStatus = false
        nextFix(25.0, 46.9)
        settle()
        // After logout, no fix may reach the socket; the sleep gives a late send time to show up
        // before the emptiness check.
        Thread.sleep(500)
        assertTrue(socketLocations(25.0).isEmpty())
    }
}
