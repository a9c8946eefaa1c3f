package com.brareto.sa

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import com.brareto.sa.App.AppController
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.Network.SocketConnection
import com.brareto.sa.Network.Urls
import com.brareto.sa.Pereferences.SharedPrefManager
import com.brareto.sa.Ui.Activity.MainActivity
import com.brareto.sa.Ui.Fragment.HomeFragment
import com.brareto.sa.Uitls.Constant
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.github.nkzawa.socketio.client.IO
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.time.Duration
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/** The backend stand-in, started once on free loopback ports before the app's Urls first load. */
object Backend {
    val server: BackendServer by lazy {
        // The host's part: Retrofit hands its callbacks to the main thread only on Android's VM,
        // which it tells by this name (Robolectric runs on a plain JVM).
        System.setProperty("java.vm.name", "Dalvik")
        BackendServer.startForApp()
    }
}

/**
 * Base of the app's tests: a fresh backend state and app state before each test, and the waits that
 * the paused main looper needs while Retrofit, Rx and socket callbacks come in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server get() = Backend.server
    val app: AppController get() = RuntimeEnvironment.getApplication() as AppController
    protected val launched = mutableListOf<ActivityController<out Activity>>()
    private val crashes = Collections.synchronizedList(mutableListOf<Throwable>())

    @Before
    fun resetState() {
        server.reset()
        // the host's part: on a device an exception that no thread catches ends the app
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-id-1")
        // the captain has allowed location (a pending permission request would stay open for good here)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // the host's part: Android creates the providers of the manifest, Robolectric leaves it to us
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.brareto.sa.com.squareup.picasso")
        // and frames follow the looper's clock, so that animators last as long as on a device
        ShadowChoreographer.setPaused(true)
        HomeFragment.sendLocal = false
        HomeFragment.currentLatLng = null
        HomeFragment.orderId_Socket = 0
        MainActivity.DISPLAY_ORDER = 0
        MainActivity.tripId.value = 0
        HomeFragment.notifCount.value = 0
        // each test is a fresh run of the app, with a socket of its own
        SocketConnection.onClose()
        SocketConnection.setMSocket(IO.socket(Urls.SOCKET_LINK, IO.Options().apply { forceNew = true }))
    }

    /** The host's part at the end of a run: the screens it left open are stopped and destroyed, and
     *  a crash on any thread fails the run. */
    @After
    fun closeScreens() {
        // answers still on their way come in while the screens are there
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        for (controller in launched.asReversed()) {
            val state = (controller.get() as LifecycleOwner).lifecycle.currentState
            if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause()
            if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
            if (state != Lifecycle.State.DESTROYED) controller.destroy()
        }
        launched.clear()
        assertTrue(crashes.joinToString { it.stackTraceToString() }, crashes.isEmpty())
    }

    /** Runs the main looper, a frame at a time, until the condition holds, for at most ten seconds. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            assertTrue("timed out waiting for $what (toast: ${ShadowToast.getTextOfLatestToast()})", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Lets animations and posted work run for a second of the main looper's time. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Signs in through the app's own service, and keeps the session as SigninActivity does. */
    fun signIn(available: String = "true") {
        val body = RetroWeb.getClient.signIn("en", "0500000001", "secret12", "device-token", Constant.DEVICE_TYPE,
            Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: "id").execute().body()!!
        val prefs = SharedPrefManager(app)
        prefs.setDeviceId("device-token")
        prefs.setUserAvailable(available)
        prefs.userData = body.data!!
        prefs.loginStatus = true
    }

    /** Loads the backend with its data file changed by the given edit. */
    fun loadBackend(edit: (JsonObject) -> Unit) {
        val data = JsonParser().parse(File("stubs/server/backend/data.json").readText()).asJsonObject
        edit(data)
        val file = File.createTempFile("backend", ".json")
        file.writeText(data.toString())
        server.load(file.toPath())
    }

    /** A GPS fix at the point, as the device's location service gives it. */
    fun location(lat: Double, lng: Double): Location {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = lat
        location.longitude = lng
        location.time = System.currentTimeMillis()
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        return location
    }

    fun fix(lat: Double, lng: Double) =
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location(lat, lng))

    /** The captain is signed in, on the home screen, with a first fix answered by the near orders. */
    fun homeWithFix(lat: Double = 24.7136, lng: Double = 46.6753): MainActivity {
        signIn()
        val main = launch(MainActivity::class.java)
        settle()
        fix(lat, lng)
        waitUntil("near orders") { HomeFragment.notifCount.value == 12 }
        return main
    }

    fun <T : Activity> launch(screen: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(screen, intent ?: Intent(app, screen))
        launched.add(controller)
        return controller.setup().get()
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Waits for the next screen the app starts and gives its class name. */
    fun awaitStarted(): String {
        var next: Intent? = null
        waitUntil("a started screen") { next = nextStarted(); next != null }
        return next!!.component!!.className
    }

    /** Every visible text under the view, depth first. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenTexts(activity: Activity) = texts(activity.window.decorView)
}
