/*
 * Stateless helpers shared by screens: locale switching, toasts and snack bars, the keyboard,
 * network checks, geocoding and drawing views into bitmaps. handleException sends a failed request
 * to a log entry and the connection_error toast through makeToast, which does nothing when the
 * context is null or the text is empty.
 */
package com.brareto.sa.Uitls

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.brareto.sa.R
import com.google.android.material.snackbar.Snackbar
import java.util.Locale

object CommonUtil {

    /**
     * Applies the language to the context's resources, so layouts inflated afterwards use it.
     */
    fun setConfig(language: String?, context: Context) {
        // A null language falls back to Arabic, and the default locale is set as well, so
        // formatting done outside these resources follows it too.
        val locale = Locale(language ?: "ar")
        Locale.setDefault(locale)
        val config = context.resources.configuration
        config.setLocale(locale)
        // The context's resources are changed in place; screens that are already inflated keep
        // their old texts until they are recreated.
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    fun PrintLogE(msg: String) {
        Log.e("CommonUtil", msg)
    }

    fun makeToast(context: Context?, msg: String?) {
        if (context != null && !msg.isNullOrEmpty())
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * color1 is the bar's background, color2 the colour of its action.
     */
    fun showSnackBar(context: Context, view: View, message: String, @ColorRes color1: Int, @ColorRes color2: Int) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(context, color1))
        // The text is white whatever color1 is, so the chosen background needs to contrast with
        // white.
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).setTextColor(Color.WHITE)
        snackbar.setActionTextColor(ContextCompat.getColor(context, color2))
        snackbar.show()
    }

    fun handleException(context: Context, t: Throwable) {
        Log.e("CommonUtil", "request failed", t)
        makeToast(context, context.getString(R.string.connection_error))
    }

    fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // When there is no active network, the safe call returns null and the check gives false
        // instead of throwing.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun goToWebsite(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * The first address line the geocoder knows for the point, or null when it knows none.
     */
    fun getCurrentAddress(context: Context, lat: Double, lng: Double): String? {
        return try {
            // Asks for at most one result; a null list, an empty list or an exception from the
            // geocoder all end as null.
            Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1)?.firstOrNull()?.getAddressLine(0)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Draws a view that is not on screen into a bitmap of its measured size.
     */
    fun createDrawableFromView(context: Context, view: View): Bitmap {
        val metrics = context.resources.displayMetrics
        // AT_MOST with the display size lets wrap_content views size themselves, but never larger
        // than the screen.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // Clamped to 1 pixel because createBitmap throws on a zero size; for example, an empty
        // view that measures 0x0 gives a 1x1 bitmap.
        val bitmap = Bitmap.createBitmap(maxOf(view.measuredWidth, 1), maxOf(view.measuredHeight, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
