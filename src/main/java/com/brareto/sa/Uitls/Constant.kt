/*
 * Holds app-wide constants in a companion object: SharedPreferences file and key names, request
 * codes for activity results, device details and the authorization prefix. They are plain `val`,
 * not `const val`, so Java reads them through getters on Constant.Companion.
 */
package com.brareto.sa.Uitls

class Constant {
    companion object {
        val SHARED_PREF_NAME: String = "my_shared_pref"
        val SHARED_PREF_FIREBASE: String = "my_firebase"
        val USER: String = "my_user_data"
        val LOGIN_STATUS: String = "my_login_status"
        val NOTIFICATION: String = "my_Status"
        val DEVICE_ID: String = "my_Device_Id"

        val AVAILABLE: String = "available"
        val APP_URL: String =
            "https://play.google.com/store/apps/details?id=com.example.captainapp"
        val USERLAT: String = "my_user_lat"
        val USERLNG: String = "my_user_lng"


        val REQUEST_IMAGES = 400
        val REQUEST_CALL = 300
        val PHOTO_GALLERY = 777
        val GPS_ENABLING = 300
        val GET_LOCATION = 500
        val REQUEST_GPS_LOCATION: Int = 800
        val DEVICE_TYPE: String = "android"
        val DEVICE_UNIQUE_ID: String = "device_Id"
        /**
         * The trailing space lets a token be appended directly.
         */
        val Bearer: String = "Bearer "
    }
}
