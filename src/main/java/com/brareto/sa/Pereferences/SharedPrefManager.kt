/*
 * Wraps one SharedPreferences file named by Constant.SHARED_PREF_NAME for login state, device ids,
 * location, notification choice and the signed-in user. The init block creates a single editor
 * that every setter reuses. Any puts still pending on it are flushed by whichever commit or apply
 * runs next. Most setters commit synchronously, while userData and Logout use apply, which writes
 * to disk in the background.
 */
package com.brareto.sa.Pereferences

import android.content.Context
import android.content.SharedPreferences

import com.brareto.sa.Models.UserModel
import com.brareto.sa.Uitls.Constant
import com.google.gson.Gson

class SharedPrefManager(mContext: Context) {

    var mSharedPreferences: SharedPreferences
    var mEditor: SharedPreferences.Editor

    init {
        this.mSharedPreferences =
            mContext.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE)
        this.mEditor = mSharedPreferences.edit()
    }

    var loginStatus: Boolean
        get() = mSharedPreferences.getBoolean(Constant.LOGIN_STATUS, false)
        set(status) {
        mEditor.putBoolean(Constant.LOGIN_STATUS, status)
        mEditor.commit()
    }

    /**
     * Gives an empty string rather than null when nothing has been stored.
     */
    fun getUserAvailable(): String? = mSharedPreferences.getString(Constant.AVAILABLE, "")

    fun setUserAvailable(available: String?) {
        mEditor.putString(Constant.AVAILABLE, available)
        mEditor.commit()
    }

    fun getDeviceId(): String? = mSharedPreferences.getString(Constant.DEVICE_ID, "")

    fun setDeviceId(deviceId: String?) {
        mEditor.putString(Constant.DEVICE_ID, deviceId)
        mEditor.commit()
    }

    fun getDeviceUniqueId(): String? = mSharedPreferences.getString(Constant.DEVICE_UNIQUE_ID, "")

    fun setDeviceUniqueId(deviceId: String?) {
        mEditor.putString(Constant.DEVICE_UNIQUE_ID, deviceId)
        mEditor.commit()
    }

    /**
     * Coordinates are kept as strings, and "0.0" yields 0.0 when none was saved. A stored value
     * that is not numeric throws NumberFormatException.
     */
    fun getUserLng(): Double? = mSharedPreferences.getString(Constant.USERLNG, "0.0")!!.toDouble()

    fun getUserLat(): Double? = mSharedPreferences.getString(Constant.USERLAT, "0.0")!!.toDouble()

    /**
     * Both coordinates go in one commit, so latitude and longitude are stored together.
     */
    fun setUserLatLng(userLat: Double, userLng: Double) {
        mEditor.putString(Constant.USERLAT, userLat.toString())
        mEditor.putString(Constant.USERLNG, userLng.toString())
        mEditor.commit()
    }

    /**
     * Notifications count as enabled until a value is saved.
     */
    fun getNotificationStatus(): Boolean? = mSharedPreferences.getBoolean(Constant.NOTIFICATION, true)

    fun setNotificationStatus(status: Boolean?) {
        mEditor.putBoolean(Constant.NOTIFICATION, status!!)
        mEditor.commit()
    }

    /**
     * The user is stored as a JSON string under Constant.USER, and a new Gson instance parses it
     * on each read.
     */
    var userData: UserModel
        get() = Gson().fromJson(
        mSharedPreferences.getString(Constant.USER, null),
        UserModel::class.java
    )

        set(userModel) {
        mEditor.putString(Constant.USER, Gson().toJson(userModel))
        mEditor.apply()
    }

    /**
     * clear drops every key in this file, not only the user, so login status, device ids and
     * location are removed too.
     */
    fun Logout() {
        this.mEditor.clear()
        this.mEditor.apply()
    }

    companion object {

        private val deviceToken: String? = null

    }
}
