/*
 * Receives location-update broadcasts. When an intent with the update action carries a
 * LocationResult, the first location is sent to the home fragment's updateMyLatLng. If that call
 * throws, the receiver emits the location over the socket instead, including captain id and time
 * zone. The action string is exposed through getACTION_PROCESS_UPDATE.
 */
package com.brareto.sa

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.brareto.sa.Network.SocketConnection
import com.brareto.sa.Pereferences.SharedPrefManager
import com.brareto.sa.Ui.Fragment.HomeFragment
import com.google.android.gms.location.LocationResult
import com.google.gson.Gson
import org.json.JSONObject

class MyLocationService : BroadcastReceiver() {
    private lateinit var mSharedPrefManager: SharedPrefManager


    override fun onReceive(context: Context?, intent: Intent?) {
        // context!! throws if the broadcast arrives without a context. A new manager is built on
        // every broadcast, since the receiver keeps no state between calls.
        mSharedPrefManager = SharedPrefManager(context!!)
        if (intent != null) {
            val action = intent.action
            if (ACTION_PROCESS_UPDATE == action)
            {
                val result = LocationResult.extractResult(intent)
                if (result != null)
                {
                    // Only the first entry of the batch is used; any further locations in the same
                    // result are dropped.
                    val location = result.locations[0]

                    // Any exception thrown while reaching or calling the home fragment sends
                    // control to the socket path below.
                    try {

                        HomeFragment.mainInstance.updateMyLatLng(
                            location.latitude,
                            location.longitude
                        )

                    }catch (e:Exception){

                        // The home screen is not available, so the location goes straight to the socket
                        HomeFragment.sendLocal=false
                        // Nothing is sent unless the user is logged in and the socket exists;
                        // it is connected first, as nothing else in this process may have.
                        if (mSharedPrefManager.loginStatus
                        ) {

                            if (SocketConnection.getMSocket() != null) {
                                SocketConnection.connect()

                                val jsonObject = JSONObject()
                                // Each value goes through Gson first, so it is stored as JSON
                                // text. For example, latitude 24.5 becomes the string "24.5", and
                                // a String time zone keeps its quotes inside the string.
                                jsonObject.put("lat", Gson().toJson(location.latitude))
                                jsonObject.put("lng", Gson().toJson(location.longitude))
                                jsonObject.put(
                                    "captain_id",
                                    Gson().toJson(mSharedPrefManager.userData.id)
                                )
                                jsonObject.put(
                                    "time_zone",
                                    Gson().toJson(mSharedPrefManager.userData.timeZone)
                                )
                                SocketConnection.getMSocket()!!.emit("updatelocation", jsonObject)

                                Log.e("OnRecevreUserSocket", Gson().toJson(jsonObject))
                            }
                        }
                    }
                }
            }
        }
    }
    companion object {

        private var ACTION_PROCESS_UPDATE = "com.brareto.tawselacaptain.UPDATE_LOCATION"

        fun getACTION_PROCESS_UPDATE(): String {
            return ACTION_PROCESS_UPDATE
        }
    }
}
