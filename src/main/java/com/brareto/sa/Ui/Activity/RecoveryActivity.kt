/*
 * Completes a password reset. The user enters a code and a new password twice. On a valid
 * response, the returned user data replaces the stored user and the app moves to SigninActivity.
 * The confirm button runs three checks in a fixed order and sends nothing if any fails, and
 * sendRequest posts the inputs with the current token and language. Errors and rejections are
 * shown as toasts.
 */
package com.brareto.sa.Ui.Activity

import android.content.Intent
import android.widget.Button
import android.widget.EditText

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.Models.SigninResponse
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Uitls.Constant
import com.brareto.sa.Uitls.Toaster
import com.brareto.sa.Uitls.Validation

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecoveryActivity : ParentActivity() {


    override fun initializeComponents() {

        // Checks stop at the first failure, in this order: code present, password length, then
        // confirmation matching. Each Validation call returns true on failure, so each later check
        // only sees input that passed the earlier ones.
        findViewById<Button>(R.id.butt_confirm).setOnClickListener {
            if (Validation.checkEditTextError(findViewById(R.id.txt_code),getString(R.string.required)))
                return@setOnClickListener
            else if (Validation.checkPasswordLength(findViewById(R.id.txt_new_password), getString(R.string.password_at_least)))
                return@setOnClickListener
            else if (Validation.validateConfirm_Password(findViewById(R.id.txt_new_password), findViewById(R.id.txt_new_confirm_password), getString(R.string.not_matched)))
                return@setOnClickListener
            else {
                sendRequest()
            }
        }

    }


    private fun sendRequest() {
        showMyProgressBar()
        // resetPass takes the code and new password before the token and language. The token comes
        // from the currently stored userData, so that record is read before the reset succeeds.
        RetroWeb.getClient.resetPass(findViewById<EditText>(R.id.txt_code).text.toString(),findViewById<EditText>(R.id.txt_new_password).text.toString(),Constant.Bearer+mSharedPrefManager.userData.token, mLanguagePrefManager.appLanguage!!).enqueue(object : Callback<SigninResponse> {
            override fun onFailure(call: Call<SigninResponse>, t: Throwable) {
                hideMyProgressBar()
                // A network failure shows the throwable's own message; there is no generic
                // fallback text on this path.
                Toaster(applicationContext).makeToast(t.message)
            }

            override fun onResponse(call: Call<SigninResponse>, response: Response<SigninResponse>) {
                hideMyProgressBar()
                if (response.isSuccessful) {
                    // On success, the stored userData is overwritten with the response data, which
                    // is asserted with !!. finish() then removes this screen, so going back from
                    // SigninActivity does not return here.
                    if (response.body()!!.isValue) {
                        mSharedPrefManager.userData = response.body()!!.data!!
                        startActivity(Intent(applicationContext, SigninActivity::class.java))
                        finish()
                    } else {
                        Toaster(applicationContext).makeToast(response.body()!!.msg)
                    }
                } else Toaster(applicationContext).makeToast(getString(R.string.connection_error))
            }
        })
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_recovery
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isRecycle(): Boolean {
        return false
    }

    override fun isEnableBack(): Boolean {
        return false
    }

    override fun isEnableToolbar(): Boolean {
        return false
    }

    /**
     * Unlike the other screens shown, this one returns false for hideInputType.
     */
    override fun hideInputType(): Boolean {
        return false
    }

}
