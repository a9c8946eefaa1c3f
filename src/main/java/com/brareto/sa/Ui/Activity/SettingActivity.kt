/*
 * Settings screen that links to terms, language and logout, and swaps its arrow icons when the
 * stored language is "ar". Logout goes through a confirmation dialog, and only its yes button
 * sends the logout request with the token, language and device id. Only a successful response with
 * isValue true clears the session, opens SplashActivity and closes the activities in the task. A
 * failed request shows an error through handleException and leaves the dialog open. A non-2xx
 * status or isValue false does nothing, so the user stays signed in.
 */
package com.brareto.sa.Ui.Activity

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.brareto.sa.Base.ParentActivity
import com.brareto.sa.Models.BaseResponse
import com.brareto.sa.Network.RetroWeb
import com.brareto.sa.R
import com.brareto.sa.Uitls.CommonUtil
import com.brareto.sa.Uitls.Constant
import com.brareto.sa.Uitls.MyAnimations

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.Objects

class SettingActivity : ParentActivity() {
    override fun initializeComponents() {
        findViewById<TextView>(R.id.txt_barTitle).text=getString(R.string.setting)
        // Only the exact value "ar" selects the alternate arrow drawable for both arrows; any
        // other value, including null, keeps the layout's default image.
        if (mLanguagePrefManager.appLanguage == "ar"){
            findViewById<ImageView>(R.id.arrow).setImageResource(R.drawable.arrow_point_too)
            findViewById<ImageView>(R.id.arrow2).setImageResource(R.drawable.arrow_point_too)
        }
        findViewById<ImageView>(R.id.butt_barBack).setOnClickListener {
            onBackPressed()
            MyAnimations.animateSlideLeft(mContext)
        }
        findViewById<RelativeLayout>(R.id.layout_logout).setOnClickListener {
            logout()
        }
        findViewById<RelativeLayout>(R.id.layout_terms).setOnClickListener {
            startActivity(Intent(mContext, TermsActivity::class.java))
            MyAnimations.animateSlideRight(mContext)
        }
        findViewById<RelativeLayout>(R.id.layout_lang).setOnClickListener {
            startActivity(Intent(mContext, LanguageActivity::class.java))
            MyAnimations.animateSlideRight(mContext)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        MyAnimations.animateSlideLeft(mContext)
    }
    private fun logout() {
        // A new dialog is built on each logout() call. Since it can be cancelled by back or by
        // touching outside, closing it that way sends nothing.
        val dialog_logout = Dialog(mContext)
        dialog_logout.setContentView(R.layout.poup_logout)
        dialog_logout.setCancelable(true)
        dialog_logout.setCanceledOnTouchOutside(true)
        // The window animation and a full-width, wrap-height size are set on the dialog's window;
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog_logout.window)!!.attributes.windowAnimations = R.style.DialogAnimation
        Objects.requireNonNull(dialog_logout.window)!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog_logout.show()
        val no = dialog_logout.findViewById<Button>(R.id.butt_no)
        no.setOnClickListener { dialog_logout.dismiss() }
        val yes = dialog_logout.findViewById<Button>(R.id.butt_yes)
        yes.setOnClickListener {
            // This null check guards only the log line. The request below asserts the device id
            // with !!, so a null id throws there.
            if (mSharedPrefManager.getDeviceId() != null){
                Log.e("DEVICEID3",mSharedPrefManager.getDeviceId()!!)
            }
            showMyProgressBar()
            RetroWeb.getClient.logout(Constant.Bearer+mSharedPrefManager.userData.token,mLanguagePrefManager.appLanguage!!,mSharedPrefManager.getDeviceId()!!).enqueue(object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    hideMyProgressBar()
                    CommonUtil.handleException(mContext,t)
                    t.printStackTrace()
                }

                override fun onResponse(call: Call<BaseResponse>,response: Response<BaseResponse>) {
                    hideMyProgressBar()
                    if (response.isSuccessful){
                        if (response.body()!!.isValue){
                            // The stored session is cleared through Logout() and loginStatus is
                            // set to false before SplashActivity starts. finishAffinity() then
                            // closes this activity and those below it with the same affinity, so
                            // back cannot reach a screen left from the signed-in session.
                            mSharedPrefManager.Logout()
                            mSharedPrefManager.loginStatus = false
                            startActivity(Intent(mContext, SplashActivity::class.java))
                            MyAnimations.animateDiagonal(mContext)
                            dialog_logout.dismiss()
                            finishAffinity()
                        }
                    }
                }
            })
        }
    }

    /**
     * Layout and ParentActivity flag overrides; as in RechargeActivity, only hideInputType returns
     * true.
     */
    override fun getLayoutResource(): Int {
        return R.layout.activity_setting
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

    override fun hideInputType(): Boolean {
        return true
    }

}
