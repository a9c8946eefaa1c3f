/*
 * Checks whether location is turned on, and sends the user to the system location settings to turn
 * it on.
 */
package com.brareto.sa.Uitls

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

object PermissionUtils {

    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either provider is enough, so network location alone counts as enabled even when GPS is
        // off.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Opens the location settings; the result comes back to onActivityResult under request code 100.
     */
    fun displayLocationSettingsRequest(context: Context?, activity: Activity?) {
        activity?.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100)
    }
}
