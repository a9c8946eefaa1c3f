package com.brareto.sa

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * Starts the app as a launcher would, with Robolectric as the Android host: the manifest's
 * LAUNCHER activity against the backend on 127.0.0.1 (the stand-in's default ports unless the
 * captain.* properties say otherwise). It lets the screen settle, prints the texts a user sees and
 * saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    @Test
    fun launch() {
        // the host's part, which a device does by itself: Android's VM name (Retrofit posts its
        // callbacks to the main thread by it), an ANDROID_ID, the manifest's providers, frames
        // that follow the clock
        System.setProperty("java.vm.name", "Dalvik")
        System.setProperty("captain.base_url", System.getProperty("captain.base_url", "http://127.0.0.1:8085/api/"))
        System.setProperty("captain.socket_url", System.getProperty("captain.socket_url", "http://127.0.0.1:4457/"))
        System.setProperty("captain.map_url", System.getProperty("captain.map_url", "http://127.0.0.1:8085/"))
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "launch-example")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.brareto.sa.com.squareup.picasso")
        ShadowChoreographer.setPaused(true)

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<out Activity>,
            Intent(launcher)).setup().get()
        repeat(150) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

        val root = activity.window.decorView
        println("Screen: " + activity.javaClass.simpleName)
        texts(root).forEach { println("  " + it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
