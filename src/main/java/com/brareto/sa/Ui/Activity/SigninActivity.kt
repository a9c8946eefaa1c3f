/*
 * Signs a captain in with phone and password and, on success, stores the session and moves to car
 * selection. Opening the screen reads the FCM token and the Android ID. Tapping login hides the
 * keyboard and checks both fields and the network, then sends a Retrofit call that carries those
 * two ids, the app language and the device type. A valid response saves the ids, availability,
 * user data and the logged-in flag, which SplashActivity reads on the next launch; an invalid one
 * shows the server message in a snackbar.
 */
package com.brareto.sa.Ui.Activity

import android.content.Intent
import android.provider.Settings
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.Fcm.MyFirebaseMessagingService
import com.brareto.sa.Models.SigninResponse
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Ui.PhoneActivity
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant
import com.brareto.sa.Uitls.MyAnimations
import com.brareto.sa.Uitls.Validation

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SigninActivity : ParentActivity() {

    /**
     * Held as fields because the request callback saves these same values after a successful
     * sign-in.
     */
    var deviceId: String? = null
    var android_id:String? = null

    override fun initializeComponents() {
        // This may be null and is only logged when present. The sign-in request reads it again
        // if so.
        deviceId = MyFirebaseMessagingService.getToken(mContext!!)
        if (deviceId != null)
        Log.e("DEVICEID", deviceId)


        // ANDROID_ID is sent with the sign-in request and stored as the device unique id once
        // sign-in succeeds.
        android_id = Settings.Secure.getString(contentResolver,
            Settings.Secure.ANDROID_ID)
        Log.e("android_id", android_id!!)

        findViewById<Button>(R.id.butt_login).setOnClickListener {
            validAndSignIn()
        }
        // Password recovery starts in PhoneActivity; this screen is not finished, so it stays on
        // the back stack beneath it.
        findViewById<TextView>(R.id.butt_forgetPassword).setOnClickListener {
            startActivity(
                Intent(
                    applicationContext,
                    PhoneActivity::class.java
                )
            )

        }

    }


    /**
     * Runs only from the login button. The checks are nested, so the password field is tested only
     * after the phone field passes. No request is sent without a network; in that case a snackbar
     * asks the user to check the connection.
     */
    private fun validAndSignIn() {
        CommonUtil.hideKeyboardFrom(mContext!!, findViewById<EditText>(R.id.txt_password))

        if (!Validation.checkEditTextError(findViewById<EditText>(R.id.txt_phone), getString(R.string.required))) {
            if (!Validation.checkEditTextError(findViewById<EditText>(R.id.txt_password), getString(R.string.required))) {
                if (CommonUtil.isNetworkAvailable(mContext!!)) {
                    showMyProgressBar()
                    // The FCM token may come only after the screen opened, as on a fresh install;
                    // without one yet the captain signs in with an empty token.
                    deviceId = deviceId ?: MyFirebaseMessagingService.getToken(mContext!!) ?: ""
                    // Sends language, phone, password, FCM token, device type and Android ID in
                    // that order; the text fields are read at tap time, not when the screen
                    // opened.
                    RetroWeb.getClient.signIn(
                        mLanguagePrefManager.appLanguage!!,
                        findViewById<EditText>(R.id.txt_phone).text.toString(),
                        findViewById<EditText>(R.id.txt_password).text.toString(),
                        deviceId!!,
                        Constant.DEVICE_TYPE,
                        android_id!!
                    )
                        .enqueue((object : Callback<SigninResponse> {
                            override fun onResponse(
                                call: Call<SigninResponse>,
                                response: Response<SigninResponse>
                            ) {
                                // The progress bar is hidden first on both the response and
                                // failure paths, so it clears whatever the outcome.
                                hideMyProgressBar()
                                // A non-successful HTTP response shows the connection error.
                                if (response.isSuccessful) {
                                    // isValue false keeps the user on this screen and shows the
                                    // server's msg in a red snackbar.
                                    if (response.body()!!.isValue) {
                                        // Saves the exact token and id that were sent, including
                                        // an empty token when none was available.
                                        mSharedPrefManager.setDeviceId(deviceId)
                                        mSharedPrefManager.setDeviceUniqueId(android_id)
                                        Log.e("DEVICEID2", deviceId!!)
                                        mSharedPrefManager.setUserAvailable(response.body()!!.data!!.available)
                                        mSharedPrefManager.userData = response.body()!!.data!!
                                        // loginStatus true is what SplashActivity checks to skip
                                        // the login panel next time.
                                        mSharedPrefManager.loginStatus = true

                                        val intent = Intent(mContext, ChooseCarActivity::class.java)
                                        startActivity(intent)
                                        MyAnimations.animateSlideUp(mContext!!)
                                        // finishAffinity closes this task's activities, so Back
                                        // from car selection does not return to sign-in.
                                        finishAffinity()

                                    } else {
                                        CommonUtil.showSnackBar(
                                            mContext,
                                            findViewById<ConstraintLayout>(R.id.main_layout),
                                            response.body()!!.msg!!,
                                            R.color.colorRed,
                                            R.color.colorPrimary
                                        );
                                    }

                                } else CommonUtil.makeToast(mContext, getString(R.string.connection_error))
                            }

                            override fun onFailure(call: Call<SigninResponse>, t: Throwable) {
                                hideMyProgressBar()
                                // Transport failures, such as no reply, are passed to
                                // CommonUtil.handleException with this screen's context.
                                CommonUtil.handleException(mContext, t!!)
                                t.printStackTrace()
                            }
                        }))

                } else {
                    CommonUtil.showSnackBar(
                        mContext,
                        findViewById<ConstraintLayout>(R.id.main_layout),
                        getString(R.string.no_network_found_please_check_your_connection_and_try_again),
                        R.color.colorPrimary,
                        R.color.colorAccent
                    );
                }
            }
        }

    }
    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_signin
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return true
    }

    override fun isEnableBack(): Boolean {
        return false
    }
}
