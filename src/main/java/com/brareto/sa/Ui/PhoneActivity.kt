/*
 * Collects a phone number and sends it to the forgetPass endpoint to start password recovery. The
 * confirm button validates the field first. sendRequestPhone then shows a progress bar and posts
 * the current app language with the number. If the reply succeeds and its value flag is true, the
 * returned user is saved through SharedPrefManager and RecoveryActivity opens. Otherwise a toast
 * shows the server message, or a connection error when the call fails.
 */
package com.brareto.sa.Ui

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.Models.SigninResponse
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Ui.Activity.RecoveryActivity
import com.brareto.sa.Uitls.Validation

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhoneActivity : ParentActivity() {

    override fun initializeComponents() {
        findViewById<Button>(R.id.butt_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // When checkEditTextError returns true, the click ends here and no request is
                // sent.
                if (Validation.checkEditTextError(findViewById<EditText>(R.id.txt_phone),getString( R.string.required)))return
                else sendRequestPhone()

            }

        })
    }

    private fun sendRequestPhone() {
        showMyProgressBar()
        // enqueue runs the call in the background, and Retrofit on Android delivers the callback
        // on the main thread, so views and toasts can be touched in it.
        RetroWeb.getClient.forgetPass(mLanguagePrefManager.appLanguage!!,findViewById<EditText>(R.id.txt_phone).getText().toString()).enqueue(object : Callback<SigninResponse?> {
            override fun onFailure(call: Call<SigninResponse?>, t: Throwable) {
                // The progress bar is hidden on both the failure and the response path, so it
                // never stays on screen.
                hideMyProgressBar()
                mToaster?.makeToast(getString(R.string.error_connection))
                t.message?.let { Log.e("error", it) }
            }

            override fun onResponse(
                call: Call<SigninResponse?>,
                response: Response<SigninResponse?>
            ) {
                hideMyProgressBar()
                // A non-2xx response only hides the progress bar and shows no message.
                if (response.isSuccessful) {
                    if (response.body()!!.isValue()) {
                        // The userData setter serializes the user to JSON and saves it with apply.
                        mSharedPrefManager.userData = response.body()!!.getData()!!
                        // No finish call follows, so this screen stays on the back stack beneath
                        // RecoveryActivity.
                        startActivity(
                            Intent(applicationContext,
                                RecoveryActivity::class.java
                            )
                        )
                    } else {
                        mToaster?.makeToast(response.body()!!.getMsg())
                    }
                }
            }

        })

    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_phone
    }

    override fun hideInputType(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }
}
